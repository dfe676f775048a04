/*
 * Wraps another drawable and passes bounds, drawing, intrinsic size, alpha, color filter and
 * opacity on to it, so it looks like the wrapped drawable but is a separate object.
 */
package com.fenvavo.run.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 列表圆点：包装一个圆点图，画在自己的 bounds 里，可供多行文字共用作 compound drawable
 */
public class PointDrawable extends Drawable {

    private final Drawable point;

    public PointDrawable(Drawable point) {
        this.point = point;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The wrapped drawable gets its bounds only through this call, so setBounds must be called
        // on the wrapper before draw, or the inner drawable draws at whatever bounds it already
        // had.
        point.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        point.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return point.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return point.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        point.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        point.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return point.getOpacity();
    }
}
