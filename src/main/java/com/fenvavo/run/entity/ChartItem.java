/*
 * One sample point of a workout chart: altitude, heart rate, speed and cadence, tied to the time
 * and distance from the start. It has public fields plus matching accessors, and is Serializable
 * so whole series can be passed along.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class ChartItem implements Serializable {

    public double altitude;//海拔高度
    public int bpm;//心率
    public double speed;//速度
    public int stepFrequence;//步频
    /**
     * The time offset is an int while the distance offset is a double, so distances keep fractions
     * but times do not.
     */
    public int tostarttime;//与起点时间
    public double tostartdistance;//与起点距离

    public double getAltitude() {
        return altitude;
    }

    public int getBpm() {
        return bpm;
    }

    public double getSpeed() {
        return speed;
    }

    public int getStepFrequence() {
        return stepFrequence;
    }

    public double getTostartdistance() {
        return tostartdistance;
    }

    public int getTostarttime() {
        return tostarttime;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setStepFrequence(int stepFrequence) {
        this.stepFrequence = stepFrequence;
    }

    public void setTostartdistance(double tostartdistance) {
        this.tostartdistance = tostartdistance;
    }

    public void setTostarttime(int tostarttime) {
        this.tostarttime = tostarttime;
    }
}
