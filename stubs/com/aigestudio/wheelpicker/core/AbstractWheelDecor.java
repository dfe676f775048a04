// Stand-in for the aigestudio WheelPicker's com.aigestudio.wheelpicker.core.AbstractWheelDecor.
package com.aigestudio.wheelpicker.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Draws over a wheel, e.g. a label beside the selected item. */
public abstract class AbstractWheelDecor {
    /**
     * rectLast is the band above the selected item and rectNext the band below it; the selected
     * item lies between them. paint is the wheel's text paint.
     */
    public abstract void drawDecor(Canvas canvas, Rect rectLast, Rect rectNext, Paint paint);
}
