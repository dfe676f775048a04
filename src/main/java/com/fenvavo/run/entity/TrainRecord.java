/*
 * Plain data holder for one training record that mirrors the JSON sample above. Every value,
 * including ids, dates and the status flag, is kept as a String and is null until set; toString
 * prints all seven fields for logging.
 */
package com.fenvavo.run.entity;

/**
 *         <p>
 *         {
 *         "times":"2",
 *         "ks_id":"100009",
 *         "plan_id":"2",
 *         "title":"自由跑",
 *         "plan_user_id":"1",
 *         "end_time":"2017-08-30",
 *         "finished":"0"
 *         }
 */

public class TrainRecord {
    private String times;//周几训练
    private String title;//训练项目
    private String plan_user_id;//1
    private String ks_id;//用户id
    private String plan_id;//当前课表id
    /**
     * A date string. Comparing two such strings orders them by date only while both use the
     * fixed-width year-month-day form shown in the sample.
     */
    private String end_time;//结束时间
    /**
     * Compared as text, so status checks must use string equality against "1", "0" or "-1", not
     * numeric comparison; a record whose flag was never set holds null here.
     */
    private String finished;//1为完成,0为进行中,-1未完成

    public String getEnd_time() {
        return end_time;
    }

    public String getFinished() {
        return finished;
    }

    public String getKs_id() {
        return ks_id;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public String getPlan_user_id() {
        return plan_user_id;
    }

    public String getTimes() {
        return times;
    }

    public String getTitle() {
        return title;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFinished(String finished) {
        this.finished = finished;
    }

    public void setKs_id(String ks_id) {
        this.ks_id = ks_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public void setPlan_user_id(String plan_user_id) {
        this.plan_user_id = plan_user_id;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an unset field prints as 'null' rather than
        // being left out.
        return "TrainRecord{" +
                "times='" + times + '\'' +
                ", title='" + title + '\'' +
                ", plan_user_id='" + plan_user_id + '\'' +
                ", ks_id='" + ks_id + '\'' +
                ", plan_id='" + plan_id + '\'' +
                ", end_time='" + end_time + '\'' +
                ", finished='" + finished + '\'' +
                '}';
    }
}
