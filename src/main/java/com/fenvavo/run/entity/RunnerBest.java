/*
 * Holds one distance's best results: name labels the distance, sb and pb hold two result values,
 * and each result has its own detail id. Fastjson's JSONField annotations bind the JSON keys SB
 * and PB to the lowercase fields.
 */
package com.fenvavo.run.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class RunnerBest {


    /**
     * name : 1公里，
     * SB : 238
     * SB_detailid : 1491568935552
     * PB : 238
     * PB_detailid : 1491568935564
     */

    private String name;
    @JSONField(name = "SB")
    private String sb;
    private String SB_detailid;
    @JSONField(name = "PB")
    private String pb;
    private String PB_detailid;

    /**
     * 公里名称
      */
    public String getName() {
        return name;
    }

    /**
     * 对应的id
     */
    public String getSB_detailid() {
        return SB_detailid;
    }

    /**
     * 获取当前年的的最好成绩
     */
    public String getSb() {
        return sb;
    }

    /**
     * 最好成绩时对应的 id
     */
    public String getPB_detailid() {
        return PB_detailid;
    }

    /**
     *  个人最好成绩
     */
    public String getPb() {
        return pb;
    }

    public RunnerBest() {
    }

    /**
     * Placeholder form that sets the name, then calls initData to fill both results with "-1" and
     * both ids with empty strings. The no-argument form instead leaves all four of those fields
     * null, so callers must handle both starting states.
     */
    public RunnerBest(String name) {
        this.name = name;
        initData();
    }

    private void initData() {
        sb = "-1";
        pb = "-1";
        PB_detailid = "";
        SB_detailid = "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPB_detailid(String PB_detailid) {
        this.PB_detailid = PB_detailid;
    }

    public void setPb(String pb) {
        this.pb = pb;
    }

    public void setSB_detailid(String SB_detailid) {
        this.SB_detailid = SB_detailid;
    }

    public void setSb(String sb) {
        this.sb = sb;
    }
}
