/*
 * Unchecked exception carrying a server error code and message. The message also goes to super, so
 * getMessage returns the same text as getMsg.
 */
package com.fenvavo.run.network;

/**
 * 服务器业务错误：data 中的 code 不为 "0"
 */
public class KsApiException extends RuntimeException {
    private String code;
    private String msg;

    public KsApiException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }
}
