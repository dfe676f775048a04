/*
 * Loops frame images on an ImageView by posting itself to a Handler: start() schedules the first
 * frame, each run() shows a frame and schedules the next, and stop() removes the pending callback.
 * The loop also stops once the Activity is finishing.
 */
package com.fenvavo.run.view;

import android.app.Activity;
import android.os.Handler;
import android.widget.ImageView;

/**
 * 逐帧动画：按 fps 循环把 frames 中的图片设到 ImageView 上。
 */
public class FrameAnimator implements Runnable {
    private final Activity activity;
    private final ImageView imageView;
    private final int[] frames;
    private final long frameMillis;
    /**
     * Handler() binds to the looper of the constructing thread, so construct this on the main
     * thread for the image updates.
     */
    private final Handler handler = new Handler();
    private int index;

    public FrameAnimator(Activity activity, ImageView imageView, int[] frames, int fps) {
        this.activity = activity;
        this.imageView = imageView;
        this.frames = frames;
        // Integer division: 24 fps gives 41 ms per frame; an fps of 0 throws ArithmeticException
        // here, and values above 1000 give 0 ms.
        this.frameMillis = 1000 / fps;
    }

    public void start() {
        // Pending callbacks are removed first, so calling start() twice never runs two loops at
        // double speed.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // A finishing Activity ends the loop by not scheduling the next frame.
        if (activity.isFinishing()) {
            return;
        }
        imageView.setImageResource(frames[index]);
        // The index wraps to 0 after the last frame, so the frames repeat until stop() is called.
        index = (index + 1) % frames.length;
        handler.postDelayed(this, frameMillis);
    }
}
