/*
 * Base for a custom view whose subclasses draw a frame, advance their state and recycle their
 * elements through four abstract hooks. The visible display frame size is captured at
 * construction. The first onDraw starts a DrawThread bound to this view.
 */
package com.fenvavo.run.view.rain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseView extends View {
    protected DrawThread thread;
    protected int viewWidth;
    protected int viewHeight;

    public BaseView(Context context) {
        super(context);
        initViewSize();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewSize();
    }

    /**
     * Both constructors call this, so a subclass override runs before that subclass's own
     * constructor body.
     */
    protected void initViewSize() {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        viewWidth = rect.width();
        viewHeight = rect.height();
    }

    protected abstract void drawContent(Canvas canvas);

    protected abstract void updateState();

    protected abstract boolean recycleDrops();

    protected abstract void onStop();

    protected int getFrameDelay() {
        return 30;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
        // The null check makes sure only the first draw starts the thread.
        if (thread == null) {
            thread = new DrawThread(this);
            thread.start();
        }
    }

    RollEndListener rollEndListener;

    public void setOnRollEndListener(RollEndListener rollEndListener) {
        this.rollEndListener = rollEndListener;
    }
}
