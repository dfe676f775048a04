/*
 * Holds one day of a training plan. UserTrainPlanDetailDao maps it to an SQLite row, and fastjson
 * maps it to JSON, where three fields use different keys. readEntity in the DAO builds instances
 * through the seven-argument constructor, passing values in table column order.
 */
package com.fenvavo.run.dao;

import com.alibaba.fastjson.annotation.JSONField;

public class UserTrainPlanDetail {
    /**
     * This field has no column in the DAO's Properties, so it is never stored. Entities read back
     * from the database always start with it false.
     */
    private boolean checked;
    /**
     * In JSON the key is "title", and fastjson uses that key for both reading and writing. The
     * same applies to "describe" and "date" below.
     */
    @JSONField(name = "title")
    private String detail_day_tip;
    @JSONField(name = "describe")
    private String detail_desc;
    /**
     * This stays null until it is set. The getter hides that null, so callers and the DAO see 0
     * instead.
     */
    private Integer detail_status;
    private String plan_day;
    private Long plan_detail_id;
    private Long plan_id;
    @JSONField(name = "date")
    private String train_date;

    public UserTrainPlanDetail() {
    }

    public UserTrainPlanDetail(Long plan_detail_id) {
        this.plan_detail_id = plan_detail_id;
    }

    /**
     * The parameters follow the DAO's column order (id, date, desc, tip, status, day, plan), not
     * the order the fields are declared. readEntity passes its arguments by position, so
     * reordering the parameters would silently swap columns.
     */
    public UserTrainPlanDetail(Long plan_detail_id, String train_date, String detail_desc, String detail_day_tip, Integer detail_status, String plan_day, Long plan_id) {
        this.plan_detail_id = plan_detail_id;
        this.train_date = train_date;
        this.detail_desc = detail_desc;
        this.detail_day_tip = detail_day_tip;
        this.detail_status = detail_status;
        this.plan_day = plan_day;
        this.plan_id = plan_id;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Long getPlan_detail_id() {
        return this.plan_detail_id;
    }

    public void setPlan_detail_id(Long plan_detail_id) {
        this.plan_detail_id = plan_detail_id;
    }

    public String getTrain_date() {
        return this.train_date;
    }

    public void setTrain_date(String train_date) {
        this.train_date = train_date;
    }

    public String getDetail_desc() {
        return this.detail_desc;
    }

    public void setDetail_desc(String detail_desc) {
        this.detail_desc = detail_desc;
    }

    public String getDetail_day_tip() {
        return this.detail_day_tip;
    }

    public void setDetail_day_tip(String detail_day_tip) {
        this.detail_day_tip = detail_day_tip;
    }

    // A missing status reads as 0.
    public Integer getDetail_status() {
        // Example: a status that was never set comes back as 0. Callers therefore cannot tell
        // "unset" apart from a stored 0.
        return Integer.valueOf(this.detail_status == null ? 0 : this.detail_status.intValue());
    }

    public void setDetail_status(Integer detail_status) {
        this.detail_status = detail_status;
    }

    public String getPlan_day() {
        return this.plan_day;
    }

    public void setPlan_day(String plan_day) {
        this.plan_day = plan_day;
    }

    public Long getPlan_id() {
        return this.plan_id;
    }

    public void setPlan_id(Long plan_id) {
        this.plan_id = plan_id;
    }
}
