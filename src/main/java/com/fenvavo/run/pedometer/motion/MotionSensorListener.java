/*
 * Polls the accelerometer in short bursts to detect a large motion, holding a wake lock only
 * during a burst. run() takes the lock and registers for events. onSensorChanged ends the burst on
 * a big motion, which stops polling, or on the sixth event, which re-posts run() after 7 s unless
 * stopRun() was called.
 */
package com.fenvavo.run.pedometer.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.pedometer.WakeLockManager;

public class MotionSensorListener implements SensorEventListener, Runnable {
    private static final String TAG = MotionSensorListener.class.getSimpleName();
    private static MotionSensorListener instance;

    private SensorManager sensorManager;
    private Sensor sensor;
    private WeakContextHandler handler;
    private int eventCount;
    private volatile boolean stopped;

    private MotionSensorListener() {
        sensorManager = (SensorManager) AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        eventCount = 0;
    }

    public synchronized static MotionSensorListener getInstance() {
        if (instance == null) {
            instance = new MotionSensorListener();
        }
        return instance;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.e(TAG, "onAccuracyChanged()");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.e(TAG, "onSensorChanged()");
        ++eventCount;
        // A burst checks at most five events; the sixth ends it and, unless stopRun() was called,
        // schedules run() again after 7 seconds.
        if (eventCount > 5) {
            // no big motion within a few samples: pause sensing and retry later
            sensorManager.unregisterListener(this);
            WakeLockManager.getInstance().releaseWakeLock();

            eventCount = 0;
            if (stopped) {
                return;
            }
            // The handler is built lazily with the no-argument Handler constructor, so it posts to
            // the looper of the thread that delivers the sensor events.
            if (handler == null) {
                handler = new WeakContextHandler(AppContext.getAppContext());
            } else {
                handler.removeCallbacks(this);
            }

            handler.postDelayed(this, 7000);
            return;
        }

        // A big motion ends polling without scheduling a retry, and only another run() call starts
        // sensing again.
        if (SensorConfig.isBigMotion(event.values)) {
            sensorManager.unregisterListener(this);
            WakeLockManager.getInstance().releaseWakeLock();
            eventCount = 0;
        }
    }

    @Override
    public void run() {
        Log.e(TAG, "run()");
        stopped = false;

        WakeLockManager.getInstance().acquireWakeLock(AppContext.getAppContext());
        // A 50000 µs sampling period gives about 20 events a second, so a burst of six lasts
        // roughly 0.3 s.
        sensorManager.registerListener(this, sensor, 50000);
    }

    /**
     * This only cancels the pending retry. A burst that is already registered keeps running until
     * its sixth event or a big motion, and then the flag stops the reschedule.
     */
    public void stopRun() {
        Log.e(TAG, "stopRun()");
        stopped = true;
        if (null != handler) {
            handler.removeCallbacks(this);
            handler = null;
        }
    }
}
