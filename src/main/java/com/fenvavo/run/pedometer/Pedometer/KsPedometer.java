/*
 * Counts steps from accelerometer magnitudes. onAccelerometerChanged pushes each value into a
 * nine-sample NormWindow, and extremes that clear a threshold become entries in a 100-slot ring of
 * PeakInfo. Each up peak appended to that ring runs processPendingPeaks, which confirms up peaks
 * in order and hands them to countStep. countStep stays in a non-walking state until minPeakNum
 * closely spaced peaks arrive, credits them all at once, and then counts each later peak until a
 * long gap drops it back. The accelerometer is registered with the MotionTracker singleton as
 * listener; getStep reads that object's count, while get_totalStep returns the count kept here,
 * and onCreate must run first because it fetches the sensor and the listener that registration
 * uses.
 */
package com.fenvavo.run.pedometer.Pedometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.pedometer.BasePedometer;
import com.fenvavo.run.pedometer.WakeLockManager;
import com.fenvavo.run.pedometer.motion.MotionSensorListener;
import com.fenvavo.run.pedometer.motion.MotionTracker;
import com.fenvavo.run.pedometer.motion.SensorConfig;

import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

/**
 * 运动中心，负责：接收数据、计算计步数据、将事件通知到注册的观察者
 *
 */
public class KsPedometer extends BasePedometer {

    private static final String TAG = "DEBUG-WCL: " + KsPedometer.class.getSimpleName();
    private SensorManager sensorManager;
    private Sensor accelerometer;

    private boolean active;

    /**
     * Timestamp of the previous sample; a gap of more than 1000 from it, or a NaN value, resets
     * the detector.
     */
    private long lastAccTime;
    // peak队列长度
    private static final int PEAK_QUEUE_SIZE = 100;
    // peak队列
    private PeakInfo[] peaks = new PeakInfo[PEAK_QUEUE_SIZE];
    // 最后一个peak的下标
    private int curPeakIndex;
    /**
     * Ring slot of the last peak processPendingPeaks has settled; scanning resumes two slots after
     * it, so -1 after reset makes the first scan start at slot 1.
     */
    private int lastPeakIndex;
    private WalkingMode walkingMode;
    /**
     * Time of the last confirmed peak, counted or not; it is 0 after reset, so the first peak is
     * usually far from it and restarts the candidate count.
     */
    private long lastStepTime;
    /**
     * Peaks seen in a row in NON_WALKING mode, each within walkingBeginBetweenTwoPeak of the
     * previous one; they are credited as steps once the count reaches minPeakNum.
     */
    private int candidateStepCount;
    private int totalStep;
    /**
     * Assigned only in init, and passed to the sensor manager when registering and unregistering.
     */
    public MotionTracker sensorEventListener;
    private StepCallback stepCallback = null;
    /**
     * With nine samples, a peak is judged on a sample that has three newer and five older
     * neighbours, so detection lags the newest sample.
     */
    private NormWindow accWindow = new NormWindow(9);
    private MotionSensorListener motionTracker = MotionSensorListener.getInstance();
    public enum WalkingMode {WALKING, NON_WALKING}

    /**
     * Static, so it is shared by all instances: it holds the norm of the latest down peak, is
     * cleared to 0 after each accepted peak, and is the base the next rise is measured from.
     */
    static float lastNorm = 0.0f;

    static float lastStepNorm = 0.0f;

    /**
     * An up peak closer than this to a current up entry is merged into it; reset sets it to 200.
     */
    private long minPeakInterval;
    // 阈值
    private static long walkingStopBetweenTwoPeak = 2000;// 非走路
    private static int minPeakNum = 4;// 非走路 走路的临界值，连续满足峰值间隔条件的峰值个数
    private static long walkingBeginBetweenTwoPeak = 1200;// 走路 规定每两个峰值的峰值时间

    private int walkingStepCount = 0;
    /**
     * Set on each confirmed peak and cleared by didDetectNewStep, so one poll reports any number
     * of confirmations since the last poll.
     */
    private boolean newStepDetected = false;

    @Override
    public void onCreate() {
        Log2.e(TAG,"KsPedometer onCreate()");
        init();
    }

    /**
     * initSensor and the listener assignment must come before onResume, because
     * registerAccListener passes both the accelerometer and sensorEventListener.
     */
    private void init() {
        initSensor();

        this.sensorEventListener = MotionTracker.getInstance();
        onResume();
    }

    @Override
    public void onResume() {
        // Does nothing once registration has succeeded, so repeated calls neither re-acquire the
        // wake lock nor restart the run.
        if (!active) {
            if (SensorConfig.getInstance().isPartialWakeLockAcc()) {
                WakeLockManager instance = WakeLockManager.getInstance();

                instance.acquireWakeLock(AppContext.getAppContext());
            }

            // Stops the MotionSensorListener run that onPause starts, then registers the
            // accelerometer listener again.
            this.motionTracker.stopRun();
            resumeMotionTracker();


        }

    }

    public void pauseMotionTracker()
    {
        // Fetches the manager lazily because onDestroy sets it to null.
        if (sensorManager == null)
            sensorManager = ((SensorManager) AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE));

        if (sensorManager != null)
            sensorManager.unregisterListener(sensorEventListener);

        active = false;
    }

    public void resumeMotionTracker()
    {
        registerAccListener();
    }

    /**
     * These static setters change the thresholds for every KsPedometer instance, including ones
     * already running.
     */
    public static void setMinPeakNum(int _minPeakNum)
    {
        minPeakNum = _minPeakNum;
    }

    public static void setWalkingBeginBetweenTwoPeak(long _time)
    {
        walkingBeginBetweenTwoPeak = _time;
    }

    public static void setWalkingStopBetweenTwoPeak(long _time) {
        walkingStopBetweenTwoPeak = _time;
    }

    /**
     * Fills the ring with reusable PeakInfo objects so addPeak only ever overwrites them, then
     * puts every counter in its starting state.
     */
    public KsPedometer() {
        for (int i = 0; i < this.peaks.length; i++) {
            this.peaks[i] = new PeakInfo();
        }
        reset();
    }

    /**
     * Read-and-clear: returns true once after one or more peaks have been confirmed since the last
     * call.
     */
    public boolean didDetectNewStep() {
        if (newStepDetected) {
            newStepDetected = false;
            return true;
        }
        return false;
    }

    @Override
    public int getStep() {
        return this.sensorEventListener.getStep();
    }

    public int get_totalStep() {
        return totalStep;
    }

    /**
     * Called once for each step added to totalStep; peak is null for steps credited as a batch
     * when walking begins.
     */
    public interface StepCallback
    {
        public void onStep(PeakInfo peak, int totalStep);
    }

    /**
     * Handles one magnitude sample. If it arrives more than 1000 after the previous sample, or
     * accel is NaN, all state is cleared first, so a pause in data restarts both peak finding and
     * walking detection.
     */
    public void onAccelerometerChanged(long timestamp, float x, float y, float z,float accel) {
        if ((Math.abs(timestamp - this.lastAccTime) > 1000L) || (Float.isNaN(accel))){
            reset();
        }
        this.lastAccTime = timestamp;
        accWindow.addNorm(accel, timestamp);

        // Returns NONE until the window again holds nine samples after a reset.
        PeakInfo.PeakType peakType = this.accWindow.centerPeakType();

        if (peakType != PeakInfo.PeakType.NONE) {


            NormWindow.Sample sample = this.accWindow.centerItem();

            if ((peakType == PeakInfo.PeakType.DOWN) ) {

                // A down peak becomes the new base; down peaks within 0.005 of zero are dropped
                // entirely and leave no entry in the ring.
                lastNorm = sample.norm;

                if ((sample.norm < 0.005) && (sample.norm > -0.005)) {
                    return;
                }
            }

            // The rise needed above the base depends on the mode: the non-walking threshold
            // applies until countStep switches to WALKING.
            float activityThreshold = walkingMode == WalkingMode.NON_WALKING ? SensorConfig.getSensorParam().getThresholdNonWalking() : SensorConfig.getSensorParam().getThresholdWalking();

            // A peak is kept if its norm reaches the absolute peak threshold or rises above the
            // last down peak by more than the mode threshold. For a down peak the difference is
            // zero, since lastNorm was just set to its own norm. Clearing lastNorm afterwards
            // means the next rise is measured from 0 until another down peak arrives.
            if ((sample.norm >= SensorConfig.getSensorParam().getThresholdPeak()) || (sample.norm - lastNorm > activityThreshold)) {
                lastStepNorm = sample.norm;
                lastNorm = 0.0f;
                addPeak(sample.norm, sample.timestamp, peakType);
            }
        }
    }

    /**
     * Walks the ring from two slots past lastPeakIndex up to, but not including, curPeakIndex,
     * comparing each slot with the one before it. When the pair differs in type, its up member is
     * confirmed and both slots are consumed. When the types match, only the older slot is settled,
     * and confirmed if it is up, before the walk moves on one slot. The newest entry is never
     * confirmed here, so a peak counts only after a later up peak has been appended.
     */
    private void processPendingPeaks() {
        int end = this.curPeakIndex;

        // Unwraps the ring: for example, lastPeakIndex 98 and curPeakIndex 3 give an end of 103,
        // and j = 100 maps to slot 0 with its neighbour in slot 99.
        if (this.lastPeakIndex > this.curPeakIndex) {
            end += PEAK_QUEUE_SIZE;
        }

        int j = this.lastPeakIndex + 2;
        while (j < end) {
            int i;
            int m;
            if (j >= PEAK_QUEUE_SIZE) {
                i = j - PEAK_QUEUE_SIZE;
            }
            else {
                i = j;
            }

            if (j - 1 >= PEAK_QUEUE_SIZE) {
                m = j - 1 - PEAK_QUEUE_SIZE;
            }
            else {
                m = j - 1;
            }
            PeakInfo peakInfoA = this.peaks[(i)];
            PeakInfo peakInfoB = this.peaks[(m)];

            if (peakInfoA.type != peakInfoB.type) {
                if (peakInfoA.type == PeakInfo.PeakType.UP) {
                    onPeakConfirmed(peakInfoA);
                }
                else {
                    onPeakConfirmed(peakInfoB);
                }
                // Stores the wrapped slot, so the next call unwraps again starting from it.
                this.lastPeakIndex = i;
                j += 2;
            }
            else {
                if (peakInfoB.type == PeakInfo.PeakType.UP) {
                    onPeakConfirmed(peakInfoB);
                }
                this.lastPeakIndex = m;
                j += 1;
            }
        }
    }


    /**
     * Stores a new extreme, merging it into nearby entries where possible. An up peak within
     * minPeakInterval of a current up entry replaces it only if it is higher, and a down peak
     * after a current down entry replaces it only if it is lower, however much time lies between
     * them. Otherwise an up peak overwrites the most recent up entry less than 220 before it,
     * found by searching backward through the ring; if there is none, the peak is appended.
     */
    private void addPeak(float value, long time, PeakInfo.PeakType type) {

        PeakInfo peak = this.curPeakIndex >= 0 ? this.peaks[this.curPeakIndex] : null;

        if (peak != null) {
            if (type == PeakInfo.PeakType.UP) {
                // Falls through to the reuse search and the append when the current entry is a
                // down peak, or when this up peak comes at least minPeakInterval later.
                if (peak.type != PeakInfo.PeakType.UP || time - peak.time >= this.minPeakInterval) {
                }
                else {
                    if (value > peak.value) {
                        peak.set(time, type, value);
                    }
                    return;
                }
            }
            else if (peak.type == PeakInfo.PeakType.DOWN) {
                if (value < peak.value) {
                    peak.set(time, type, value);
                }
                return;
            }
        }
        if ((type == PeakInfo.PeakType.UP) && (this.curPeakIndex >= 0)) {


            // Checks slot by slot from the current one backward, wrapping below 0 to 99; slots
            // never written since construction have a null type and are skipped.
            for (int i = 0; i < PEAK_QUEUE_SIZE; i++) {
                int j = this.curPeakIndex - i;

                if (j < 0) {
                    j += PEAK_QUEUE_SIZE;
                }
                PeakInfo upPeak = this.peaks[j];

                if (upPeak.type != PeakInfo.PeakType.UP) {

                } else if ((time - upPeak.time < 220L)) {
                    // curPeakIndex moves back to the matching slot, so later appends continue from
                    // there.
                    this.curPeakIndex = j;

                    PeakInfo reusedPeak = this.peaks[this.curPeakIndex];
                    reusedPeak.time = time;
                    reusedPeak.value = value;
                    reusedPeak.type = type;
                    reusedPeak.confirmed = false;

                    return;
                }

            }


        }

        this.curPeakIndex += 1;
        if (this.curPeakIndex >= PEAK_QUEUE_SIZE) {
            this.curPeakIndex -= PEAK_QUEUE_SIZE;
        }

        PeakInfo newPeak = this.peaks[this.curPeakIndex];
        newPeak.set(time, type, value);
        newPeak.confirmed = false;


        // Only appended up peaks trigger confirmation; merges and reuse of a slot do not.
        if (type == PeakInfo.PeakType.UP) {
            processPendingPeaks();
        }
    }

    /**
     * Turns a confirmed peak into steps using the gap since the previous confirmed peak. With the
     * default thresholds after a reset, peaks at 5000, 5500, 6000 and 6500 give candidate counts
     * 1, 2, 3 and 4; the fourth switches to WALKING and adds four steps. In WALKING, each peak
     * within 2000 of the previous one adds a step, and a larger gap returns to NON_WALKING with a
     * count of 1 and no step.
     */
    private void countStep(PeakInfo peak) {
        if (this.walkingMode == WalkingMode.WALKING) {
            Logger.e(TAG,"走路模式");
            if (peak.time - this.lastStepTime > walkingStopBetweenTwoPeak) {

                candidateStepCount = 1;
                walkingMode = WalkingMode.NON_WALKING;
                walkingStepCount = 1;
            } else {
                this.totalStep += 1;
                this.walkingStepCount += 1;
                // Notifies the listener set through setStepListener, if one is set.
                if (this.stepCallback != null) {
                    this.stepCallback.onStep(peak,this.totalStep);
                }
            }

        } else {
            Logger.e(TAG,"不走路模式");
            if (peak.time - this.lastStepTime <= walkingBeginBetweenTwoPeak) {

                this.candidateStepCount += 1;
                if (this.candidateStepCount >= minPeakNum) {
                    this.walkingMode = WalkingMode.WALKING;

                    // Each credited candidate is reported separately with a null peak, so
                    // listeners see totalStep rise one at a time.
                    for (int i = 0; i < this.candidateStepCount; i++) {
                        this.totalStep += 1;
                        if (this.stepCallback != null) {
                            this.stepCallback.onStep(null, this.totalStep);
                        }
                    }
                    this.walkingStepCount = this.candidateStepCount;
                    this.candidateStepCount = 0;
                }
            } else {
                this.candidateStepCount = 1;
                this.walkingStepCount = 1;
            }


        }
        // Updated for every confirmed peak, counted or not, so each gap is measured from the
        // previous peak.
        this.lastStepTime = peak.time;

    }

    /**
     * Unregisters the listener, stops and drops the MotionSensorListener, and releases the wake
     * lock; unregisterAccListener then fetches the manager again and unregisters once more.
     */
    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            pauseMotionTracker();
            sensorManager = null;
        }

        if (this.motionTracker != null) {
            this.motionTracker.stopRun();
            this.motionTracker = null;
        }

        WakeLockManager.getInstance().releaseWakeLock();
        unregisterAccListener();
    }

    /**
     * Hands tracking over to MotionSensorListener: the accelerometer listener is removed, its run
     * is restarted, and the wake lock is released. The reference is fetched again if onDestroy
     * cleared it.
     */
    @Override
    public void onPause() {
        pauseMotionTracker();

        if (this.motionTracker == null) {
            this.motionTracker = MotionSensorListener.getInstance();
        }
        this.motionTracker.stopRun();
        this.motionTracker.run();
        WakeLockManager.getInstance().releaseWakeLock();
    }

    private void onPeakConfirmed(PeakInfo peak) {
        newStepDetected = true;
        this.countStep(peak);
    }

    public void registerAccListener() {
        if (sensorManager == null) {
            sensorManager = ((SensorManager) AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE));
        }

        if (sensorManager == null) {
            Logger.e(TAG, "注册加速度传感器，未获取到传感器管理者");
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A sampling period of 50000 µs with a maximum report latency of 1000000 µs lets
                // the system batch events for up to one second. If that call returns false, a
                // plain registration at the same period is tried, and active records whether
                // either call succeeded. Below KITKAT nothing is registered and active keeps its
                // value.
                this.active = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (sensorManager.registerListener(sensorEventListener, accelerometer, 50000 ,1000000))) || (sensorManager.registerListener(sensorEventListener, accelerometer, 50000));
                Logger.e(TAG, "this.mIsActive : " + this.active);
            }
        }
    }

    /**
     * Clears the counters and the ring indices but not the stored PeakInfo contents, the callback
     * or newStepDetected; the window only forgets its count, so nine new samples are needed before
     * peaks are found again.
     */
    public void reset() {
        this.curPeakIndex = -1;
        this.lastPeakIndex = -1;
        this.minPeakInterval = 200L;
        this.walkingMode = WalkingMode.NON_WALKING;
        this.lastStepTime = 0L;
        this.candidateStepCount = 0;
        this.totalStep = 0;
        this.accWindow.reset();
    }

    public void setStepListener(StepCallback callback) {
        this.stepCallback = callback;
    }

    private void initSensor() {
        sensorManager = ((SensorManager)AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Logger.e(TAG,"KsPedometer isWakeUp: " + accelerometer.isWakeUpSensor());
    }


    /**
     * Unlike pauseMotionTracker, this leaves active unchanged when no manager can be obtained.
     */
    public void unregisterAccListener() {
        if (this.sensorManager == null) {
            this.sensorManager = ((SensorManager) AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE));
        }

        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this.sensorEventListener);
            this.active = false;
        }
    }

}
