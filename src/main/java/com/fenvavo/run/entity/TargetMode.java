/*
 * Holds four int target settings (none, time, distance and energy), each starting at 0 and changed
 * only through the setters. It is Serializable so it can be passed whole.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class TargetMode implements Serializable {

    /**
     * The explicit zero initializers match the int default, so a new instance has all four targets
     * at 0.
     */
    private int noneTarget = 0;
    private int targetTime = 0;
    private int targetDistance = 0;
    private int targetEnergy = 0;

    public int getNoneTarget() {
        return noneTarget;
    }

    public void setNoneTarget(int noneTarget) {
        this.noneTarget = noneTarget;
    }

    public int getTargetDistance() {
        return targetDistance;
    }

    public void setTargetDistance(int targetDistance) {
        this.targetDistance = targetDistance;
    }

    public int getTargetEnergy() {
        return targetEnergy;
    }

    public void setTargetEnergy(int targetEnergy) {
        this.targetEnergy = targetEnergy;
    }

    public int getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(int targetTime) {
        this.targetTime = targetTime;
    }

}
