/*
 * Turns accelerometer events into step calls by tracking rises and falls of the filtered
 * magnitude; this state carries over between events, and the class has no method to reset it.
 */
package com.fenvavo.run.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 加速度计步：合加速度经低通滤波后，每个高于重力、比前一波谷高出 WAVE 以上、与上一步至少相隔 250 毫秒的
 * 波峰算一步，每步调用一次 StepCountable.countStep()（连续性由 StepCounter 判断）。
 */
public class StepSensorListener implements SensorEventListener {
    /**
     * Minimum rise from valley to peak, in m/s², for a peak to count as a step.
     */
    private static final float WAVE = 1.5f;
    private static final long MIN_INTERVAL = 250;

    private StepCountable stepCountable;
    /**
     * Seeded at standard gravity, so the filter starts as if the phone were at rest.
     */
    private float filtered = 9.81f;
    private float previous = 9.81f;
    private boolean rising;
    private float valley = 9.81f;
    private long lastStepTime;

    public void initListener(StepCountable stepCountable) {
        this.stepCountable = stepCountable;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        float norm = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // Low-pass filter: starting from 9.81, a reading of 12 moves it to about 10.47.
        filtered = filtered * 0.7f + norm * 0.3f;
        if (filtered > previous) {
            if (!rising) {
                // A new rise begins here, so the last low point becomes the valley for the next
                // peak.
                valley = previous;
            }
            rising = true;
        } else if (filtered < previous && rising) {
            rising = false;
            // The previous value is passed as the peak, since the signal has just turned down.
            onPeak(previous, System.currentTimeMillis());
        }
        previous = filtered;
    }

    private void onPeak(float peak, long now) {
        // For example, a valley of 9.5 and a peak of 10.8 differ by 1.3, which is under WAVE, so
        // no step is counted.
        if (peak - valley < WAVE || peak < 9.81f) {
            return;
        }
        // Only counted peaks reset the timer, so rejected peaks do not push the next step back.
        if (now - lastStepTime >= MIN_INTERVAL) {
            lastStepTime = now;
            if (stepCountable != null) {
                stepCountable.countStep();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
