/*
 * Counts steps from accelerometer magnitude samples. onAccelerometerChanged feeds each norm into a
 * 9-sample window and keeps the extreme at the window centre when it passes a threshold. addPeak
 * stores these extremes in a 100-slot ring buffer of UP/DOWN peaks. Each newly appended UP peak
 * triggers processPeaks, which walks the unprocessed part of the ring and hands UP peaks to
 * countStep. countStep counts only after a run of closely spaced peaks and stops after a long gap.
 * onCreate must run first to obtain the sensor manager, accelerometer and MotionTracker listener;
 * onPause swaps that listener for MotionSensorListener and onResume swaps back.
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

public class ChunyuPedometer extends BasePedometer {
    private static final String TAG = "DEBUG-WCL: " + ChunyuPedometer.class.getSimpleName();
    /**
     * The three limits below are static, so the setters further down change them for every
     * instance at once.
     */
    private static long walkingStopInterval = 2000L;//走路停止的时间间隔. 判定为走路停的, 台上走路时间间隔
    private static long walkingBeginInterval = 1200L;//走路开始的时间间隔. 放下跑步的话, 走路时间间隔
    private static int minPeakNum = 4;//判断走路的最小步行数
    private long lastSampleTime = 0;
    private boolean stepDetected;
    private boolean registered;

    private Sensor accelerometer;
    /**
     * Ring buffer; peakIndex is the slot of the newest peak and processedIndex the last slot
     * already consumed, both -1 after reset.
     */
    private PeakInfo[] peaks = new PeakInfo[100];

    public MotionTracker stepCounter;
    private int processedIndex;
    private int peakIndex;

    private ChunyuPedometer.WalkingMode walkingMode;

    private long lastStepTime;
    private int candidateSteps;
    private int totalStep;

    /**
     * Two UP peaks closer than this are merged by addPeak, keeping the higher one; reset sets it
     * to 200.
     */
    private long peakMinGap;

    private KsPedometer.StepCallback stepListener = null;
    private SensorManager sensorManager;
    private MotionSensorListener motionRunner = MotionSensorListener.getInstance();
    /**
     * Static, so these are shared across instances, and reset does not clear them.
     */
    static float lastDownValue = 0.0F;
    static float lastPeakValue = 0.0F;

    private NormWindow normWindow = new NormWindow(9);
    private int consecutiveSteps = 0;


    public ChunyuPedometer() {
        for (int i = 0; i < peaks.length; i++) {
            peaks[i] = new PeakInfo();
        }
        reset();
    }

    /**
     * The newest slot is excluded (i < end), so an UP peak is counted only once a later peak has
     * been appended. Example: UP at 0, DOWN at 1, UP at 2 gives end 2, i 1; the types differ, the
     * UP at 0 is counted and processedIndex becomes 1. If processedIndex is ahead of peakIndex,
     * the ring has wrapped, so end is extended by the buffer length and indices are folded back.
     */
    private void processPeaks() {
        int end = peakIndex;
        if (processedIndex > peakIndex) {
            end = peakIndex + peaks.length;
        }
        for (int i = processedIndex + 2; i < end; ) {
            int t = i;
            int p = i - 1;
            if (t >= peaks.length) {
                t -= peaks.length;
            }
            if (i - 1 >= peaks.length) {
                p -= peaks.length;
            }
            PeakInfo tpi = peaks[t];
            PeakInfo pi = peaks[p];
            // An alternating pair consumes two slots; whichever of the two is UP is the step.
            if (tpi.type != pi.type) {
                if (tpi.type == PeakInfo.PeakType.UP) {
                    onStepDetected(tpi);
                } else {
                    onStepDetected(pi);
                }
                processedIndex = t;
                i += 2;
            } else {
                if (pi.type == PeakInfo.PeakType.UP) {
                    onStepDetected(pi);
                }
                processedIndex = p;
                i++;
            }
        }
    }

    /**
     * A DOWN after a DOWN always replaces in place when it is lower, whatever the time gap. An UP
     * after an UP replaces in place only within peakMinGap.
     */
    private void addPeak(float value, long timestamp, PeakInfo.PeakType type) {
        PeakInfo lastPeak = null;
        if (peakIndex >= 0) {
            lastPeak = peaks[peakIndex];
        }
        if (lastPeak != null) {
            if (type == PeakInfo.PeakType.UP) {
                if (lastPeak.type == PeakInfo.PeakType.UP && (timestamp - lastPeak.time) < peakMinGap) {
                    if (value > lastPeak.value) {
                        lastPeak.set(timestamp, type, value);
                    }
                    return;
                }
            } else {
                if (lastPeak.type == PeakInfo.PeakType.DOWN) {
                    if (value < lastPeak.value) {
                        lastPeak.set(timestamp, type, value);
                    }
                    return;
                }
            }
        }
        // Searches the whole ring backwards for an UP within 220 of the new one. If one is found,
        // that slot is overwritten and peakIndex rewinds to it, so any peaks stored after it are
        // dropped, and processPeaks is not run.
        if (type == PeakInfo.PeakType.UP && peakIndex >= 0) {
            for (int i = 0; i < peaks.length; i++) {
                int index = peakIndex - i;
                if (index < 0) {
                    index += peaks.length;
                }
                PeakInfo tmp = peaks[index];
                if (tmp.type == PeakInfo.PeakType.UP) {
                    if (timestamp - tmp.time < 220) {
                        peakIndex = index;
                        PeakInfo peak = peaks[peakIndex];
                        peak.time = timestamp;
                        peak.value = value;
                        peak.type = type;
                        peak.confirmed = false;
                        return;
                    }
                }
            }
        }
        // Plain append with wraparound; only an appended UP triggers step processing.
        peakIndex++;
        if (peakIndex >= peaks.length) {
            peakIndex -= peaks.length;
        }
        PeakInfo peak = peaks[peakIndex];
        peak.set(timestamp, type, value);
        peak.confirmed = false;

        if (type == PeakInfo.PeakType.UP) {
            processPeaks();
        }
    }

    /**
     * Example from a fresh reset with peaks 500 apart: the first peak's gap from lastStepTime 0 is
     * normally over 1200, so candidateSteps is 1. The next three bring it to 4 = minPeakNum, so
     * the mode switches to WALKING and four steps are credited at once with null peak info. A
     * fifth peak within 2000 then adds step 5.
     */
    private void countStep(PeakInfo peakInfo) {
        if (walkingMode == WalkingMode.WALKING) {
            if (peakInfo.time - lastStepTime > walkingStopInterval) {
                //两波掉下放入的数据,两波剧增之间的时间太多, 不属于走路
                candidateSteps = 1;
                walkingMode = WalkingMode.NON_WALKING;
                consecutiveSteps = 1;
            } else {
                totalStep++;
                consecutiveSteps++;
                if (stepListener != null) {
                    stepListener.onStep(peakInfo, totalStep);
                }
            }
        } else if (peakInfo.time - lastStepTime <= walkingBeginInterval) {
            candidateSteps++;
            if (candidateSteps >= minPeakNum) {
                walkingMode = WalkingMode.WALKING;
                for (int i = 0; i < candidateSteps; i++) {
                    totalStep++;
                    if (stepListener != null) {
                        stepListener.onStep(null, totalStep);
                    }
                }
                consecutiveSteps = candidateSteps;
                candidateSteps = 0;
            }
        } else {
            candidateSteps = 1;
            consecutiveSteps = 1;
        }
        // Updated on every call, so each gap is measured from the previous peak whether or not it
        // was counted.
        lastStepTime = peakInfo.time;
    }

    private void initSensors() {
        sensorManager = (SensorManager) AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    private void onStepDetected(PeakInfo peakInfo) {
        stepDetected = true;
        countStep(peakInfo);
    }

    private void initialize() {
        initSensors();
        stepCounter = MotionTracker.getInstance();
        onResume();
    }

    public static void setMinPeakNum(int num) {
        minPeakNum = num;
    }

    public static void setWalkingBeginBetweenTwoPeak(long interval) {
        ChunyuPedometer.walkingBeginInterval = interval;
    }

    public static void setWalkingStopBetweenTwoPeak(long interval) {
        ChunyuPedometer.walkingStopInterval = interval;
    }


    /**
     * Read-and-clear: returns true once per batch of detected steps, then false until a new step
     * is detected.
     */
    public boolean didDetectNewStep() {
        boolean detected = stepDetected;
        stepDetected = false;
        return detected;
    }

    @Override
    public int getStep() {
        // Comes from the MotionTracker listener, not from totalStep; get_totalStep returns this
        // class's own count.
        return stepCounter.getStep();
    }

    public int get_totalStep() {
        return totalStep;
    }

    public void onAccelerometerChanged(long time, float accX, float accY, float accZ, float norm) {
        // A jump of more than 1000 between timestamps, or a NaN norm, discards all peak and
        // walking state before the sample is used.
        if (Math.abs(time - lastSampleTime) > 1000 || Float.isNaN(norm)) {
            reset();
        }
        lastSampleTime = time;

        normWindow.addNorm(norm, time);
        PeakInfo.PeakType type = normWindow.centerPeakType();
        if (type != PeakInfo.PeakType.NONE) {
            NormWindow.Sample sample = normWindow.centerItem();

            float threshold;
            Integer triggerSource = null;
            if (type == PeakInfo.PeakType.DOWN) {
                lastDownValue = sample.norm;
                // DOWN extremes whose magnitude is within 0.005 of zero are ignored after being
                // recorded as lastDownValue.
                if (sample.norm < 0.005 && sample.norm > -0.005) {
                    return;
                }
            }
            // Chooses the rise threshold by mode, so entering walking and staying in walking can
            // use different sensitivities.
            if (walkingMode == WalkingMode.NON_WALKING) {
                threshold = SensorConfig.getSensorParam().getThresholdNonWalking();
            } else {
                threshold = SensorConfig.getSensorParam().getThresholdWalking();
            }
            // A peak is kept if it is above the absolute peak threshold, or if it rises more than
            // the mode threshold above the last DOWN value.
            if (sample.norm >= SensorConfig.getSensorParam().getThresholdPeak()) {
                triggerSource = 1;
            } else if (sample.norm - lastDownValue > threshold) {
                triggerSource = 1;
            }
            if (triggerSource != null) {
                // Clearing lastDownValue makes the next rise test measure from zero until a new
                // DOWN is seen.
                lastPeakValue = sample.norm;
                lastDownValue = 0.0F;
                addPeak(sample.norm, sample.timestamp, type);
            }
        }
    }

    @Override
    public void onCreate() {
        initialize();
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            pauseMotionTracker();
            sensorManager = null;
        }
        if (motionRunner != null) {
            motionRunner.stopRun();
            motionRunner = null;
        }
        WakeLockManager.getInstance().releaseWakeLock();
        unregisterAccListener();
    }

    @Override
    public void onPause() {
        pauseMotionTracker();
        // motionRunner is cleared by onDestroy, so it is fetched again here before being
        // restarted.
        if (motionRunner == null) {
            motionRunner = MotionSensorListener.getInstance();
        }
        // Stopping before running restarts the runner cleanly while the accelerometer listener is
        // unregistered.
        motionRunner.stopRun();
        motionRunner.run();
        WakeLockManager.getInstance().releaseWakeLock();
    }

    @Override
    public void onResume() {
        // Registering only when not registered avoids adding the listener twice and acquiring the
        // wake lock again.
        if (!registered) {
            if (SensorConfig.getInstance().isPartialWakeLockAcc()) {
                WakeLockManager.getInstance().acquireWakeLock(AppContext.getAppContext());
            }
            motionRunner.stopRun();
            resumeMotionTracker();
        }
    }

    public void pauseMotionTracker() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(stepCounter);
        }
        registered = false;
    }

    /**
     * 注册加速度传感器
     */
    public void registerAccListener(){
        if (sensorManager == null) {
            sensorManager = (SensorManager) AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        }
        // Registration happens only on KITKAT and later; on older versions registered stays false.
        if (sensorManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // First tries batched delivery: a 50000 µs sampling period (20 Hz) with up to 10 s
            // report latency. If that returns false, it falls back to the same rate without
            // batching.
            registered = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    sensorManager.registerListener(stepCounter, accelerometer,
                            50000, 10000000)
                    || sensorManager.registerListener(stepCounter, accelerometer,
                    50000);
        }
    }

    /**
     * consecutiveSteps, lastDownValue and lastPeakValue are left as they are.
     */
    public void reset() {
        peakIndex = -1;
        processedIndex = -1;
        peakMinGap = 200L;
        walkingMode = ChunyuPedometer.WalkingMode.NON_WALKING;
        lastStepTime = 0L;
        candidateSteps = 0;
        totalStep = 0;
        normWindow.reset();
    }

    public void resumeMotionTracker() {
        registerAccListener();
    }

    public void setStepListener(KsPedometer.StepCallback stepListener) {
        this.stepListener = stepListener;
    }

    /**
     * 取消监听加速度
     */
    public void unregisterAccListener(){
        if (sensorManager == null) {
            sensorManager = (SensorManager) AppContext.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(stepCounter);
            registered = false;
        }
    }

    public static enum WalkingMode {
        WALKING,
        NON_WALKING;
    }
}
