// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis.
package com.github.mikephil.charting.components;

/** The value labels and horizontal grid lines, outside the chart on its side. */
public class YAxis extends AxisBase {
    public int labelCount = 6;
    public boolean startAtZero = true;
    /** Room above the largest value, percent of the range. */
    public float spaceTop = 10;

    /** The stand-in always spreads labelCount labels evenly over the range, forced or not. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, count);
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /** The stand-in chart draws the labels outside the chart only. */
    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }
}
