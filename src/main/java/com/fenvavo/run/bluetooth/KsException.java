/*
 * Unchecked exception that also keeps its message in msg. The no-argument constructor leaves msg
 * null.
 */
package com.fenvavo.run.bluetooth;

public class KsException extends RuntimeException {

    private String msg;

    public KsException() {
    }

    public KsException(String message) {
        super(message);
        this.msg = message;
    }

    public String getMsg() {
        return msg;
    }
}
