/*
 * Holds one run's summary totals (time, distance and energy) plus two text fields, start and
 * action. All five are fixed through the five-argument constructor and can be changed through the
 * setters. It implements Serializable so the whole object can be passed along, and because each
 * field is a primitive or a String, Java serialization covers it without extra code.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class RecordOutline implements Serializable {

    private int totaltime;
    private float totaldistance;
    private double totalenergy;
    private String start;
    private String action;

    /**
     * Takes its arguments in field order and checks none of them, so a null start or action is
     * stored as given.
     */
    public RecordOutline(int totaltime, float totaldistance, double totalenergy, String start, String action) {
        this.totaltime = totaltime;
        this.totaldistance = totaldistance;
        this.totalenergy = totalenergy;
        this.start = start;
        this.action = action;
    }


    /**
     * 获取  action
     */
    public String getAction() {
        return action;
    }

    /**
     * 获取  start
     */
    public String getStart() {
        return start;
    }

    /**
     * 获取总距离
     */
    public float getTotaldistance() {
        return totaldistance;
    }

    /**
     * 获取总能量
     */
    public double getTotalenergy() {
        return totalenergy;
    }

    /**
     * 获取总时间
     */
    public int getTotaltime() {
        return totaltime;
    }


    public void setAction(String action) {
        this.action = action;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setTotaldistance(float totaldistance) {
        this.totaldistance = totaldistance;
    }

    public void setTotalenergy(double totalenergy) {
        this.totalenergy = totalenergy;
    }

    public void setTotaltime(int totaltime) {
        this.totaltime = totaltime;
    }

}
