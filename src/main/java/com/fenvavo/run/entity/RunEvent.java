/*
 * Mutable value with three public double fields and no methods; a new instance starts with all
 * three at zero.
 */
package com.fenvavo.run.entity;

/**
 * 室外跑步的一次数据更新：distanceKm 为距离（公里），energyKcal 为能量（千卡），climbMeters 为爬升（米）。
 */
public class RunEvent {
    public double distanceKm;
    public double energyKcal;
    public double climbMeters;
}
