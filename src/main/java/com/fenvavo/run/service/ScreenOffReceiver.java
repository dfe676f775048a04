/*
 * Opens LockScreenService's lock-screen intent each time a broadcast arrives.
 */
package com.fenvavo.run.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 屏幕关闭时打开锁屏界面
 */
public class ScreenOffReceiver extends BroadcastReceiver {
    private final LockScreenService service;

    public ScreenOffReceiver(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is not checked, so the filter this receiver is registered with decides when
        // it fires.
        service.startActivity(service.lockScreenIntent);
    }
}
