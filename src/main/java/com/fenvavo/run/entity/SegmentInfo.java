/*
 * Holds one segment's distance, time, speed and pace, each as preformatted text. It is filled by
 * the four-argument constructor or the setters and passed around as a Serializable object.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class SegmentInfo implements Serializable {


    private String distance;
    private String time;
    private String speed;
    private String pace;

    /**
     * Leaves all four fields null, so every getter returns null until it is set.
     */
    public SegmentInfo() {

    }

    /**
     * Stores the four strings as given, with no formatting or checks.
     */
    public SegmentInfo(String distance, String time, String speed, String pace) {
        this.distance = distance;
        this.time = time;
        this.speed = speed;
        this.pace = pace;

    }

    /**
     * 获取该公里跑步的配速
     */
    public String getPace() {

        return pace;
    }

    /**
     * 获取该公里跑步的完成的距离
     */
    public String getDistance() {
        return distance;
    }

    /**
     * 获取该公里的速度
     */
    public String getSpeed() {
        return speed;
    }

    /**
     * 获取该公里跑步的用时
     */
    public String getTime() {
        return time;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
