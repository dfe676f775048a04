/*
 * Mutable bean for the title and message text taken from a push payload; both stay null when the
 * JSON leaves them out.
 */
package com.fenvavo.run.getuipush;

/**
 * 个推透传消息的内容（JSON）
 */
public class PayloadPushMsg {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
