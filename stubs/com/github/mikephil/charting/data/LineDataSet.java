// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.LineDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** The entries of one line and how it is drawn. */
public class LineDataSet {
    public final List<Entry> entries;
    public final String label;
    public boolean drawCubic;
    public float cubicIntensity = 0.2f;
    public boolean drawFilled;
    public boolean drawCircles = true;
    public float lineWidth = 1f;
    public int circleColor = Color.rgb(140, 234, 255);
    public int color = Color.rgb(140, 234, 255);
    public int fillColor = Color.rgb(140, 234, 255);
    public int fillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setDrawCubic(boolean drawCubic) {
        this.drawCubic = drawCubic;
    }

    /** 0.05 to 1: how far the curve bulges between points. */
    public void setCubicIntensity(float intensity) {
        this.cubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    /** dp. */
    public void setLineWidth(float width) {
        // The width is stored as given, unlike the library, which clamps it to 0.2 to 10 dp and
        // converts it to pixels.
        this.lineWidth = width;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        this.fillAlpha = alpha;
    }
}
