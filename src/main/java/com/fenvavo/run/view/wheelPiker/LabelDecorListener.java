/*
 * Draws a fixed label in the picker's label color and size, right-aligned to rectLast's right edge
 * and centered vertically between rectLast and rectNext.
 */
package com.fenvavo.run.view.wheelPiker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aigestudio.wheelpicker.core.AbstractWheelDecor;

/**
 * 在选中项右侧画单位文字（时、分、秒），颜色和字号取自 picker
 */
class LabelDecorListener extends AbstractWheelDecor {
    private final WheelTimeWithSecondPicker picker;
    private final String label;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    LabelDecorListener(WheelTimeWithSecondPicker picker, String label) {
        this.picker = picker;
        this.label = label;
    }

    @Override
    public void drawDecor(Canvas canvas, Rect rectLast, Rect rectNext, Paint paint) {
        labelPaint.setColor(picker.labelColor);
        labelPaint.setTextSize(picker.labelTextSize);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // Subtracting half of descent plus ascent centers the glyphs on the midpoint: with ascent
        // -30 and descent 8, the baseline sits 11 px below it.
        float baseline = (rectLast.bottom + rectNext.top) / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f;
        canvas.drawText(label, rectLast.right, baseline, labelPaint);
    }
}
