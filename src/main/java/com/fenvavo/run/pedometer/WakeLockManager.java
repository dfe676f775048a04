/*
 * Holds one partial CPU wake lock per manager, and getInstance returns a lazily created shared
 * manager named "Default". acquireWakeLock creates and acquires the lock only when none is held
 * and WAKE_LOCK permission is granted; releaseWakeLock releases and forgets it, so repeated
 * acquires do not stack.
 */
package com.fenvavo.run.pedometer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.fenvavo.run.AppContext;

import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

public class WakeLockManager {
    private static final String TAG = WakeLockManager.class.getSimpleName();
    /**
     * Counts constructions, including direct ones through the public constructor, which bypass the
     * shared instance.
     */
    private static int instanceCount = 0;
    private static WakeLockManager instance = null;

    private String wakeLockName = null;
    private PowerManager.WakeLock wakeLock;

    public WakeLockManager(String _name) {
        instanceCount++;
        wakeLockName = _name;
    }


    private boolean hasWakeLockPermission() {
        return PackageManager.PERMISSION_GRANTED == AppContext.getAppContext().checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK);
    }



    public static synchronized WakeLockManager getInstance() {
        if (instance == null)
            instance = new WakeLockManager("Default");
        return instance;
    }





    public synchronized void acquireWakeLock(Context context) {
        if ((this.wakeLock == null) && hasWakeLockPermission()) {
            // A partial wake lock keeps the CPU running while the screen may be off.
            this.wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.wakeLockName);
            this.wakeLock.acquire();
            Log2.e(TAG, "cpu work");
        }
    }

    /**
     * Reports whether this manager holds a lock object, based on the field rather than the state
     * of the PowerManager lock itself.
     */
    public boolean isHeld() {
        return wakeLock != null;
    }


    public synchronized void releaseWakeLock() {
        Logger.e(TAG, "releaseWakeLock()");
        if ((this.wakeLock != null) && hasWakeLockPermission()) {
            this.wakeLock.release();
            this.wakeLock = null;
            Log2.e(TAG, "cpu not work");
        }
    }
}
