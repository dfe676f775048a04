/*
 * Holds a server reply as a numeric ret code, a message and a nested data block, and classifies
 * the reply by comparing ret with fixed codes.
 */
package com.fenvavo.run.network;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class HttpResult implements Serializable {
    private HttpResultData data;
    private String msg;
    private int ret;

    /**
     * Nested payload with its own string code and message; info is kept as an untyped JSONObject,
     * unlike the generic info of ResponseResult.
     */
    public static class HttpResultData {
        private String code;
        private JSONObject info;
        private String msg;

        public String getCode() {
            return this.code;
        }

        public JSONObject getInfo() {
            return this.info;
        }

        public String getMsg() {
            return this.msg;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setInfo(JSONObject info) {
            this.info = info;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "Data{code='" + this.code + '\'' + ", info=" + this.info + ", msg='" + this.msg + '\'' + '}';
        }
    }

    public HttpResult() {
    }

    public HttpResult(int ret, HttpResultData data, String msg) {
        this.ret = ret;
        this.data = data;
        this.msg = msg;
    }

    public HttpResultData getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getRet() {
        return this.ret;
    }

    /**
     * Each single-code check tests ret for exact equality: 404 here, then 403, 401 and 402 in the
     * methods below.
     */
    public boolean invalidAccount() {
        return this.ret == 404;
    }

    public boolean invalidRequest() {
        return this.ret == 403;
    }

    public boolean invalidToken() {
        return this.ret == 401;
    }

    /**
     * Half-open range: ret 200 and 299 count as success, 300 does not. A result built with the
     * no-argument constructor has ret 0, so it is not successful and matches none of the
     * single-code checks.
     */
    public boolean isSuccessful() {
        return this.ret >= 200 && this.ret < 300;
    }

    public boolean multiLoginTip() {
        return this.ret == 402;
    }

    public void setData(HttpResultData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    @Override
    public String toString() {
        return "HttpResult{ret=" + this.ret + ", data=" + this.data + ", msg='" + this.msg + '\'' + '}';
    }
}
