package io.chgocn.plug.util;

import android.os.Build;

/**
 * Stands in for the app's base library (io.chgocn.plug): a one-line description of the device.
 */
public class DeviceInfo {

    public static String printSystemInfo() {
        return "manufacturer=" + Build.MANUFACTURER + ", brand=" + Build.BRAND + ", model=" + Build.MODEL
                + ", device=" + Build.DEVICE + ", android=" + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")";
    }
}
