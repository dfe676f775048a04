/*
 * Holds one cached page of the personal match list: page holds the page number, content holds the
 * stored text, and id is the row key.
 */
package com.fenvavo.run.dao;

/**
 * 个人赛事列表的一页缓存，content 为 RunnerMatch 的 JSON 数组
 */
public class PersonalMatch {

    private Long id;
    private Integer page;
    private String content;

    public PersonalMatch() {
    }

    public PersonalMatch(Long id, Integer page, String content) {
        this.id = id;
        this.page = page;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
