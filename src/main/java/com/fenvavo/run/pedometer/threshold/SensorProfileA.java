/*
 * Fixed thresholds returned by SensorProfileFactory for id 1. The walking threshold of 0.16 sits
 * just under the non-walking threshold of 0.2.
 */
package com.fenvavo.run.pedometer.threshold;

public class SensorProfileA extends SensorProfile {

    @Override
    public float getThresholdNonWalking() {
        return 0.2f;
    }

    @Override
    public float getThresholdWalking() {
        return 0.16f;
    }

    @Override
    public float getThresholdPeak() {
        return 0.08f;
    }

    @Override
    public double getThresholdMotion() {
        return 0.45;
    }
}
