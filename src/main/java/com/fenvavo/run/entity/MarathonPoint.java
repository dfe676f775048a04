/*
 * Immutable snapshot taken at a marathon mark; both values are fixed in the constructor, and there
 * are no setters.
 */
package com.fenvavo.run.entity;

/**
 * 半马或全马点：跑到该距离时的累计用时(秒)和当时的速度(公里/小时)
 */
public class MarathonPoint {

    private double time;
    private double sp;

    public MarathonPoint(double time, double sp) {
        this.time = time;
        this.sp = sp;
    }

    public double getTime() {
        return time;
    }

    public double getSp() {
        return sp;
    }
}
