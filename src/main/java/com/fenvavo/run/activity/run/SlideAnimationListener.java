/*
 * Chains the slide animations. When a showing animation ends, the activity starts its hide
 * animation; when a hide animation ends, it resets the slide. Start and repeat events do nothing.
 */
package com.fenvavo.run.activity.run;

import android.view.animation.Animation;

/**
 * 放大动画结束后开始缩小，缩小结束后复位。
 */
class SlideAnimationListener implements Animation.AnimationListener {
    private final SlideActivity activity;
    private final boolean showing;

    SlideAnimationListener(SlideActivity activity, boolean showing) {
        this.activity = activity;
        this.showing = showing;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (showing) {
            activity.startHideAnimation();
        } else {
            activity.resetSlide();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
