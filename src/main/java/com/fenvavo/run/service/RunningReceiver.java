/*
 * Wakes the service for the current running type whenever a broadcast reaches this receiver, and
 * logs the action when an intent is present.
 */
package com.fenvavo.run.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.utils.KeepAliveUtils;

/**
 * 跑步状态下被唤醒的广播接受者
 */
public class RunningReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      Log.e("RunningReceiver", "被唤醒" + intent.getAction());
    } else {
      Log.e("RunningReceiver", "被唤醒");
    }

    // The running type is read from AppContext at delivery time, so the wake-up targets whichever
    // run mode is active then.
    KeepAliveUtils.awake(context, AppContext.getInstance().getRunningType());
  }
}
