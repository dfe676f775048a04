/*
 * Plain holder for one TIME_STAMP row: a nullable database id and a timestamp kept as text. It is
 * not parsed or checked here, and TimeStampDao fills and saves it.
 */
package com.fenvavo.run.dao;

/**
 * 最近一次同步运动记录的时间戳，由 record.GetAllRecords / record.delete 返回
 */
public class TimeStamp {

    private Long id;
    private String timestamp;

    public TimeStamp() {
    }

    public TimeStamp(Long id, String timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
