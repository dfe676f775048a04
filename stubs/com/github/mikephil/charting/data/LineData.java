// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.LineData: x labels and a line.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
    public final List<String> xVals;
    public final LineDataSet dataSet;
    public boolean drawValues = true;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }
}
