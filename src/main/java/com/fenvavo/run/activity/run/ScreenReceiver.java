/*
 * Finishes the sport lock screen on any broadcast it receives. It does not check the intent's
 * action, so the filter it is registered with decides which broadcasts close the screen.
 */
package com.fenvavo.run.activity.run;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到 "finish_lock_screen_activity" 时关闭运动锁屏
 */
class ScreenReceiver extends BroadcastReceiver {
    private final SportLockScreenActivity activity;

    ScreenReceiver(SportLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
