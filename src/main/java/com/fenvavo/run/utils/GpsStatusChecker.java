/*
 * Tells a GpsStatusListener whether the GPS provider is enabled, both on demand and whenever the
 * system broadcasts that location providers have changed. The receiver is tied to the Activity's
 * register and unregister calls, and a flag makes both calls idempotent. close() unregisters and
 * drops the listener, after which reports stop.
 */
package com.fenvavo.run.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * 监听系统位置开关的变化，把 GPS 是否开启告诉 listener。
 */
public class GpsStatusChecker {
    private Activity activity;
    private GpsStatusListener listener;
    /**
     * Tracks registration so that a repeated registerReceiver does not register twice and
     * unregister is never called on a receiver that was not registered.
     */
    private boolean registered;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast does not say which provider changed, so the GPS state is queried
            // again.
            requestGpsStatus();
        }
    };

    public GpsStatusChecker(Activity activity, GpsStatusListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void registerReceiver() {
        if (!registered) {
            activity.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            registered = true;
        }
    }

    public void unRegisterReceiver() {
        if (registered) {
            activity.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * 立即报告一次当前状态
     */
    public void requestGpsStatus() {
        // A null listener, including after close(), turns this into a no-op.
        if (listener != null) {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            listener.onGpsStatusChanged(manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        }
    }

    public void close() {
        unRegisterReceiver();
        // The listener is cleared after unregistering, so a broadcast already in flight then finds
        // no listener.
        listener = null;
    }
}
