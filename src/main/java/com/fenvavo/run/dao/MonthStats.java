/*
 * Holds one row of monthly statistics keyed by monthstats_id, with every other value as a string.
 * MonthStatsDao saves it through getDistance and getTarget, so a null distance or target is stored
 * as that getter's fallback string.
 */
package com.fenvavo.run.dao;

/**
 * 每月运动统计实体类
 */
public class MonthStats {

    private Long monthstats_id;
    /**
     * year, month, distance and target are strings to match the TEXT columns in MonthStatsDao, so
     * any arithmetic on them needs parsing first.
     */
    private String year;
    private String month;
    private String distance;
    private String target;
    private String recordid;

    public MonthStats() {
    }

    public MonthStats(Long monthstats_id, String year, String month, String distance, String target, String recordid) {
        this.monthstats_id = monthstats_id;
        this.year = year;
        this.month = month;
        this.distance = distance;
        this.target = target;
        this.recordid = recordid;
    }

    public Long getMonthstats_id() {
        return monthstats_id;
    }

    public void setMonthstats_id(Long monthstats_id) {
        this.monthstats_id = monthstats_id;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /** A month with no run yet reads as distance "0". */
    public String getDistance() {
        return distance == null ? "0" : distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /** "-1" means no monthly target is set. */
    public String getTarget() {
        return target == null ? "-1" : target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getRecordid() {
        return recordid;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }
}
