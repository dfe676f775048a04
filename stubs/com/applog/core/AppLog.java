// Stand-in for the one-method logger com.applog.core.AppLog: hands on to android.util.Log.
package com.applog.core;

import android.util.Log;

public final class AppLog {
    private AppLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
