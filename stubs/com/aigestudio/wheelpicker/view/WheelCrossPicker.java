// Stand-in for the aigestudio WheelPicker's com.aigestudio.wheelpicker.view.WheelCrossPicker.
package com.aigestudio.wheelpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.aigestudio.wheelpicker.core.AbstractWheelDecor;
import com.aigestudio.wheelpicker.core.AbstractWheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the wheel's items one above another, the selected one in the middle in its own colour, and
 * the decor over them.
 */
public class WheelCrossPicker extends AbstractWheelPicker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = Color.GRAY;
    private int currentTextColor = Color.BLACK;
    private AbstractWheelDecor decor;
    /** The decor bands span the whole width instead of the padded content. */
    private boolean decorIgnorePadding;

    public WheelCrossPicker(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setWheelDecor(boolean ignorePadding, AbstractWheelDecor decor) {
        this.decorIgnorePadding = ignorePadding;
        this.decor = decor;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        invalidate();
    }

    /** Pixels. */
    public void setTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
    }

    /** Items are measured afresh on each layout; this asks for one. */
    public void clearCache() {
        requestLayout();
        invalidate();
    }

    /** The items 0 .. count-1, two digits ("05") for digitType 2, else plain ("5"). */
    protected void setNumbers(int count, int digitType) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < count; i++) numbers.add(String.format(digitType == 2 ? "%02d" : "%d", i));
        data = numbers;
        setItemIndex(itemIndex);
        requestLayout();
    }

    @Override
    protected float itemHeight() {
        return paint.getFontSpacing() + itemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : data) textWidth = Math.max(textWidth, paint.measureText(item));
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight() * itemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float baseline = centerY - (paint.ascent() + paint.descent()) / 2;
        // Rows are drawn flat and evenly spaced in this stub, while the library's curved pickers
        // draw them on a curve.
        for (int i = -itemCount / 2 - 1; i <= itemCount / 2 + 1; i++) {
            int index = itemIndex + i;
            if (index < 0 || index >= data.size()) continue;
            paint.setColor(i == 0 ? currentTextColor : textColor);
            canvas.drawText(data.get(index), centerX, baseline + i * itemHeight() + offset, paint);
        }
        if (decor != null) {
            int left = decorIgnorePadding ? 0 : getPaddingLeft();
            int right = decorIgnorePadding ? getWidth() : getWidth() - getPaddingRight();
            int half = Math.round(itemHeight() / 2);
            int top = decorIgnorePadding ? 0 : getPaddingTop();
            int bottom = decorIgnorePadding ? getHeight() : getHeight() - getPaddingBottom();
            paint.setColor(currentTextColor);
            decor.drawDecor(canvas, new Rect(left, top, right, Math.round(centerY) - half),
                    new Rect(left, Math.round(centerY) + half, right, bottom), paint);
        }
    }
}
