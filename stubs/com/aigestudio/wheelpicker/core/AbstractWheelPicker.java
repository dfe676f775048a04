// Stand-in for the aigestudio WheelPicker's com.aigestudio.wheelpicker.core.AbstractWheelPicker.
package com.aigestudio.wheelpicker.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel that keeps a list of items and the selected one, turned by dragging up or down, and
 * reports its scroll state and selection.
 */
public abstract class AbstractWheelPicker extends View {
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1, SCROLL_STATE_SCROLLING = 2;

    protected List<String> data = new ArrayList<>();
    protected int itemIndex;
    protected int itemCount = 7;
    protected int itemSpace = 16;
    /** Drag distance not yet turned into a step, pixels. */
    protected float offset;
    private float lastY;
    private OnWheelChangeListener listener;

    protected AbstractWheelPicker(Context context) {
        super(context);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    public void setItemIndex(int index) {
        itemIndex = Math.max(0, Math.min(data.size() - 1, index));
        invalidate();
    }

    /** Items shown at once (odd, so the selected one is in the middle). */
    public void setItemCount(int count) {
        itemCount = count;
        requestLayout();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
    }

    protected abstract float itemHeight();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                reportState(SCROLL_STATE_DRAGGING);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by an item's height brings the previous item to the middle.
                while (offset >= itemHeight() && itemIndex > 0) {
                    offset -= itemHeight();
                    itemIndex--;
                }
                while (offset <= -itemHeight() && itemIndex < data.size() - 1) {
                    offset += itemHeight();
                    itemIndex++;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reportState(SCROLL_STATE_SCROLLING);
                offset = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) listener.onWheelSelected(itemIndex, data.get(itemIndex));
                reportState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return true;
    }

    private void reportState(int state) {
        if (listener != null) listener.onWheelScrollStateChanged(state);
    }

    public interface OnWheelChangeListener {
        /** SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or SCROLL_STATE_SCROLLING. */
        void onWheelScrollStateChanged(int state);

        default void onWheelSelected(int index, String data) {
        }
    }
}
