/*
 * One slot of KsPedometer's peak ring, holding when the extreme occurred, whether it was a maximum
 * (UP) or minimum (DOWN), and its norm; set overwrites those three in place.
 */
package com.fenvavo.run.pedometer.Pedometer;

public class PeakInfo {

    public long time;

    public PeakType type;

    public float value;

    boolean confirmed = false;

    public void set(long time, PeakType type, float value)
    {
        this.time  = time;
        this.type  = type;
        this.value = value;
    }

    public enum ThresholdState
    {
        BETWEEN,
        UNDER_LOW,
        OVER_HIGH
    }

    public static enum PeakType
    {
        DOWN, UP, NONE
    }

}
