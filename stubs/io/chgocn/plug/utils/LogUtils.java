package io.chgocn.plug.utils;

import io.chgocn.plug.util.Logger;

/**
 * Stands in for the app's base library (io.chgocn.plug): error logging, written like Logger.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
