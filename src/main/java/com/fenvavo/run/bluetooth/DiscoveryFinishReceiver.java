/*
 * Keeps the activity only to call refreshList. The intent is never read, so every broadcast this
 * receiver is registered for causes the same refresh.
 */
package com.fenvavo.run.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 搜索结束（ACTION_DISCOVERY_FINISHED）时刷新列表，分组标题的转圈随之隐藏
 */
class DiscoveryFinishReceiver extends BroadcastReceiver {
    private final BleDiscoverActivity activity;

    DiscoveryFinishReceiver(BleDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshList();
    }
}
