/*
 * Thresholds used when the factory picks id 3, or an id it has no case for such as 4. Every value
 * is a fixed constant.
 */
package com.fenvavo.run.pedometer.threshold;

public class DefaultSensorProfile extends SensorProfile {
    @Override
    public float getThresholdNonWalking() {
        return 0.80f;
    }

    @Override
    public float getThresholdWalking() {
        return 0.05f;
    }

    @Override
    public float getThresholdPeak() {
        return 0.03f;
    }

    @Override
    public double getThresholdMotion() {
        return 0.45;
    }
}
