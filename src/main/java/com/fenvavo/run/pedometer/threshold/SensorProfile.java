/*
 * Abstract set of four detection thresholds. Each subclass returns fixed constants, and
 * SensorProfileFactory chooses one per device from its manufacturer and model.
 */
package com.fenvavo.run.pedometer.threshold;

public abstract class SensorProfile {

    /**
     * 禁止运动走动区域的阈值
     */
    public abstract float getThresholdNonWalking();

    /**
     * 走动行走区域的阈值
     */
    public abstract float getThresholdWalking();

    /**
     * 峰值阈值
     */
    public abstract float getThresholdPeak();

    /**
     * 大动作判断的阈值
     */
    public abstract double getThresholdMotion();
}
