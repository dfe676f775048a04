// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.XAxis.
package com.github.mikephil.charting.components;

/** The x labels, drawn below the chart. */
public class XAxis extends AxisBase {
    public boolean avoidFirstLastClipping;
    /** Labels left out between two drawn ones. */
    public int labelsToSkip;

    /** The stand-in chart draws the x axis at the bottom only. */
    public void setPosition(XAxisPosition position) {
    }

    public void setAvoidFirstLastClipping(boolean avoid) {
        this.avoidFirstLastClipping = avoid;
    }

    public void setLabelsToSkip(int count) {
        this.labelsToSkip = count;
    }

    public enum XAxisPosition {
        BOTTOM
    }
}
