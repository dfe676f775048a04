/*
 * Sends an explicit broadcast to RunningNtfClickReceiver from the lock screen activity, the same
 * path that a tap on the running notification takes.
 */
package com.fenvavo.run.activity.run;

import android.content.Intent;

import com.fenvavo.run.service.RunningNtfClickReceiver;

/**
 * 双击解锁：回到正在进行的跑步界面（与点击跑步通知相同）
 */
class DoubleClickRunnable implements Runnable {
    private final SportLockScreenActivity activity;

    DoubleClickRunnable(SportLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sendBroadcast(new Intent(activity, RunningNtfClickReceiver.class));
    }
}
