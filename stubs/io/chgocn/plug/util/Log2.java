package io.chgocn.plug.util;

import android.util.Log;

/**
 * Stands in for the app's base library (io.chgocn.plug): a second logging front end, written
 * like Logger.
 */
public class Log2 {

    public static void e(String tag, Object msg) {
        Logger.log(Log.ERROR, tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Logger.log(Log.INFO, tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.log(Log.DEBUG, tag, msg);
    }
}
