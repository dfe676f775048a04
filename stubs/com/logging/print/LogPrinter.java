// Stand-in for the one-method logger com.logging.print.LogPrinter: hands on to android.util.Log.
package com.logging.print;

import android.util.Log;

public final class LogPrinter {
    private LogPrinter() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
