/*
 * Handles a tap on a push notification by bringing the user back into the app. It opens
 * HomeActivity when nothing is alive, and otherwise reopens the class of the top activity.
 */
package com.fenvavo.run.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.activity.HomeActivity;

import io.chgocn.plug.util.AppManager;

/**
 * @类描述：个推通知点击
 */
public class NotificationClickReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    Intent mIntent = null;
    // Only when both the activity counter and the activity stack are empty is the app treated as
    // not running.
    if (AppContext.getInstance().activityCounter == 0 && AppManager.getAppManager().isActivityStackEmpty()) {
      mIntent = HomeActivity.createIntent(context, true);
      // NEW_TASK is required because a receiver's Context is not an Activity.
      mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    } else {
      mIntent = new Intent(context, AppManager.getAppManager().currentActivity().getClass());
      mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
    context.startActivity(mIntent);
  }
}
