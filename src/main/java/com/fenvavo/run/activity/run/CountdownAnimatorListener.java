package com.fenvavo.run.activity.run;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * 跑步机跑步倒计时：每重复一次数字减一，结束后隐藏倒计时并标记已开始
 */
class CountdownAnimatorListener extends AnimatorListenerAdapter {
    private final InRunningActivity activity;

    CountdownAnimatorListener(InRunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        activity.countdownText.setText(String.valueOf(Integer.parseInt(activity.countdownText.getText().toString()) - 1));
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.countdownLayout.setVisibility(View.GONE);
        activity.started = true;
    }
}
