/*
 * A ring that fills while the user holds a finger on it and drains back when released. A touch
 * down resets progress and starts a Runnable on a Handler. Once the hold passes 200 ms, the
 * Runnable adds 5 every 50 ms and redraws; at maxProgress it calls the completion listener
 * instead. When the press ends or the finger leaves the view, the loop starts an animator that
 * shrinks progress to 0 over as long as the press lasted. A release within 200 ms is reported as a
 * click. onDraw turns progress into a sweep from 12 o'clock with small circles at both ends.
 */
package com.fenvavo.run.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * 按住加载进度
 */
public class CircleProgress extends View {

    private int maxProgress = 100;
    private int progress = 0;
    private long pressTime;
    /**
     * Starts at 2 s but is overwritten on each release with the measured press length, which then
     * sets how long the drain animation runs.
     */
    private long pressDuration = 2 * 1000;
    /**
     * Presses shorter than this count as clicks, and progress does not grow until a press has
     * lasted this long.
     */
    private long clickTimeout = 200;
    private int strokeWidth;
    private float centerY;
    private float centerX;
    private int radius;
    private Handler handler = new Handler();
    private LoadCompletedListener loadCompletedListener;
    private ProgressClickListener progressClickListener;
    private boolean pressed;
    private ObjectAnimator progressAnimator;

    /**
     * The Runnable reposts itself every 50 ms while pressed, so only one loop should run at a
     * time; onTouchEvent clears the handler before starting a new one.
     */
    private void animateProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progress < maxProgress) {
                    if (pressed) {
                        if (System.currentTimeMillis() - pressTime >= clickTimeout) {
                            // Progress only advances when a completion listener is set. With the
                            // defaults it reaches 100 after 20 ticks, about 1.15 s into the hold,
                            // and the following tick reports completion.
                            if (loadCompletedListener != null) {
                                // 按住时递增进度
                                progress += 5;
                                // Clamped to maxProgress.
                                setProgress(progress < maxProgress ? progress : maxProgress);
                            }
                        }
                        handler.postDelayed(this, 50);
                    } else {
                        // Captured so the animator scales from the value at release: as alpha
                        // falls from 1 to 0, a starting progress of 60 goes 60, 30, then 0.
                        final int startProgress = progress;
                        progressAnimator = ObjectAnimator.ofFloat(this, "cg", 1.f, 0.f).setDuration
                                (pressDuration);
                        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float alpha = (float) valueAnimator.getAnimatedValue();
                                setProgress((int) (alpha * startProgress));
                            }
                        });
                        progressAnimator.setInterpolator(new AccelerateInterpolator(1.f));
                        progressAnimator.start();
                    }
                } else {
                    // 加载完成
                    if (loadCompletedListener != null) {
                        // Reached once progress is at or beyond maxProgress. The Runnable is not
                        // reposted, so the loop ends here.
                        loadCompletedListener.onLoadCompleted(CircleProgress.this);
                    }
                }
            }
        });

    }

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    RectF arcRect = new RectF();
    Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Both sides use the smaller dimension, so the ring stays circular in a non-square view.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        // 画默认背景圆弧
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#e9e9e9"));
        strokeWidth = 10;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Insetting by half the stroke keeps the stroke inside the view: in a 200 px square the
        // arc box runs from 5 to 195.
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = width - strokeWidth / 2;
        arcRect.bottom = height - strokeWidth / 2;

        radius = width / 2;
        centerX = width / 2;
        centerY = width / 2;
        // The grey track is drawn 1 px wide, while the progress arc on top of it uses the full 10
        // px stroke.
        paint.setStrokeWidth(1);
        canvas.drawArc(arcRect, -90, 360, false, paint);
        // 画进度圆弧
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#cdcdcd"));
        // Float division keeps partial values: progress 25 of 100 gives a 90° sweep clockwise from
        // −90°, which is the top.
        float sweepAngle = (360.f) * ((float) progress / maxProgress);
        canvas.drawArc(arcRect, -90.f, sweepAngle, false, paint);

        if (progress != 100 && progress != 0) {
            // 画进度起点的小圆
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#cdcdcd"));
            // Cap at 12 o'clock, where the arc starts. The end cap uses angle = fraction × 360
            // measured clockwise from the top, x = cx + r·sin, y = cy − r·cos; for a 200 px square
            // r is arcRect.width() / 2 = 95.
            canvas.drawCircle(width / 2, strokeWidth / 2, strokeWidth / 2, paint);

            // 画跟随进度末端的小圆
            canvas.drawCircle(
                    (float) (centerX + (arcRect.width() / 2) * Math.sin(Math.toRadians((float) progress / maxProgress) * 360)),
                    (float) (centerY - (arcRect.width() / 2) * Math.cos(Math.toRadians((float) progress / maxProgress) * 360)),
                    strokeWidth / 2,
                    paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling the drain animator and clearing all pending callbacks means a new
                // press starts from 0 with a single update loop.
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                pressTime = System.currentTimeMillis();
                pressed = true;
                progress = 0;
                animateProgress();
                break;
            case MotionEvent.ACTION_UP:
                // The measured press length becomes the drain duration on the loop's next tick,
                // because pressed is cleared only after this assignment.
                pressDuration = System.currentTimeMillis() - pressTime;
                if (pressDuration <= clickTimeout) {
                    if (progressClickListener != null) {
                        // 回调点击事件
                        progressClickListener.onProgressClick(CircleProgress.this);
                    }
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving outside the view bounds ends the hold and starts the drain, as a release
                // does, but without the click check.
                if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event
                        .getY() > getHeight()) {
                    pressed = false;
                }
                break;
            default:
                // Other actions, such as a cancel, also end the hold.
                pressed = false;
        }
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setOnLoadCompletedListener(LoadCompletedListener completedListener) {
        this.loadCompletedListener = completedListener;
    }

    public void setOnProgressClickListener(ProgressClickListener clickListener) {
        this.progressClickListener = clickListener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Same body as setProgress. postInvalidate may be called from any thread, so both setters work
     * off the UI thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public interface LoadCompletedListener {
        void onLoadCompleted(View progressView);
    }

    public interface ProgressClickListener {
        void onProgressClick(View progressView);
    }
}
