/*
 * Checks and requests the app's two runtime permission groups, coarse location and external
 * storage write. Each request goes out under a fixed request code, which the Activity uses to tell
 * the results apart.
 */
package com.fenvavo.run.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限：位置（蓝牙搜索，请求码 1）和存储（保存图片，请求码 2）。结果回到 Activity 的 onRequestPermissionsResult。
 */
public class PermissionUtils {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns false at the first permission not granted; an empty list returns true.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocationPermission(Activity activity) {
        return hasSelfPermissions(activity, LOCATION);
    }

    public static void requestLocationPermissions(Activity activity) {
        // Request code 1 identifies the location result in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, LOCATION, 1);
    }

    public static boolean hasStoragePermission(Activity activity) {
        return hasSelfPermissions(activity, STORAGE);
    }

    public static void requestStoragePermissions(Activity activity) {
        // Request code 2 identifies the storage result.
        ActivityCompat.requestPermissions(activity, STORAGE, 2);
    }
}
