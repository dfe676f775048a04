/*
 * Describes a group activity entirely as string fields: ids, name, place, schedule, tags, totals
 * and state. It is Serializable so the whole record can be passed along. Most getters return the
 * raw field. address, introduction and venue turn null into "". lat and lng turn null into "0.0",
 * so the result can always be parsed as a number.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class GroupActivity implements Serializable {


    private String activityid;
    private String activityname;
    private String address;
    private String avatar;
    private String date;
    /**
     * enabled, status and total are strings, not booleans or numbers, so callers compare or parse
     * the text themselves.
     */
    private String enabled;
    private String form;
    private String groupid;
    private String introduction;
    /**
     * Coordinates are kept as text. A missing value comes back as "0.0" from the getter, which
     * parses to 0.0 with Double.parseDouble.
     */
    private String lat;
    private String lng;
    private String status;
    private String tag1;
    private String tag2;
    private String time;
    private String total;
    private String type;
    private String venue;
    private String week;

    public String getActivityid() {
        return activityid;
    }

    public String getActivityname() {
        return activityname;
    }

    public String getAddress() {
        // Falling back to "" stops null from being shown or concatenated as the text "null".
        return  address == null ? "" : address;
    }

    public String getAvatar() {
        // The getters without a fallback can still return null.
        return avatar;
    }

    public String getDate() {
        return date;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getForm() {
        return form;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getIntroduction() {
        return introduction==null? "" : introduction;
    }

    public String getLat() {
        return lat == null ? "0.0" : lat;
    }

    public String getLng() {
        return lng == null ? "0.0" : lng;
    }

    public String getStatus() {
        return status;
    }

    public String getTag1() {
        return tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public String getTime() {
        return time;
    }

    public String getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public String getVenue() {
        return venue == null ? "" : venue;
    }

    public String getWeek() {
        return week;
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
