/*
 * Holds lazily created singletons: getInstance and getSensorParam each build their object on the
 * first call, under the class lock. isBigMotion and isNoMovement both measure how far the length
 * of the acceleration vector is from one g. isBigMotion compares that distance with the profile's
 * motion threshold, and isNoMovement with the fixed still threshold.
 */
package com.fenvavo.run.pedometer.motion;

import com.fenvavo.run.pedometer.threshold.SensorProfile;
import com.fenvavo.run.pedometer.threshold.SensorProfileFactory;

/**
 * 计步参数：本机的阈值组、重力值和采样时是否持有唤醒锁。加速度值以 m/s² 传入，比较前换算成重力的倍数。
 */
public class SensorConfig {
    private static final double GRAVITY = 9.812344551086426;
    /**
     * 合加速度与 1g 相差不超过此值视为静止
     */
    private static final double STILL_THRESHOLD = 0.05;

    private static SensorConfig instance;
    private static SensorProfile profile;

    /**
     * synchronized stops two threads from each creating an instance on the first call.
     */
    public static synchronized SensorConfig getInstance() {
        if (instance == null) {
            instance = new SensorConfig();
        }
        return instance;
    }

    /**
     * The profile is fetched once and cached; later calls return the same object.
     */
    public static synchronized SensorProfile getSensorParam() {
        if (profile == null) {
            profile = SensorProfileFactory.getSensorParameter();
        }
        return profile;
    }

    /**
     * 采样加速度时持有 PARTIAL_WAKE_LOCK，关屏后传感器才继续上报
     */
    public boolean isPartialWakeLockAcc() {
        return true;
    }

    /**
     * Returns 1/GRAVITY as a float, about 0.1019, so callers can multiply instead of divide.
     */
    public float gravityInv() {
        return (float) (1 / GRAVITY);
    }

    /**
     * Example: values (0, 0, 9.81) give a norm of 9.81, a ratio of about 1.0 and a deviation near
     * 0.0002, which isNoMovement counts as still; (0, 0, 14.72) gives a ratio of about 1.5 and a
     * deviation of 0.5.
     */
    private static double deviation(float[] values) {
        // Only the first three components are read, so the array must have at least three entries.
        double norm = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        return Math.abs(norm / GRAVITY - 1);
    }

    public static boolean isBigMotion(float[] values) {
        // The comparison is strict, so a deviation exactly equal to the threshold is not big
        // motion.
        return deviation(values) > getSensorParam().getThresholdMotion();
    }

    public static boolean isNoMovement(float[] values) {
        return deviation(values) < STILL_THRESHOLD;
    }
}
