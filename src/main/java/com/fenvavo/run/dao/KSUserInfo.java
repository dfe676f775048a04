/*
 * Serializable holder for a user's profile, with an optional Long id and page number and all other
 * attributes kept as Strings. The getters for alias, distance, height, weight, my_slogan, nickname
 * and visible substitute defaults when the value is missing. getAlias falls through to
 * getNickname, so it never returns null, though the result can be empty. Setters store their
 * argument unchanged, so a value read back can differ from the value that was set.
 */
package com.fenvavo.run.dao;

import java.io.Serializable;

public class KSUserInfo implements Serializable {

	private Long id;
	private Integer page;
	private String range;
	private String agotime;
	private String ksid;
	private String fansNum;
	private String followNum;
	private String birthday;
	private String gender;
	private String province;
	private String avatar;
	private String city;
	private String height;
	private String weight;
	private String my_slogan;
	private String userid;
	private String status;
	private String rank;	// 排行
	private String distance;
	private String alias;
	private String avg;
	private String type;
	private String black;	// 黑名单标识
	private String nickname;
	private String user_kind;
	private String user_near;
	private String visible;	// 隐私设置，是否可见

	public KSUserInfo() {
	}

	public KSUserInfo(Long id) {
		this.id = id;
	}

	/**
	 * The parameter order differs from the field order: alias comes after user_near near the end,
	 * not after distance, so positional calls must follow this signature.
	 */
	public KSUserInfo(Long id, Integer page, String range, String agotime, String ksid, String fansNum,
			String followNum, String birthday, String gender, String province, String avatar, String city,
			String height, String weight, String my_slogan, String userid, String status, String rank,
			String distance, String avg, String type, String black, String nickname, String user_kind,
			String user_near, String alias, String visible) {
		super();
		this.id = id;
		this.page = page;
		this.range = range;
		this.agotime = agotime;
		this.ksid = ksid;
		this.fansNum = fansNum;
		this.followNum = followNum;
		this.birthday = birthday;
		this.gender = gender;
		this.province = province;
		this.avatar = avatar;
		this.city = city;
		this.height = height;
		this.weight = weight;
		this.my_slogan = my_slogan;
		this.userid = userid;
		this.status = status;
		this.rank = rank;
		this.distance = distance;
		this.avg = avg;
		this.type = type;
		this.black = black;
		this.nickname = nickname;
		this.user_kind = user_kind;
		this.user_near = user_near;
		this.alias = alias;
		this.visible = visible;
	}

	public String getAgotime() {
		return agotime;
	}

	public String getAlias() {
		// A null or empty alias falls back to getNickname, which itself turns null into "", so
		// alias null with nickname "abc" yields "abc", and with nickname null yields "".
		if (alias == null || alias.isEmpty()) return getNickname();
		return alias;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvg() {
		return avg;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getBlack() {
		return black;
	}

	public String getCity() {
		return city;
	}

	public String getDistance() {
		// Only null becomes "0.0"; an empty distance string is returned unchanged, unlike height
		// and weight.
		if (distance == null) return "0.0";
		return distance;
	}

	public String getFansNum() {
		return fansNum;
	}

	public String getFollowNum() {
		return followNum;
	}

	public String getGender() {
		return gender;
	}

	public String getHeight() {
		// A null or empty height reads as "170", and weight below reads as "60" in the same case,
		// so neither is ever blank; a stored "0" is returned as it is.
		if (height == null || height.isEmpty()) return "170";
		return height;
	}

	public Long getId() {
		return id;
	}

	public String getKsid() {
		return ksid;
	}

	public String getMy_slogan() {
		if (my_slogan == null) return "";
		return my_slogan;
	}

	public String getNickname() {
		// Checks only for null, so an empty nickname stays empty; this is what getAlias returns
		// when neither name is set.
		if (nickname == null) return "";
		return nickname;
	}

	public Integer getPage() {
		return page;
	}

	public String getProvince() {
		return province;
	}

	public String getRange() {
		return range;
	}

	public String getRank() {
		return rank;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getUser_kind() {
		return user_kind;
	}

	public String getUser_near() {
		return user_near;
	}

	public String getUserid() {
		return userid;
	}

	public String getVisible() {
		// Null or empty yields "1", so a user whose visibility was never set reads the same as one
		// explicitly set to "1".
		if (visible == null || visible.isEmpty()) return "1";
		return visible;
	}

	public String getWeight() {
		if ( weight == null || weight.isEmpty()) return "60";
		return weight;
	}

	public void setAgotime(String agotime) {
		this.agotime = agotime;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvg(String avg) {
		this.avg = avg;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setBlack(String black) {
		this.black = black;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public void setFollowNum(String followNum) {
		this.followNum = followNum;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setKsid(String ksid) {
		this.ksid = ksid;
	}

	public void setMy_slogan(String my_slogan) {
		this.my_slogan = my_slogan;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser_kind(String user_kind) {
		this.user_kind = user_kind;
	}

	public void setUser_near(String user_near) {
		this.user_near = user_near;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
