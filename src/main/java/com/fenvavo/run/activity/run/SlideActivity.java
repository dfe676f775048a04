/*
 * Plays a full-screen scale animation on a slide button. On creation it reads the display size and
 * derives a scale factor from the screen height in dp. It builds a grow animation to that factor
 * and a shrink-to-zero animation, and gives each a listener tagged show or hide. resetSlide and
 * scheduleMessage move state changes onto a handler, and startHideAnimation plays the shrink.
 */
package com.fenvavo.run.activity.run;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.fenvavo.run.R;

import io.chgocn.plug.activity.BaseActivity;

public class SlideActivity extends BaseActivity {

    public static String TAG = SlideActivity.class.getSimpleName();

    private Handler       handler;

    Animation resetAnimation;

    private Animation     showAnimation, hideAnimation;

    private float         scale;

    private Button        slideButton;

    int            visibility;

    TextView              titleText;

    DisplayMetrics        metrics;

    private static Activity currentActivity;

    public SlideActivity() {
        // The handler and metrics are made in the constructor so they exist before onCreate reads
        // the display.
        handler = new SlideHandler(this);
        metrics = new DisplayMetrics();
    }

    private void scheduleMessage(long delay) {
        Message message = handler.obtainMessage();
        // Only the what code is sent: sendEmptyMessageDelayed posts an empty message carrying it
        // after delay ms.
        message.what = 49390;
        handler.sendEmptyMessageDelayed(message.what, delay);
    }

    private void initAnimations() {
        // Grows from 1 to scale about the view's center over 500 ms. Fill-after keeps the view
        // enlarged when the animation ends.
        showAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(500);
        showAnimation.setInterpolator(new AccelerateInterpolator());

        // Shrinks from scale to 0 over 500 ms without fill-after, so the view returns to its
        // laid-out size once it finishes.
        hideAnimation = new ScaleAnimation(scale, 0.0f, scale, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new DecelerateInterpolator());

        resetAnimation = AnimationUtils.loadAnimation(this, R.anim.reset_alpha);
    }

    final void startHideAnimation() {
        slideButton.startAnimation(hideAnimation);
    }

    public static Activity getInstance() {
        return currentActivity;
    }


    final void resetSlide() {
        // Sets visibility to INVISIBLE first, then posts the message with zero delay, so the
        // handler sees the new value.
        visibility = View.INVISIBLE;
        scheduleMessage(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_slide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Gives the ratio of (screen height in dp minus 50) to 50. For example, 1920 px at density
        // 3 gives (1920 − 150) / 3 / 50 = 11.8.
        scale = (metrics.heightPixels - metrics.density * 50) / metrics.density / 50;

        initAnimations();

        showAnimation.setAnimationListener(new SlideAnimationListener(this, true));
        hideAnimation.setAnimationListener(new SlideAnimationListener(this, false));
    }
}
