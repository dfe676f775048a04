// Stand-in for the one-method debug logger com.debug.log.DebugLog: hands on to android.util.Log.
package com.debug.log;

import android.util.Log;

public final class DebugLog {
    private static final String TAG = "DebugLog";
    private static boolean debug = true;

    private DebugLog() {
    }

    /** false silences the logger. */
    public static void init(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(Object message) {
        if (debug) Log.i(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        if (debug) Log.d(tag, message);
    }
}
