/*
 * Broadcast receiver bound to one PedometerService that calls stopSelf on it for any intent it
 * receives. Which broadcasts trigger it depends on how it is registered.
 */
package com.fenvavo.run.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播即停止计步服务。
 */
public class ScreenReceiver extends BroadcastReceiver {
    private final PedometerService service;

    public ScreenReceiver(PedometerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.stopSelf();
    }
}
