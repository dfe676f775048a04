/*
 * Holds an account record as plain string fields: avatar, guide, id, registration date, run count
 * and token. It is Serializable so a whole account can be written out or passed along as one
 * object.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

/**
 * 用户
 */
public class AuthAccount implements Serializable {

    private String avatar;
    private String guide;
    private String ksid;
    private String regdate;
    /**
     * The run count is kept as a string, so callers must parse it before doing any arithmetic.
     */
    private String run_times;
    private String token;

    public String getAvatar() {
        return avatar;
    }

    /**
     * Every getter returns the raw field, so missing values come back as null.
     */
    public String getGuide() {
        return guide;
    }

    public String getKsid() {
        return ksid;
    }

    public String getRegdate() {
        return regdate;
    }

    public String getRun_times() {
        return run_times;
    }

    public String getToken() {
        return token;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public void setKsid(String ksid) {
        this.ksid = ksid;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public void setRun_times(String run_times) {
        this.run_times = run_times;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
