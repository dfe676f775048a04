/*
 * Holds one row of the user's current training plan summary as plain mutable fields.
 * UserTrainPlanCategoryDetailDao builds instances from cursor rows through the seven-argument
 * constructor, and reads them back through the getters when it binds insert and update statements.
 */
package com.fenvavo.run.dao;

/**
 * 用户当前训练计划的概要（计划名、起止日期 yyyy-MM-dd）
 */
public class UserTrainPlanCategoryDetail {

    /**
     * Primary key; null before insert, after which the DAO's updateKeyAfterInsert writes the new
     * row id here.
     */
    private Long id;
    private Long user_plan_id;
    private String plan_name;
    private String start_date_line;
    private String end_date_line;
    private Integer plan_status;
    private Long plan_id;

    /**
     * Leaves every field null, so any of them may be absent when the entity is bound.
     */
    public UserTrainPlanCategoryDetail() {
    }

    /**
     * Parameter order matches the column order the DAO reads in readEntity; reordering parameters
     * here without changing the DAO would put values into the wrong fields.
     */
    public UserTrainPlanCategoryDetail(Long id, Long user_plan_id, String plan_name, String start_date_line, String end_date_line, Integer plan_status, Long plan_id) {
        this.id = id;
        this.user_plan_id = user_plan_id;
        this.plan_name = plan_name;
        this.start_date_line = start_date_line;
        this.end_date_line = end_date_line;
        this.plan_status = plan_status;
        this.plan_id = plan_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUser_plan_id() {
        return user_plan_id;
    }

    public void setUser_plan_id(Long user_plan_id) {
        this.user_plan_id = user_plan_id;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getStart_date_line() {
        return start_date_line;
    }

    public void setStart_date_line(String start_date_line) {
        this.start_date_line = start_date_line;
    }

    public String getEnd_date_line() {
        return end_date_line;
    }

    public void setEnd_date_line(String end_date_line) {
        this.end_date_line = end_date_line;
    }

    public Integer getPlan_status() {
        return plan_status;
    }

    public void setPlan_status(Integer plan_status) {
        this.plan_status = plan_status;
    }

    public Long getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(Long plan_id) {
        this.plan_id = plan_id;
    }
}
