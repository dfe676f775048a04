/*
 * Serializable record of one debris row: end and debris strings, an index, a sign, a status and a
 * date, with getters, setters and toString.
 */
package com.fenvavo.run.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * debris表
 */
public class KsDebris implements Serializable {
    private String end;
    private int index;
    private String debris;
    private String sign;
    private int status;
    /**
     * fastjson skips date when serializing, so JSON built from this object has no date key; the
     * field can still be set and read in code.
     */
    @JSONField(serialize = false)
    private String date;

    public String getDate() {
        return this.date;
    }

    public String getDebris() {
        return this.debris;
    }

    public String getEnd() {
        return this.end;
    }

    public int getIndex() {
        return this.index;
    }


    public String getSign() {
        return this.sign;
    }

    public int getStatus() {
        return this.status;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public void setDebris(final String debris) {
        this.debris = debris;
    }

    public void setEnd(final String end) {
        this.end = end;
    }

    public void setIndex(final int index) {
        this.index = index;
    }


    public void setSign(final String sign) {
        this.sign = sign;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Includes date even though JSON output omits it, and leaves out index.
        return "KsDebris{" +
                "end='" + end + '\'' +
                ", debris=" + debris +
                ", status=" + status +
                ", sign='" + sign + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
