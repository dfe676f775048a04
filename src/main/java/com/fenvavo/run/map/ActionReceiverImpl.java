/*
 * Broadcast receiver that holds its RunBaseActivity and calls activity.startService() on every
 * broadcast it receives. It ignores the intent's action and extras, so the filter it is registered
 * with decides when it fires.
 */
package com.fenvavo.run.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到 "com.fenvavo.run.on_outdoor_start_run_message" 时开始室外跑步
 */
class ActionReceiverImpl extends BroadcastReceiver {
    private final RunBaseActivity activity;

    ActionReceiverImpl(RunBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.startService();
    }
}
