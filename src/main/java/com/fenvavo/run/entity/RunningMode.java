/*
 * Pairs a running mode's icon resource id with its display name, plus an int result that neither
 * constructor sets.
 */
package com.fenvavo.run.entity;

public class RunningMode {
    /**
     * 模式的图标id
     */
    private int modeIconDrawableId;
    /**
     * 模式的名字
     */
    private String modeName;

    /**
     * Starts at 0 and changes only through setResult.
     */
    private int result;

    public RunningMode() {

    }

    /**
     * Leaves result at 0; set it separately when it is needed.
     */
    public RunningMode(int modeIconDrawableId, String modeName) {
        this.modeIconDrawableId = modeIconDrawableId;
        this.modeName = modeName;
    }

    public int getModeIconDrawableId() {
        return modeIconDrawableId;
    }

    public String getModeName() {
        return modeName;
    }

    public int getResult() {
        return result;
    }

    public void setModeIconDrawableId(int modeIconDrawableId) {
        this.modeIconDrawableId = modeIconDrawableId;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
