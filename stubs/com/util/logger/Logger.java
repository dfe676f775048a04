// Stand-in for the one-method logger com.util.logger.Logger: hands on to android.util.Log.
package com.util.logger;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    /** The arguments are appended to the message, each after a space. */
    public static void e(String message, Object... args) {
        StringBuilder text = new StringBuilder(message);
        for (Object arg : args) {
            text.append(' ').append(arg);
        }
        Log.e(TAG, text.toString());
    }
}
