/*
 * Group is a serializable plain data holder with twelve String fields, each with a getter and
 * setter and no logic between them. Values that look numeric or time-like, such as distance, nums
 * and createtime, are also kept as strings. Callers must parse them, and a null is stored and
 * returned as given.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

/**
 * With no constructor declared, Java supplies the no-argument one, so instances start with every
 * field null and are filled through the setters.
 */
public class Group implements Serializable {
	private String avatar;
	private String city;
	private String createtime;
	private String distance;
	private String groupid;
	private String groupname;
	private String introduction;
	private String joincheck;
	private String ks_id;
	/**
	 * Held as text like every other field, so no range or format is checked when it is set.
	 */
	private String nums;
	private String province;
	private String type;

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
		return distance;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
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

	public String getNums() {
		return nums;
	}

	public String getProvince() {
		return province;
	}

	public String getType() {
		return type;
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

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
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

	public void setNums(String nums) {
		this.nums = nums;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setType(String type) {
		this.type = type;
	}
}
