/*
 * Answers two kinds of device question from the platform: whether a named process is running,
 * found by scanning the ActivityManager's running-process list, and which brand the device
 * reports, by comparing Build.BRAND in lower case against fixed brand names. Every brand check
 * returns false when Build.BRAND is null. None of the methods keep state, so they can be called in
 * any order.
 */
package com.fenvavo.run.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.Locale;

/**
 * Description: 判断设备型号或品牌
 */
public class DeviceBrandUtils
{
    /**
     * Returns true at the first running process whose name equals processName exactly, and false
     * if none matches; processName must not be null, since equals is called on it.
     */
    public static boolean isAPPALive(Context ctx, String processName)
    {
        boolean isAPPRunning = false;
        ActivityManager am = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appInfo : appProcessList)
        {
            if (processName.equals(appInfo.processName))
            {
                isAPPRunning = true;
                break;
            }
        }
        return isAPPRunning;
    }

    /**
     * @return 是否为 samsung 系统
     */
    public static boolean isSamSung()
    {
        // Lower-casing with Locale.ROOT lets "Samsung" and "SAMSUNG" both match, and keeps
        // locale-specific case rules, such as the Turkish dotted and dotless i, from changing the
        // result.
        return Build.BRAND == null ? false : "samsung".equals(Build.BRAND.toLowerCase(Locale.ROOT));
    }


    /**
     * @return 是否为 oppo 系统
     */
    public static boolean isOppo()
    {
        return Build.BRAND == null ? false : "oppo".equals(Build.BRAND.toLowerCase(Locale.ROOT));
    }


    /**
     * @return 是否为 huawei 系统
     */
    public static boolean isHuawei()
    {
        // Both the "huawei" and "honor" brand strings count as a match here.
        return Build.BRAND != null && ("huawei".equals(Build.BRAND.toLowerCase(Locale.ROOT))
                || "honor".equals(Build.BRAND.toLowerCase(Locale.ROOT)));
    }

    /**
     * @return 是否为 xiaomi 系统
     */
    public static boolean isXiaoMi()
    {
        return Build.BRAND == null ? false : "xiaomi".equals(Build.BRAND.toLowerCase(Locale.ROOT));
    }

    /**
     * @return 是否为 Meizu 系统
     */
    public static boolean isMeizu()
    {
        return Build.BRAND == null ? false : "meizu".equals(Build.BRAND.toLowerCase(Locale.ROOT));
    }

    /**
     * @return 是否为 Vivo 系统
     */
    public static boolean isVivo()
    {
        return Build.BRAND == null ? false : "vivo".equals(Build.BRAND.toLowerCase(Locale.ROOT));
    }


    /**
     * @return 是否为 HTC 系统
     */
    public static boolean isHtc()
    {
        return Build.BRAND == null ? false : "htc".contains(Build.BRAND.toLowerCase(Locale.ROOT));
    }


    /**
     * @return 是否为 sony 系统
     */
    public static boolean isSony()
    {
        return Build.BRAND == null ? false : "sony".contains(Build.BRAND.toLowerCase(Locale.ROOT));
    }

    /**
     * @return 是否为 moto 系统
     */
    public static boolean isMoto()
    {
        return Build.BRAND == null ? false : "moto".contains(Build.BRAND.toLowerCase(Locale.ROOT));
    }


}
