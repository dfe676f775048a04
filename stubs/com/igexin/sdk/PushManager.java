// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Keeps the push state (initialized, on/off, bound alias) on this device; no push server is
 * reached. sendPayload stands in for the push service's delivery of a pass-through message.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;
    private boolean pushOn;
    private String alias;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Initializing turns push on, as the SDK does on a first start. */
    public synchronized void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            pushOn = true;
        }
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    public synchronized void turnOnPush(Context context) {
        pushOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        pushOn = false;
    }

    /** Fails before initialize or for an empty alias. */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (!initialized || alias == null || alias.isEmpty()) return false;
        this.alias = alias;
        return true;
    }

    /** Unbinds only the alias currently bound. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias == null || !alias.equals(this.alias)) return false;
        this.alias = null;
        return true;
    }

    /**
     * Delivers a pass-through message as the push service does while push is on: a broadcast to the
     * app's receiver (action "com.igexin.sdk.action." + the manifest's PUSH_APPID) with the extras
     * action 10001 and payload. Returns whether it was delivered.
     */
    public synchronized boolean sendPayload(Context context, byte[] payload) throws PackageManager.NameNotFoundException {
        if (!pushOn) return false;
        String appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
        context.sendBroadcast(new Intent("com.igexin.sdk.action." + appId).setPackage(context.getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload));
        return true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** The bound alias, or null. */
    public synchronized String getAlias() {
        return alias;
    }
}
