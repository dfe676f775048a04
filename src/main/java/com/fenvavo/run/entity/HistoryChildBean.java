/*
 * Serializable detail record holding five string fields (an id, distance, pace, time and type)
 * with getters, setters and a debugging toString; values are kept exactly as given, with no
 * parsing or validation.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

/**
 * 明细实体
 */
public class HistoryChildBean implements Serializable {

    private String detailid;
    private String distance;
    private String pace;
    private String time;
    private String type;

    public String getDetailid() {
        return detailid;
    }

    public String getDistance() {
        return distance;
    }

    public String getPace() {
        return pace;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setDetailid(String detailid) {
        this.detailid = detailid;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints fields in the order detailid, distance, time, pace, type, which differs from
        // declaration order; null fields appear as the text null.
        return "HistoryChildBean{" +
                "detailid='" + detailid + '\'' +
                ", distance='" + distance + '\'' +
                ", time='" + time + '\'' +
                ", pace='" + pace + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
