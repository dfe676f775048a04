package io.chgocn.plug.utils;

import io.chgocn.plug.util.ByteUtils;

/**
 * Stands in for the app's base library (io.chgocn.plug): reads a 16-bit treadmill field.
 */
public class BleDataUtils {

    /** The two bytes as an unsigned value, high byte first. */
    public static int getTreadMillBleIntegerData(byte high, byte low) {
        return ByteUtils.byteArr2Int(high, low);
    }
}
