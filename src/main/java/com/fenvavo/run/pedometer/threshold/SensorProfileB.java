/*
 * Fixed thresholds for id 0, which the factory also falls back to when no table entry matches the
 * device.
 */
package com.fenvavo.run.pedometer.threshold;

public class SensorProfileB extends SensorProfile {

    @Override
    public float getThresholdNonWalking() {
        return 0.22f;
    }

    @Override
    public float getThresholdWalking() {
        return 0.20f;
    }

    @Override
    public float getThresholdPeak() {
        return 0.10f;
    }

    @Override
    public double getThresholdMotion() {
        return 0.45;
    }
}
