/*
 * Fixed thresholds for id 5. Unlike most profiles, its walking threshold of 0.20 exceeds its
 * non-walking threshold of 0.15.
 */
package com.fenvavo.run.pedometer.threshold;

public class SensorProfileC extends SensorProfile {

    @Override
    public float getThresholdNonWalking() {
        return 0.15f;
    }

    @Override
    public float getThresholdWalking() {
        return 0.20f;
    }

    @Override
    public float getThresholdPeak() {
        return 0.035f;
    }

    @Override
    public double getThresholdMotion() {
        return 0.45;
    }
}
