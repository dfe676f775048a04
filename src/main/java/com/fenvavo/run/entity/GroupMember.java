/*
 * Mutable bean for one run entry in a group or personal activity feed, with every field a server
 * string, including numbers and flags. Getters and setters only pass values through, so callers do
 * any parsing of distance, time, likes or is_like. Because likes and is_like are separate strings,
 * changing one does not change the other.
 */
package com.fenvavo.run.entity;

/**
 * 跑团动态、个人动态列表的一条跑步记录（group.memberDynamics / user.UserDynamics 的 info 项）
 * 各值均为服务器给出的字符串；is_like "0" 未赞、"1" 已赞
 */
public class GroupMember {

    /**
     * Identifies the runner who made the record, while detailid identifies the record itself.
     */
    private String userid;
    private String nickname;
    private String gender;
    private String avatar;
    private String city;
    private String detailid; // 记录id
    private String type; // 跑步类型
    private String run_type_image; // 跑步类型图标地址
    private String info; // 标题
    private String distance;
    /**
     * Held as preformatted text; no unit or format is fixed by this class.
     */
    private String time; // 用时
    private String pace; // 配速
    /**
     * Parsing needs a pattern with slashes, matching the stored form.
     */
    private String starttime; // 开始时间 yyyy/MM/dd HH:mm:ss
    /**
     * A count held as a string; Integer.parseInt throws NumberFormatException on null or
     * non-numeric text.
     */
    private String likes; // 点赞数
    /**
     * Compare with string equality; a null value matches neither documented state.
     */
    private String is_like;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDetailid() {
        return detailid;
    }

    public void setDetailid(String detailid) {
        this.detailid = detailid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRun_type_image() {
        return run_type_image;
    }

    public void setRun_type_image(String run_type_image) {
        this.run_type_image = run_type_image;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPace() {
        return pace;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }
}
