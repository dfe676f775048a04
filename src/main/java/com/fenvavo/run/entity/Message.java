/*
 * Mutable bean for one entry in the message list, with all fields as server strings. The status
 * and exists flags are compared as text, so a check against the number 1 would never match.
 * userid, avatar and gender describe the sender, not the reader.
 */
package com.fenvavo.run.entity;

/**
 * 消息列表的一条消息（message.lists 的 info 项）
 * handle_status："0" 通知，"1" 待处理的申请，"2" 已接受，"3" 已拒绝；exists "1" 表示跑团仍存在
 */
public class Message {

    /**
     * Identifies this message entry; it is separate from userid, which names the sender.
     */
    private String usermsgid;
    private String title;
    private String content;
    private String time;
    /**
     * Stored as text, so checks must use string equality; a null value matches none of the four
     * states.
     */
    private String handle_status;
    private String userid; // 发送者
    private String avatar;
    private String gender;
    /**
     * Ties an application or notice to a group; exists is read together with it.
     */
    private String groupid;
    private String exists;

    public String getUsermsgid() {
        return usermsgid;
    }

    public void setUsermsgid(String usermsgid) {
        this.usermsgid = usermsgid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getHandle_status() {
        return handle_status;
    }

    public void setHandle_status(String handle_status) {
        this.handle_status = handle_status;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getExists() {
        return exists;
    }

    public void setExists(String exists) {
        this.exists = exists;
    }
}
