/*
 * Adds two abstract queries, getRunningData and isRunning, for sport engines. It also replaces the
 * base screen handling with its own receiver, which behaves the same but records the state in
 * screenOffState. Because onCreate and onDestroy here do not call super, the base receiver is
 * never registered, and these lifecycle methods leave screenOff untouched.
 */
package com.fenvavo.run.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvavo.run.activity.LockScreenActivity;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.service.base.KeepLuckService;
import com.fenvavo.run.utils.KeepAliveUtils;

public abstract class BaseSportEngine extends BaseRunEngine {
    /**
     * This is set by screenStateReceiver while it is registered, meaning between onCreate and
     * onDestroy.
     */
    protected boolean screenOffState = false;
    /**
     * The actions match the base receiver's: the lock screen is shown on both events, and
     * KeepLuckService is started on screen off and stopped on screen on.
     */
    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                BaseSportEngine.this.screenOffState = true;
                Intent lockScreen = new Intent(context, LockScreenActivity.class);
                lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockScreen);
                context.startService(new Intent(context, KeepLuckService.class));
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                BaseSportEngine.this.screenOffState = false;
                Intent lockScreen = new Intent(context, LockScreenActivity.class);
                lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockScreen);
                context.stopService(new Intent(context, KeepLuckService.class));
            }
        }
    };

    public abstract SportData getRunningData();

    public abstract boolean isRunning();

    @Override
    public void init(Context context) {
    }

    /**
     * Does not call super, so only screenStateReceiver is registered. onDestroy must stay in step,
     * since unregistering a receiver that was never registered throws.
     */
    @Override
    public void onCreate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        this.context.registerReceiver(this.screenStateReceiver, intentFilter);
        KeepAliveUtils.keepAlive(this.context);
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate here. Calling it without that onCreate
        // throws.
        this.context.unregisterReceiver(this.screenStateReceiver);
        KeepAliveUtils.close(this.context);
    }
}
