/*
 * Serializable holder for a user's enrolled plan, shaped like the JSON sample above: enrollment
 * and plan ids, a title, start and end date strings, and a data list of UserTrainPlanDetail
 * entries, each of which carries one times value in the sample.
 */
package com.fenvavo.run.entity;

import com.fenvavo.run.dao.UserTrainPlanDetail;

import java.io.Serializable;
import java.util.List;

/**
 *  "plan_user_id": "1",
 "plan_id": "2",
 "title": "自由跑",
 "start_time": "2017-02-05",
 "end_time": "2017-02-25",
 "data": [
 {
 "times": "2"
 },
 {
 "times": "4"
 },
 {
 "times": "6"
 }
 ]
 */
public class UserPlan implements Serializable {
    /**
     * Ids and dates are kept as the strings received, not as numbers or date types.
     */
    private String plan_user_id;// = "1"
    private String plan_id;//": "2"
    private String title;//": "自由跑"
    private String start_time;//": "2017-02-05"
    private String end_time;//": "2017-02-25"
    /**
     * Stored and returned by reference, so changes made through getData change this object, and it
     * is null until setData runs. Because the class is Serializable, the list and its items must
     * also be serializable for the whole object to serialize.
     */
    private List<UserTrainPlanDetail> data;

    public List<UserTrainPlanDetail> getData() {
        return data;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public String getPlan_user_id() {
        return plan_user_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getTitle() {
        return title;
    }

    public void setData(List<UserTrainPlanDetail> data) {
        this.data = data;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public void setPlan_user_id(String plan_user_id) {
        this.plan_user_id = plan_user_id;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
