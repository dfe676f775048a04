/*
 * Counts steps from accelerometer events and tracks stretches without movement. Each event's time
 * is made relative to the first event. The filter is fed the three axes, and its norm goes to the
 * pedometer, which reports the running total through onStep for getStep(). getInstance() builds a
 * shared tracker lazily, and clear() drops it so the next call starts at zero steps with a fresh
 * time base.
 */
package com.fenvavo.run.pedometer.motion;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.fenvavo.run.pedometer.Pedometer.KsPedometer;
import com.fenvavo.run.pedometer.Pedometer.NormFilter;
import com.fenvavo.run.pedometer.Pedometer.PeakInfo;

import io.chgocn.plug.util.Log2;

public class MotionTracker implements SensorEventListener, KsPedometer.StepCallback {
    private static final String TAG = "DEBUG-DEV: " + MotionTracker.class.getSimpleName();

    private static MotionTracker instance;

    private NormFilter filter;
    private float[] values;
    private long stepTime;
    private int stepCount;

    private KsPedometer pedometer;

    private long baseTimestamp;

    private int noMovementCount;
    private long lastNoMovementTime;

    public MotionTracker() {
        Log.e(TAG, "MotionTracker()");
        lastNoMovementTime  = 0;
        noMovementCount = 0;
        baseTimestamp = 0;
        stepTime = 0;
        stepCount = 0;
        values = new float[3];
        pedometer = new KsPedometer();
        filter = new NormFilter();
        pedometer.setStepListener(this);
    }

    public static MotionTracker getInstance() {
        if(instance == null){
            instance =  new MotionTracker();
        }

        return instance;
    }

    public void clear(){
        if(instance != null){
            instance = null;
        }
    }

    public int getStep() {
        return stepCount;
    }

    public void reset() {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.e(TAG, "onAccuracyChanged()");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        pushEvent(event);

        if (SensorConfig.isNoMovement(event.values)) {
            long deltaTime = System.currentTimeMillis();
            // The first no-movement event of a run records the start time of that run.
            if (noMovementCount == 0) {
                lastNoMovementTime = deltaTime;
            }
            ++noMovementCount;
            deltaTime = deltaTime - lastNoMovementTime;
            // After more than 60 s of continuous stillness the count restarts, so the next still
            // event opens a new window.
            if (deltaTime > 60*1000) {
                noMovementCount = 0;
            }
            return;
        }

        noMovementCount = 0;
    }

    @Override
    public void onStep(PeakInfo peakInfo, int step) {
        Log2.e(TAG, "onStep()" + step);
        stepCount = step;
    }

    public void pushEvent(SensorEvent sensorEvent){
        values = sensorEvent.values;

        // event timestamps are in nanoseconds; work in milliseconds relative to the first event
        long time = sensorEvent.timestamp / 1000000;
        // Zero marks that no base is set yet, so the first event's time becomes 0. For example,
        // with a base of 5000 ms, an event 20 ms later gives a time of 20.
        if (baseTimestamp == 0) {
            baseTimestamp = time;
        }
        time -= baseTimestamp;

        filter.filter(time, values[0], values[1], values[2]);
        // The axis arguments are passed as zeros, so only the filtered norm carries data.
        pedometer.onAccelerometerChanged(time, 0, 0, 0, (float)filter.getNorm());
    }
}
