package io.chgocn.plug.util;

import android.os.Build;

/**
 * Stands in for the app's base library (io.chgocn.plug): tells Huawei's EMUI apart.
 */
public class RomUtils {

    public static boolean isEmui() {
        return Build.DISPLAY.toUpperCase().contains("EMUI")
                || Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("HONOR");
    }
}
