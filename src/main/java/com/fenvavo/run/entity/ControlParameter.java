/*
 * Mutable bean for one treadmill adjustment preset, where type decides whether value is read as
 * incline or speed.
 */
package com.fenvavo.run.entity;

/**
 * 跑步机调节预设：type "1" 为坡度，"2" 为速度；value 为显示文字，colorResInt 为圆环的背景图。
 */
public class ControlParameter {
    /**
     * Held as text, so the type is compared as the strings "1" or "2", not as an int.
     */
    private String type;
    private int colorResInt;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getColorResInt() {
        return colorResInt;
    }

    public void setColorResInt(int colorResInt) {
        this.colorResInt = colorResInt;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
