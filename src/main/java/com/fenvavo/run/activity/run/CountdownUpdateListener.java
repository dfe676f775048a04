/*
 * Applies the animator's current value as both the X and Y scale of the countdown text, whichever
 * page owns it.
 */
package com.fenvavo.run.activity.run;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * 倒计时数字随动画值从 8 倍缩到原大小
 */
class CountdownUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final TextView countdownText;

    CountdownUpdateListener(OutRunningActivity activity) {
        countdownText = activity.countdownText;
    }

    CountdownUpdateListener(InRunningActivity activity) {
        countdownText = activity.countdownText;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values; any other type throws ClassCastException here.
        float scale = (Float) animation.getAnimatedValue();
        countdownText.setScaleX(scale);
        countdownText.setScaleY(scale);
    }
}
