/*
 * Fixed thresholds for id 7. It has the same non-walking value as DefaultSensorProfile but lower
 * walking and peak thresholds.
 */
package com.fenvavo.run.pedometer.threshold;

public class SensorProfileF extends SensorProfile {

    @Override
    public float getThresholdNonWalking() {   // 禁止运动走动区域的阈值
        return 0.80f;
    }

    @Override
    public float getThresholdWalking() {     // 走动行走区域的阈值
        return 0.035f;
    }

    @Override
    public float getThresholdPeak() {        // 峰值阈值
        return 0.015f;
    }

    @Override
    public double getThresholdMotion() {
        return 0.45;
    }
}
