/*
 * Serializable bean with the account's binding state for phone, qq, wx and sina, plus the number,
 * nicknames and email tied to them. There are only getters and setters, so any value the server
 * leaves out stays null.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

/**
 * 账号绑定信息（user.userbind）：phone/qq/wx/sina 为绑定状态，其余为绑定的号码、昵称、邮箱
 */
public class UserBindInfo implements Serializable {

    /**
     * phone is a binding status, while phonenum is the number itself; keep the two apart when
     * reading or writing.
     */
    private String phone;
    private String phonenum;
    private String qq;
    private String qqNickName;
    /**
     * sina has only a status field, with no nickname field like the ones qq and wx have.
     */
    private String sina;
    private String wx;
    private String wxNickName;
    /**
     * emailnum has no matching status field in this class.
     */
    private String emailnum;

    public String getPhone() {
        return phone;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getQq() {
        return qq;
    }

    public String getQqNickName() {
        return qqNickName;
    }

    public String getSina() {
        return sina;
    }

    public String getWx() {
        return wx;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public String getEmailnum() {
        return emailnum;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setQqNickName(String qqNickName) {
        this.qqNickName = qqNickName;
    }

    public void setSina(String sina) {
        this.sina = sina;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public void setWxNickName(String wxNickName) {
        this.wxNickName = wxNickName;
    }

    public void setEmailnum(String emailnum) {
        this.emailnum = emailnum;
    }
}
