// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager).
package com.igexin.sdk;

import android.content.Context;

/**
 * Keeps the push state (initialized, on/off, bound alias) on this device; no push server is
 * reached.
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

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** The bound alias, or null. */
    public synchronized String getAlias() {
        return alias;
    }
}
