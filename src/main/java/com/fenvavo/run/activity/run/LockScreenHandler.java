/*
 * Finishes the lock screen activity when it gets LockScreenView's unlock message and ignores every
 * other message. It runs on the looper of the thread that created it.
 */
package com.fenvavo.run.activity.run;

import android.os.Handler;
import android.os.Message;

import com.fenvavo.run.view.LockScreenView;

/**
 * 滑动解锁后关闭锁屏界面
 */
class LockScreenHandler extends Handler {
    private final LockScreenActivity activity;

    LockScreenHandler(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == LockScreenView.MSG_UNLOCK) {
            activity.finish();
        }
    }
}
