/*
 * Serializable bundle of live running metrics held in public mutable fields with zero defaults,
 * read and written directly without accessors.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

/**
 * com.fenvavo.run.fragment.running entity
 */

public class TreadmillSender implements Serializable {
    // {"totalTime":10,"distance":39.177776,"currentPace":1.5305555,"averagePace":0.05001259,"totalEnergy":5.26,"currentSpeed":39.197754,"averageSpeed":39.197754,"slope":0.0,"totalStep":78,"stepFrequent":143}
    public int totalTime = 0;
    /**
     * The sample JSON above uses the key distance, which does not match this field's name.
     */
    public float totalDistance = 0;
    /**
     * status=1,单位为m/h
     * status为其他为s/m
     */
    public double currentPace = 0;
    public double averagePace = 0;
    /**
     * 单位为kcal
     */
    public double totalEnergy = 0;
    public double currentSpeed = 0;
    public double averageSpeed = 0;
    /**
     * 斜率（%）
     */
    public double slope = 0;
    public int totalStep = 0;
    public int stepFrequent = 0;

    /* {
        "slopeEvent":0,
        "bpm":90,
        "isHandLeft":true //心率显示： true = 出左边， false = 出右边
    } */

    public int bpm = 0;
    public double climp = 0;
}
