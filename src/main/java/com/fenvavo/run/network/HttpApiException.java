/*
 * Unchecked exception carrying a server result code and message. ret stays 0 when only a message
 * or nothing is given, and getMsg returns null after the no-argument constructor.
 */
package com.fenvavo.run.network;

public class HttpApiException extends RuntimeException {
    private String msg;
    private int ret;

    public HttpApiException() {
    }

    public HttpApiException(int ret, String msg) {
        super(msg);
        this.ret = ret;
        this.msg = msg;
    }

    public HttpApiException(String msg) {
        super(msg);
        this.msg = msg;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getRet() {
        return this.ret;
    }
}
