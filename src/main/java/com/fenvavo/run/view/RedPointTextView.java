/*
 * Text view that can draw a red dot at the top right of its first line of text. The dot is hidden
 * until setRedPointVisibility gets View.VISIBLE, and any other value hides it.
 */
package com.fenvavo.run.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 文字右上角带小红点的 TextView，红点默认不显示，用 setRedPointVisibility 开关（未读提示）
 */
public class RedPointTextView extends TextView {

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int redPointVisibility = View.INVISIBLE;

    public RedPointTextView(Context context) {
        this(context, null);
    }

    public RedPointTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RedPointTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pointPaint.setColor(Color.RED);
    }

    public void setRedPointVisibility(int visibility) {
        // Redraws only when the value actually changes, so repeated calls with the same value do
        // nothing.
        if (redPointVisibility != visibility) {
            redPointVisibility = visibility;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redPointVisibility != View.VISIBLE) {
            return;
        }
        float radius = 4 * getResources().getDisplayMetrics().density;
        Layout layout = getLayout();
        // With no layout yet or no lines, the text counts as zero wide and the dot sits at the
        // left padding.
        float textRight = layout == null || layout.getLineCount() == 0 ? 0 : layout.getLineRight(0);
        // 紧贴第一行文字末尾，超出控件时靠右边
        float x = Math.min(getCompoundPaddingLeft() + textRight + radius, getWidth() - radius);
        float y = getExtendedPaddingTop() + radius;
        // Scroll offsets are added so the dot stays put in the view when the text scrolls.
        canvas.drawCircle(x + getScrollX(), y + getScrollY(), radius, pointPaint);
    }
}
