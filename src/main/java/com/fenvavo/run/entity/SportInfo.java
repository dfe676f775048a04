/*
 * Holds a workout's display values, filled by the nine-argument constructor or the setters. Spend
 * time is text; distance, calorie, average speed and average pace are Long; altitude difference,
 * step count, step rate and heart rate are Integer. Because these are boxed, any numeric field can
 * be null, and unboxing a null into a primitive throws NullPointerException.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class SportInfo implements Serializable {

    /**
     *  花费的时间 ，用于显示
     */
    private String spend_time;
    /**
     * Long rather than long, so a missing distance stays null instead of reading as 0.
     */
    private Long distance;
    private Long calorie;
    private Long average_speed;
    private Long average_pace;
    /**
     * Every Integer field is null when the object is built through the no-argument constructor.
     */
    private Integer diffence_altitude;
    private Integer step_number;
    private Integer step_rate;
    private Integer heart_rate;

    /**
     * Leaves every field null until the setters run.
     */
    public SportInfo() {

    }

    /**
     * Arguments follow field order, and values are stored without checks, so nulls pass straight
     * through to the getters.
     */
    public SportInfo( String spend_time, Long distance, Long calorie, Long average_speed, Long average_pace, Integer diffence_altitude, Integer step_number, Integer step_rate, Integer heart_rate) {
        this.spend_time = spend_time;
        this.distance = distance;
        this.calorie = calorie;
        this.average_speed = average_speed;
        this.average_pace = average_pace;
        this.diffence_altitude = diffence_altitude;
        this.step_number = step_number;
        this.step_rate = step_rate;
        this.heart_rate = heart_rate;

    }

    /**
     * 提供运动的平均配速
     */
    public Long getAverage_pace() {
        return average_pace;
    }

    /**
     * 提供运动的平均速度
     */
    public Long getAverage_speed() {
        return average_speed;
    }

    /**
     * 提供运动的卡路里
     */
    public Long getCalorie() {
        return calorie;
    }

    /**
     * 提供运动的高差
     */
    public Integer getDiffence_altitude() {
        return diffence_altitude;
    }


    /**
     * 获取运动的距离
     */
    public Long getDistance() {
        return distance;
    }

    /**
     * 获取心率
     */
    public Integer getHeart_rate() {
        return heart_rate;
    }

    /**
     * 获取用时
     */
    public String getSpend_time() {
        return spend_time;
    }

    /**
     * 步数
     */
    public Integer getStep_number() {
        return step_number;
    }

    /**
     * 步频
     */
    public Integer getStep_rate() {
        return step_rate;
    }


    public void setAverage_pace(Long average_pace) {
        this.average_pace = average_pace;
    }

    public void setAverage_speed(Long average_speed) {
        this.average_speed = average_speed;
    }

    public void setCalorie(Long calorie) {
        this.calorie = calorie;
    }

    public void setDiffence_altitude(Integer diffence_altitude) {
        this.diffence_altitude = diffence_altitude;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public void setHeart_rate(Integer heart_rate) {
        this.heart_rate = heart_rate;
    }

    public void setSpend_time(String spend_time) {
        this.spend_time = spend_time;
    }

    public void setStep_number(Integer step_number) {
        this.step_number = step_number;
    }

    public void setStep_rate(Integer step_rate) {
        this.step_rate = step_rate;
    }
}
