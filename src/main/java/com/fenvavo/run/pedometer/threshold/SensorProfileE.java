/*
 * Fixed thresholds for id 2, which two table entries map to. Its motion threshold of 0.66 matches
 * SensorProfileD.
 */
package com.fenvavo.run.pedometer.threshold;

public class SensorProfileE extends SensorProfile {

    @Override
    public float getThresholdNonWalking() {
        return 0.095f;
    }

    @Override
    public float getThresholdWalking() {
        return 0.075f;
    }

    @Override
    public float getThresholdPeak() {
        return 0.06f;
    }

    @Override
    public double getThresholdMotion() {
        return 0.66;
    }
}
