/*
 * Drives the pre-run countdown text. On each repeat of the animation, the shown number is parsed
 * and decreased by one. When the animation ends, the countdown layer is hidden and a finish action
 * runs. The outdoor constructor's action starts the activity's service.
 */
package com.fenvavo.run.activity.run;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

/**
 * 跑步前倒计时：每重复一次数字减一，结束后隐藏倒计时层并开始跑步（室外页为启动跑步服务）
 */
class CountdownAnimationListener extends AnimatorListenerAdapter {
    private final TextView countdownText;
    private final View countdownLayer;
    private final Runnable onFinished;

    CountdownAnimationListener(final OutRunningActivity activity) {
        this(activity.countdownText, activity.countdownContainer, () -> activity.startService());
    }

    CountdownAnimationListener(TextView countdownText, View countdownLayer, Runnable onFinished) {
        this.countdownText = countdownText;
        this.countdownLayer = countdownLayer;
        this.onFinished = onFinished;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // The text must hold an integer, for example "3" becomes "2". Any other text throws
        // NumberFormatException.
        countdownText.setText(String.valueOf(Integer.parseInt(countdownText.getText().toString()) - 1));
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The layer is hidden before the action runs, so running begins with the layer already
        // gone.
        countdownLayer.setVisibility(View.GONE);
        onFinished.run();
    }
}
