/*
 * Mutable bean pairing a heading with an ordered list of text lines.
 */
package com.fenvavo.run.entity;

import java.util.List;

/**
 * 训练计划说明，由计划的 describe / detail_desc JSON 解析：标题 title 和逐条说明 list
 */
public class PlanDetailDescribe {

    private String title;
    /**
     * Can be null when the source has no list, so check for null before iterating; the list keeps
     * the order it was given.
     */
    private List<String> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
