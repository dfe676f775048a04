package com.fenvavo.run.activity.run;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * 室外跑步倒计时：每重复一次数字减一，结束后隐藏倒计时并开始跑步
 */
class CountdownAnimationListener extends AnimatorListenerAdapter {
    private final OutRunningActivity activity;

    CountdownAnimationListener(OutRunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        activity.countdownText.setText(String.valueOf(Integer.parseInt(activity.countdownText.getText().toString()) - 1));
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.countdownContainer.setVisibility(View.GONE);
        activity.startService();
    }
}
