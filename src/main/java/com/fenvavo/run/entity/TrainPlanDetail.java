/*
 * Serializable bean for one entry of a training plan: a title, description, position, times value
 * and plan id, plus an int badge resource id, each read and written through plain getters and
 * setters.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class TrainPlanDetail implements Serializable{
    //  "times": "2",
    //          "title": "自由跑",
    //          "describe": "7",
    //          "position": "3"
    private String describe;
    /**
     * Unlike the other fields, which keep the JSON values as Strings and stay null until set, this
     * int defaults to 0 and has no key in the sample above.
     */
    private int planBadgeResId;
    private String position;
    /**
     * Kept as text, for example "2", so callers must parse it before doing arithmetic with it.
     */
    private String times;
    private String title;
    private String plan_id;//课表id

    public String getDescribe() {
        return describe;
    }

    public int getPlanBadgeResId() {
        return planBadgeResId;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public String getPosition() {
        return position;
    }

    public String getTimes() {
        return times;
    }

    public String getTitle() {
        return title;
    }


    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setPlanBadgeResId(int planBadgeResId) {
        this.planBadgeResId = planBadgeResId;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
