// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/** Keeps each platform's settings and one Platform object per name; nothing leaves the device. */
public final class ShareSDK {
    private static final HashMap<String, Platform> PLATFORMS = new HashMap<>();
    private static final HashMap<String, HashMap<String, Object>> DEV_INFO = new HashMap<>();

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context, String appKey) {
    }

    public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> info) {
        DEV_INFO.put(name, info);
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /** Drops the platform objects; signed-in accounts are kept, as the SDK keeps them on disk. */
    public static synchronized void stopSDK(Context context) {
        for (Platform platform : PLATFORMS.values()) {
            platform.setPlatformActionListener(null);
        }
    }

    static synchronized HashMap<String, Object> getDevInfo(String name) {
        return DEV_INFO.get(name);
    }
}
