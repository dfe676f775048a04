// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.AxisBase.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What both axes share (labels, axis line, grid lines). */
public abstract class AxisBase {
    public boolean enabled = true;
    public boolean drawAxisLine = true;
    public int textColor = Color.BLACK;
    public int axisLineColor = Color.GRAY;
    /** dp. */
    public float axisLineWidth = 1f;
    public int gridColor = Color.GRAY;
    /** dp. */
    public float gridLineWidth = 1f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    /**
     * The width is stored in dp as given, unlike the library, which converts it to pixels here.
     */
    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    /**
     * This is likewise kept in dp, where the library converts it to pixels.
     */
    public void setGridLineWidth(float width) {
        this.gridLineWidth = width;
    }
}
