// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend.
package com.github.mikephil.charting.components;

/** The line's colour and label under the chart. */
public class Legend {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
