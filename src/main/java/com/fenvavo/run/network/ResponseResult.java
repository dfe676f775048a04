/*
 * Generic reply envelope with a string code, a message and an info payload of type T, used as the
 * parsed result of most KsInterface calls. Its setters and implicit no-argument constructor allow
 * it to be filled field by field.
 */
package com.fenvavo.run.network;

import java.io.Serializable;

public class ResponseResult<T> implements Serializable {
    private String code;
    private T info;
    private String msg;

    public String getCode() {
        return this.code;
    }

    public T getInfo() {
        return this.info;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInfo(T info) {
        this.info = info;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ResponseResult{code='" + this.code + '\'' + ", info=" + this.info + ", msg='" + this.msg + '\'' + '}';
    }
}
