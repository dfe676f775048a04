/*
 * Holds one remembered treadmill as a TREADMILL row: a database id, name, mac, an edited name, a
 * connection type and two counters. TreadmillDao builds it from cursor columns through the full
 * constructor and saves it through the getters. The two count getters turn null into 0, so a count
 * that was never set is both read and stored as 0.
 */
package com.fenvavo.run.dao;

/**
 * 连接过的跑步机
 */
public class Treadmill {

    private Long id;
    private String name;
    private String mac;
    private String edit_name;
    private String connect_type;
    private Integer connect_count;
    private Integer retry_count;

    public Treadmill() {
    }

    public Treadmill(Long id, String name, String mac, String edit_name, String connect_type, Integer connect_count, Integer retry_count) {
        this.id = id;
        this.name = name;
        this.mac = mac;
        this.edit_name = edit_name;
        this.connect_type = connect_type;
        this.connect_count = connect_count;
        this.retry_count = retry_count;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getEdit_name() {
        return edit_name;
    }

    public void setEdit_name(String edit_name) {
        this.edit_name = edit_name;
    }

    public String getConnect_type() {
        return connect_type;
    }

    public void setConnect_type(String connect_type) {
        this.connect_type = connect_type;
    }

    /** Counts start at 0, so callers can add to them. */
    public Integer getConnect_count() {
        return connect_count == null ? 0 : connect_count;
    }

    public void setConnect_count(Integer connect_count) {
        this.connect_count = connect_count;
    }

    public Integer getRetry_count() {
        // Same rule as the connect count: a missing retry count reads as 0, so incrementing it
        // never meets a null.
        return retry_count == null ? 0 : retry_count;
    }

    public void setRetry_count(Integer retry_count) {
        this.retry_count = retry_count;
    }
}
