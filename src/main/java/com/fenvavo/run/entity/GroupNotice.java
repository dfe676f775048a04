/*
 * Serializable bean for a group notice, so the whole object can travel as a single Serializable
 * value, such as an Intent extra. All seven fields are strings with plain getters and setters.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

/**
 * 小组公告；ksids 为已读用户的ksid，逗号分隔
 */
public class GroupNotice implements Serializable {

    /**
     * Identifies the notice, while groupid names the group it belongs to.
     */
    private String noticeid;
    private String groupid;
    private String title;
    private String content;
    /**
     * Raw server text; this class fixes no date format.
     */
    private String createtime;
    private String image;
    /**
     * To test one reader, split on commas and compare each id exactly, because a substring check
     * could match one ksid inside a longer one.
     */
    private String ksids;

    public String getNoticeid() {
        return noticeid;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getImage() {
        return image;
    }

    public String getKsids() {
        return ksids;
    }

    public void setNoticeid(String noticeid) {
        this.noticeid = noticeid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setKsids(String ksids) {
        this.ksids = ksids;
    }
}
