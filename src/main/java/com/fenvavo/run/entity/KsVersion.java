/*
 * Version-check record filled by fastjson: a description, an update-required flag kept as an int,
 * a download address and a version name.
 */
package com.fenvavo.run.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class KsVersion {
    private String describe;
    /**
     * Maps the JSON keys must_update and version_name to these camel-case fields; describe and url
     * use their own names.
     */
    @JSONField(name = "must_update")
    private int mustUpdate;
    private String url;
    @JSONField(name = "version_name")
    private String versionName;

    public String getDescribe() {
        return describe;
    }

    public int getMustUpdate() {
        return mustUpdate;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setDescribe(final String describe) {
        this.describe = describe;
    }

    public void setMustUpdate(final int mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setVersionName(final String versionName) {
        this.versionName = versionName;
    }
}
