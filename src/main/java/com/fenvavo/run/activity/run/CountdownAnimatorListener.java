/*
 * Treadmill variant that reuses the countdown behaviour and, at its end, only sets the activity's
 * started flag.
 */
package com.fenvavo.run.activity.run;

/**
 * 跑步机跑步前的倒计时，结束后标记已开始
 */
class CountdownAnimatorListener extends CountdownAnimationListener {

    CountdownAnimatorListener(final InRunningActivity activity) {
        super(activity.countdownText, activity.countdownLayout, () -> activity.started = true);
    }
}
