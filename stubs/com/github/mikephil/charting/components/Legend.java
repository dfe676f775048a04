// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend: the line's colour
// and label under the chart.
package com.github.mikephil.charting.components;

public class Legend {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
