/*
 * Keeps the running Application in a static field that onCreate sets, so every static helper here
 * needs onCreate to have run first. The screen width, height and densities are read once, in
 * onCreate.
 */
package io.chgocn.plug;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

/**
 * Stands in for the app's base library (io.chgocn.plug): the Application base with static
 * preferences (objects kept as fastjson JSON), a second store that survives logout, toasts and
 * the screen metrics.
 */
public class BaseApplication extends Application {

    private static final String PREFS = "plug_preferences";
    private static final String PREFS_NO_CLEAR = "plug_preferences_no_clear";

    private static BaseApplication instance;

    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static float scaledDensity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
    }

    public static Context context() {
        return instance;
    }

    /** The preferences cleared on logout. */
    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences noClearPreferences() {
        return instance.getSharedPreferences(PREFS_NO_CLEAR, Context.MODE_PRIVATE);
    }

    /** Primitives and strings are kept as themselves, other objects as JSON text. */
    private static void put(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, JSON.toJSONString(value));
        }
        editor.apply();
    }

    /** A missing or empty value reads as the default. */
    private static <T> T read(SharedPreferences prefs, String key, Class<T> clazz, T defValue) {
        String json = prefs.getString(key, null);
        return TextUtils.isEmpty(json) ? defValue : JSON.parseObject(json, clazz);
    }

    public static void set(String key, Object value) {
        put(getPreferences(), key, value);
    }

    public static boolean get(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static int get(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static <T> T get(String key, Class<T> clazz, T defValue) {
        return read(getPreferences(), key, clazz, defValue);
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void setRefreshTime(String key, long time) {
        set(key, time);
    }

    public static void setNoClear(String key, Object value) {
        put(noClearPreferences(), key, value);
    }

    public static <T> T getNoClear(String key, Class<T> clazz, T defValue) {
        return read(noClearPreferences(), key, clazz, defValue);
    }

    public static void setNoClearString(String key, String value) {
        setNoClear(key, value);
    }

    public static String getNoClearString(String key, String defValue) {
        return noClearPreferences().getString(key, defValue);
    }

    public static void setNoClearBoolean(String key, boolean value) {
        setNoClear(key, value);
    }

    public static boolean getNoClearBoolean(String key, boolean defValue) {
        return noClearPreferences().getBoolean(key, defValue);
    }

    public static void setNoClearLong(String key, long value) {
        setNoClear(key, value);
    }

    public static long getNoClearLong(String key, long defValue) {
        return noClearPreferences().getLong(key, defValue);
    }

    /** Shown at once on the main thread, posted to it from any other. */
    private static void toast(final CharSequence text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(instance, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(instance, text, duration).show());
        }
    }

    public static void showToast(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    public static void showToast(int resId) {
        toast(instance.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showToastShort(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(int resId) {
        toast(instance.getString(resId), Toast.LENGTH_SHORT);
    }
}
