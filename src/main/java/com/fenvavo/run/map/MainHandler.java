/*
 * Handler for the run activity that acts only on LockScreenView.MSG_UNLOCK and ignores every other
 * message. Built with the default constructor, it runs on the looper of the thread that creates
 * it.
 */
package com.fenvavo.run.map;

import android.os.Handler;
import android.os.Message;

import com.fenvavo.run.view.LockScreenView;

/**
 * 滑动解锁后让滑块回到起点
 */
class MainHandler extends Handler {
    private final RunBaseActivity activity;

    MainHandler(RunBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == LockScreenView.MSG_UNLOCK) {
            activity.slider.resetSliderView();
        }
    }
}
