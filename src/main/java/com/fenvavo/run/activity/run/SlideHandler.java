/*
 * On message 49390, it applies the activity's current visibility value to the title and starts the
 * reset animation. Other messages are ignored. titleText and resetAnimation must be set before the
 * message arrives.
 */
package com.fenvavo.run.activity.run;

import android.os.Handler;
import android.os.Message;

/**
 * 滑块缩放结束后（消息 49390）把标题设为 SlideActivity.visibility，并播放复位动画。
 */
class SlideHandler extends Handler {
    private final SlideActivity activity;

    SlideHandler(SlideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 49390) {
            activity.titleText.setVisibility(activity.visibility);
            activity.titleText.startAnimation(activity.resetAnimation);
        }
    }
}
