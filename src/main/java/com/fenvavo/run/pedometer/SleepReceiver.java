/*
 * Broadcast receiver that switches its PedometerService between sleepy and active according to the
 * intent action.
 */
package com.fenvavo.run.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 屏幕关闭时让计步器休眠，亮屏时恢复。
 */
public class SleepReceiver extends BroadcastReceiver {
    private final PedometerService service;

    public SleepReceiver(PedometerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two screen actions are handled, and any other action does nothing; Android
        // delivers these two only to receivers registered in code.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.setSleepy();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            service.setActive();
        }
    }
}
