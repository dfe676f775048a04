/*
 * Mutable bean summarizing one category of messages on the messages home screen, with all fields
 * as server strings. type tells the categories apart, while content and time describe only the
 * newest message in the category, not the whole list.
 */
package com.fenvavo.run.entity;

/**
 * 消息首页的一类消息（message.home 的 info 项）：最近一条的内容和时间，未读数 msg_count
 */
public class MessageType {

    private String type;
    private String name;
    private String content;
    private String time;
    /**
     * A count held as a string; Integer.parseInt throws NumberFormatException on null or
     * non-numeric text, so it needs a guard before use as a number.
     */
    private String msg_count;
    private String avatar;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(String msg_count) {
        this.msg_count = msg_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
