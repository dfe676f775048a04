/*
 * Immutable pair of an int icon value and a title for one menu entry; both are set once in the
 * constructor and only read afterwards.
 */
package com.fenvavo.run.entity;

/**
 * 跑步页数据切换菜单的一项：图标和名称。
 */
public class ActionItem {
    private int icon;
    private String title;

    public ActionItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
