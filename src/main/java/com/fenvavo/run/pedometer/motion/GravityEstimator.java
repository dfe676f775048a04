/*
 * Estimates gravity as the mean accelerometer magnitude over 200-sample windows. pushEvent fills
 * the buffer, and when the buffer is full the window is averaged and checked for steadiness.
 * gravity() returns the last accepted mean, and reset() restores the fixed default and starts a
 * new window.
 */
package com.fenvavo.run.pedometer.motion;

import android.hardware.SensorEvent;
import android.util.Log;

public class GravityEstimator {
    private static final String TAG = GravityEstimator.class.getSimpleName();
    private static final int BUFFER_SIZE = 200;

    private double gravity;
    private int index;
    private double[] buffer;

    public GravityEstimator() {
        index = 0;
        buffer = new double[BUFFER_SIZE];
        reset();
    }

    public double gravity() {
        return gravity;
    }

    public void pushEvent(SensorEvent sensorEvent) {
        Log.e(TAG, "push event()");
        // The magnitude ignores how the device is oriented.
        buffer[index] = Math.sqrt(sensorEvent.values[0]*sensorEvent.values[0]
                + sensorEvent.values[1]*sensorEvent.values[1]
                + sensorEvent.values[2]*sensorEvent.values[2]);
        ++index;
        if (index >= BUFFER_SIZE) {
            index = 0;
            double average = 0;
            for (int i = 0; i < BUFFER_SIZE; ++i) {
                average += buffer[i];
            }
            average /= BUFFER_SIZE;

            double diff = 0;
            for (int i = 0; i < BUFFER_SIZE; ++i) {
                diff += Math.abs(buffer[i] - average);
            }
            // only accept the average when the samples are steady enough
            if (diff / 10 < average) {
                // For example, a mean of 9.8 needs a summed deviation under 98, which is about
                // 0.49 per sample.
                gravity = average;
            }
        }
    }

    public void reset() {
        index = 0;
        gravity = 9.812344551086426;
    }
}
