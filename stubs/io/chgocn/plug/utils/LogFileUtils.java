package io.chgocn.plug.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import io.chgocn.plug.BaseApplication;

/**
 * Stands in for the app's base library (io.chgocn.plug): one log file a day under the app's
 * files, the latest of which the feedback screen zips and uploads.
 */
public class LogFileUtils {

    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

    /** The folder of the daily log files, or null before the application exists. */
    public static String getCurrentLogRootPath() {
        Context context = BaseApplication.context();
        return context == null ? null : new File(context.getFilesDir(), "log").getPath();
    }

    /** Where the zip of the log files is written for upload. */
    public static String getLogFileOutputPath() {
        return new File(BaseApplication.context().getCacheDir(), "log.zip").getPath();
    }

    /** The paths of the latest count daily files, newest first. */
    public static String[] getCurrentLogPaths(int count) {
        String[] names = new File(getCurrentLogRootPath()).list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        String[] paths = new String[Math.min(count, names.length)];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = new File(getCurrentLogRootPath(), names[names.length - 1 - i]).getPath();
        }
        return paths;
    }

    public static synchronized void append(int priority, String tag, String msg) {
        String root = getCurrentLogRootPath();
        if (root == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(root);
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + LEVELS[priority] + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("LogFileUtils", e);
        }
    }
}
