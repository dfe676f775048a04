/*
 * Handles a tap on the running notification. If a lock-screen or running activity is on top, it
 * opens the running screen that matches the current run type; otherwise it opens the home screen.
 * createRunIntent reads that run type from the ServiceConnector held by AppContext.
 */
package com.fenvavo.run.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.LockScreenActivity;
import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.activity.run.OutRunning;
import com.fenvavo.run.activity.run.SensorRunning;
import com.fenvavo.run.map.BaseRunning;

import io.chgocn.plug.util.AppManager;

public class RunningNtfClickReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Intent mIntent = null;
    // The lock screen is finished first so that it does not stay above the reopened run screen.
    if (AppManager.getAppManager().currentActivity() instanceof LockScreenActivity) {
      AppManager.getAppManager().finishActivity(LockScreenActivity.class);
      mIntent = createRunIntent(context);
    } else if (AppManager.getAppManager().currentActivity() instanceof BaseRunning) {
      mIntent = createRunIntent(context);
    } else {
      // Any other top activity, including none at all, leads to the home screen.
      mIntent = HomeActivity.createIntent();
    }
    // NEW_TASK is required because startActivity is called on a receiver's Context, which is not
    // an Activity.
    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    context.startActivity(mIntent);
  }

  /**
   * The returned Intent has no flags; onReceive sets them for every branch.
   */
  private Intent createRunIntent(Context context) {
    Intent mIntent;
    // Run type codes match ServiceConnector: "2" opens InRunning and "6" opens SensorRunning.
    // Anything else, including the default "1" used while no connector is bound, opens OutRunning.
    String runType = AppContext.getInstance().getServiceConnector() != null ? AppContext.getInstance().getServiceConnector().getRunType() : "1";
    if ("2".equals(runType)) {
      mIntent = new Intent(context, InRunning.class);
    } else if ("6".equals(runType)) {
      mIntent = new Intent(context, SensorRunning.class);
    } else {
      mIntent = new Intent(context, OutRunning.class);
    }
    return mIntent;
  }
}
