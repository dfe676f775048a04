/*
 * A thread that waits 3 seconds and then has InRunningActivity send the treadmill start command,
 * tagged 6.
 */
package com.fenvavo.run.view;

import com.fenvavo.run.activity.run.InRunningActivity;
import com.fenvavo.run.bluetooth.ZhongYangProtocol;

/**
 * 等 3 秒倒计时结束后，请跑步机开始（命令码 6）。
 */
public class CountdownThread extends Thread {
    private final InRunningActivity activity;

    public CountdownThread(InRunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // An interrupt during the wait ends the thread without sending the command.
            return;
        }
        activity.handlerSendCommand(new ZhongYangProtocol().start(), 6);
    }
}
