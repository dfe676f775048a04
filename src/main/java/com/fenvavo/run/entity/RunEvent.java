package com.fenvavo.run.entity;

/**
 * 室外跑步的一次数据更新：o 为距离（公里），p 为能量（千卡），c 为爬升（米）。
 */
public class RunEvent {
    public double o;
    public double p;
    public double c;
}
