/*
 * Shows LockScreenActivity over the keyguard path: in onCreate it registers a receiver for the
 * screen-off broadcast and builds the launch intent. START_STICKY asks the system to recreate the
 * service after it is killed, and onDestroy starts the service again itself, so it keeps running.
 */
package com.fenvavo.run.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fenvavo.run.activity.run.LockScreenActivity;

public class LockScreenService extends Service {
    KeyguardManager keyguardManager = null;
    KeyguardManager.KeyguardLock keyguardLock = null;
    Intent lockScreenIntent;

    private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

    /**
     * Returns null, so the service cannot be bound; it is used only as a started service.
     */
    public IBinder onBind(Intent intent) {

        return null;
    }

    public void onCreate() {
        super.onCreate();
        lockScreenIntent = new Intent(this, LockScreenActivity.class);
        // NEW_TASK is required to start an activity from a service context.
        lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(this.screenOffReceiver, localIntentFilter);
    }

    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver in onCreate.
        unregisterReceiver(this.screenOffReceiver);
        Intent localIntent = new Intent(this, LockScreenService.class);
        // Restarts itself right after destruction.
        startService(localIntent);
    }

    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        return START_STICKY;
    }
}
