/*
 * Fixed thresholds for id 6. It has the highest walking threshold of all profiles and a motion
 * threshold of 0.66, shared only with SensorProfileE.
 */
package com.fenvavo.run.pedometer.threshold;

public class SensorProfileD extends SensorProfile {

    @Override
    public float getThresholdNonWalking() {
        return 0.06f;
    }

    @Override
    public float getThresholdWalking() {
        return 0.55f;
    }

    @Override
    public float getThresholdPeak() {
        return 0.02f;
    }

    @Override
    public double getThresholdMotion() {
        return 0.66;
    }
}
