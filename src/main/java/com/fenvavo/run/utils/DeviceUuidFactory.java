/*
 * Produces one device UUID per installation. The first construction reads it from private
 * preferences or derives it from ANDROID_ID and stores it. The value is then held in a static
 * field, so later instances reuse it without touching storage.
 */
package com.fenvavo.run.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备唯一标识（用作"IMEI"）：首次由 ANDROID_ID 生成（无效时随机），保存后不再改变
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** 部分机型共用的无效 ANDROID_ID */
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c";

    /**
     * This field is static, so every instance returns the same UUID once any constructor has
     * filled it in.
     */
    private static UUID uuid;

    public DeviceUuidFactory(Context context) {
        // A class-level lock keeps concurrent first constructions from each creating and saving a
        // different UUID.
        synchronized (DeviceUuidFactory.class) {
            if (uuid == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                String id = prefs.getString(PREFS_DEVICE_ID, null);
                if (id != null) {
                    uuid = UUID.fromString(id);
                } else {
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // A missing or empty ANDROID_ID, or the known shared one, falls back to a
                    // random UUID; otherwise a name-based UUID gives the same value for the same
                    // ANDROID_ID.
                    uuid = androidId == null || androidId.isEmpty() || INVALID_ANDROID_ID.equals(androidId)
                            ? UUID.randomUUID()
                            : UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")));
                    // apply() writes asynchronously, while the static field already holds the
                    // value for this process.
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
