/*
 * Pairs an option's icon resource id with its name for a preview option. Both are set by the
 * two-argument constructor or by the setters.
 */
package com.fenvavo.run.entity;

public class RunningPreviewOptional {

    private int optionalIconId;
    private String optionalName;


    /**
     * Leaves the icon id at 0 and the name null until the setters run.
     */
    public RunningPreviewOptional() {

    }

    public RunningPreviewOptional(int optionalIconId, String optionalName) {
        this.optionalIconId = optionalIconId;
        this.optionalName = optionalName;
    }

    public int getOptionalIconId() {
        return optionalIconId;
    }

    public String getOptionalName() {
        return optionalName;
    }

    public void setOptionalIconId(int optionalIconId) {
        this.optionalIconId = optionalIconId;
    }

    public void setOptionalName(String optionalName) {
        this.optionalName = optionalName;
    }
}
