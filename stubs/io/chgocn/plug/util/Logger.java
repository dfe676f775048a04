package io.chgocn.plug.util;

import android.util.Log;

import io.chgocn.plug.utils.LogFileUtils;

/**
 * Stands in for the app's base library (io.chgocn.plug): logs to android.util.Log and appends
 * each line to the day's log file (LogFileUtils), which the feedback screen uploads.
 */
public class Logger {

    /** The message parts are joined; a call with the tag only logs it as the message. */
    public static void e(String tag, Object... msg) {
        if (msg.length == 0) {
            log(Log.ERROR, "Logger", tag);
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Object part : msg) {
            text.append(part);
        }
        log(Log.ERROR, tag, text.toString());
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
        LogFileUtils.append(priority, tag, msg);
    }
}
