/*
 * Serializable holder for a group's details, with an optional Long id and page number and every
 * other attribute kept as a raw String. Several getters substitute a default when the field is
 * unset, so a getter can return a value that was never set: alias and place fall back to "",
 * distance to "0", latitude and longitude to "0.0", and unread to "0". Setters store their
 * argument unchanged, so setX(null) followed by getX() does not return null for those fields.
 */
package com.fenvavo.run.dao;

import java.io.Serializable;

public class KSGroup implements Serializable {

	/**
	 * Boxed so a group can have no id; only this field and page are not Strings.
	 */
	private Long id;
	private Integer page;

	private String groupid;
	private String groupname;
	private String avatar;
	private String province;
	private String city;
	private String nums;
	private String ks_id;
	private String distance;
	private String introduction;
	private String createtime;
	private String joincheck;
	private String type;
	private String place;
	private String address;
	private String latitude;
	private String longitude;
	private String group_kind;
	private String group_near;
	private String alias;
	/**
	 * Not a parameter of the full constructor, so it stays null until setUnread is called, and
	 * getUnread reports "0" in the meantime.
	 */
	private String unread;

	/**
	 * Leaves every field null, so only the defaulting getters return non-null values.
	 */
	public KSGroup() {
	}

	public KSGroup(Long id) {
		this.id = id;
	}

	/**
	 * Arguments are assigned in the order listed, which follows the field order; unread is the one
	 * field this constructor does not take.
	 */
	public KSGroup(Long id, Integer page, String groupid, String groupname,
			String avatar, String province, String city, String nums,
			String ks_id, String distance, String introduction,
			String createtime, String joincheck, String type, String place,
			String address, String latitude, String longitude,
			String group_kind, String group_near, String alias) {
		super();
		this.id = id;
		this.page = page;
		this.groupid = groupid;
		this.groupname = groupname;
		this.avatar = avatar;
		this.province = province;
		this.city = city;
		this.nums = nums;
		this.ks_id = ks_id;
		this.distance = distance;
		this.introduction = introduction;
		this.createtime = createtime;
		this.joincheck = joincheck;
		this.type = type;
		this.place = place;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.group_kind = group_kind;
		this.group_near = group_near;
		this.alias = alias;
	}

	public String getAddress() {
		return address;
	}

	public String getAlias() {
		// Only null is replaced; an empty alias is returned as it is.
		if (alias == null) return "";
		return alias;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCity() {
		return city;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getDistance() {
		// Null becomes "0", so a caller parsing the result as a number gets 0 instead of the
		// NullPointerException that Double.parseDouble(null) throws.
		if (distance == null) return "0";
		return distance;
	}

	public String getGroup_kind() {
		return group_kind;
	}

	public String getGroup_near() {
		return group_near;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public Long getId() {
		return id;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getJoincheck() {
		return joincheck;
	}

	public String getKs_id() {
		return ks_id;
	}

	public String getLatitude() {
		// Both coordinates default to "0.0" when null, so a group with no position parses to 0.0,
		// 0.0 instead of failing; an empty string is not replaced.
		if (latitude == null) return "0.0";
		return latitude;
	}

	public String getLongitude() {
		if (longitude == null) return "0.0";
		return longitude;
	}

	public String getNums() {
		return nums;
	}

	public Integer getPage() {
		return page;
	}

	public String getPlace() {
		if (place == null) return "";
		return place;
	}

	public String getProvince() {
		return province;
	}

	public String getType() {
		return type;
	}

	public String getUnread() {
		// Unlike the other defaults in this class, this one also covers the empty string: null and
		// "" both yield "0", while "3" is returned unchanged.
		if (unread == null || unread.isEmpty()) return "0";
		return unread;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setGroup_kind(String group_kind) {
		this.group_kind = group_kind;
	}

	public void setGroup_near(String group_near) {
		this.group_near = group_near;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setJoincheck(String joincheck) {
		this.joincheck = joincheck;
	}

	public void setKs_id(String ks_id) {
		this.ks_id = ks_id;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

}
