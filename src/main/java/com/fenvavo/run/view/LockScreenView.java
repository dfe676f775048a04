/*
 * A slide-to-unlock overlay drawn on the layout's own canvas. onSizeChanged places a rounded track
 * at the bottom, onDraw paints the track, its hint text and a knob shifted by knobOffset, and
 * onTouchEvent drags the knob along the track. Releasing it near the right end unlocks, which
 * calls the UnlockListener and then sends MSG_UNLOCK to the main Handler. Every release returns
 * the knob to the start.
 */
package com.fenvavo.run.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 跑步锁屏层：底部一条滑轨，把圆钮拖到最右端即解锁。解锁时先回调 UnlockListener，
 * 再向 setMainHandler 给的 Handler 发送 MSG_UNLOCK。
 */
public class LockScreenView extends RelativeLayout {

    /**
     * The message what-value sent to the main Handler when an unlock succeeds.
     */
    public static final int MSG_UNLOCK = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private Handler mainHandler;
    private UnlockListener unlockListener;
    /**
     * The knob's distance from its start position, ranging from 0 to maxOffset().
     */
    private float knobOffset;
    private boolean dragging;

    public LockScreenView(Context context) {
        this(context, null);
    }

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; this turns drawing on so the track and knob appear.
        setWillNotDraw(false);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMainHandler(Handler handler) {
        this.mainHandler = handler;
    }

    public void setOnUnLockListener(UnlockListener listener) {
        this.unlockListener = listener;
    }

    /**
     * 圆钮回到起点
     */
    public void resetSliderView() {
        knobOffset = 0;
        dragging = false;
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track is at most 64 dp high, or as high as the view when the view is smaller.
        float height = Math.min(h, dp(64));
        // At density 1 and h = 200, the track is 64 tall and 200 > 112, so there is a margin of 24
        // and the track spans y 112 to 176; smaller views get no margin.
        float margin = h > height + dp(48) ? dp(24) : 0;
        track.set(margin, h - height - margin, w - margin, h - margin);
    }

    /**
     * The knob's radius is half the track height, so it fills the track's end.
     */
    private float knobRadius() {
        return track.height() / 2;
    }

    /**
     * Travel stops where the knob's right edge meets the track's right end.
     */
    private float maxOffset() {
        return track.width() - 2 * knobRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = knobRadius();
        paint.setColor(Color.argb(90, 255, 255, 255));
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 0.6f);
        canvas.drawText("向右滑动解锁", track.centerX(), track.centerY() + r * 0.2f, paint);
        // The circle is drawn at 85% of the radius, which leaves a ring of the track visible
        // around it.
        canvas.drawCircle(track.left + r + knobOffset, track.centerY(), r * 0.85f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = knobRadius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the touch is inside the track and no further right than
                // the knob's right edge.
                dragging = track.contains(event.getX(), event.getY())
                        && event.getX() <= track.left + knobOffset + 2 * r;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The knob's centre follows the finger and is clamped between 0 and
                    // maxOffset().
                    knobOffset = Math.max(0, Math.min(maxOffset(), event.getX() - track.left - r));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The knob counts as released at the end when it is within half a radius of
                // maxOffset(); a cancel checks the same rule.
                boolean unlocked = dragging && knobOffset >= maxOffset() - r / 2;
                // The slider is reset before the callbacks run, so it is back at the start whether
                // or not the unlock succeeds.
                resetSliderView();
                if (unlocked) {
                    if (unlockListener != null) {
                        unlockListener.onSuccess();
                    }
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(MSG_UNLOCK);
                    }
                }
                break;
        }
        // Every event is consumed, so touches never reach views beneath the lock layer.
        return true;
    }

    public interface UnlockListener {
        void onSuccess();
    }
}
