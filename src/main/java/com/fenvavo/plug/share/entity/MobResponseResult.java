/*
 * Generic server reply holding a return code string, a message and a typed result payload, with
 * plain getters and setters and a toString for logging.
 */
package com.fenvavo.plug.share.entity;

import java.io.Serializable;

/**
 * 服务器返回的数据
 */

@SuppressWarnings("all")
public class MobResponseResult<T> implements Serializable {

    /**
     *    retCode：服务返回的错误码
     */
    private String retCode;

    /**
     *    msg：返回错误码所代表的信息
     */
    private String msg;

    /**
     *    result：返回的数据
     */
    private T result;

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public String getRetCode() {
        return retCode;
    }

    public boolean isSuccessful() {
        // Parses retCode as an integer on each call, so "200" and "299" count as success but "199"
        // and "300" do not; a null or non-numeric code throws NumberFormatException instead of
        // returning false.
        return Integer.valueOf(retCode) >= 200 && Integer.valueOf(retCode) < 300;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    @Override
    public String toString() {
        return "MobResponseResult{" +
                "retCode='" + retCode + '\'' +
                ", result=" + result +
                ", msg='" + msg + '\'' +
                '}';
    }
}
