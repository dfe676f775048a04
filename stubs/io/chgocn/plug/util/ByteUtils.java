package io.chgocn.plug.util;

/**
 * Stands in for the app's base library (io.chgocn.plug): byte and hex helpers for the treadmill
 * frames.
 */
public class ByteUtils {

    /** The first len bytes as upper-case hex pairs, e.g. {0x02, 0x51} gives "0251". */
    public static String byte2HexStr(byte[] bytes, int len) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < len; i++) {
            hex.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return hex.toString();
    }

    /** Hex pairs back to unsigned byte values, e.g. "02F8" gives {2, 248}. */
    public static int[] hexStr2Ints(String hex) {
        int[] ints = new int[hex.length() / 2];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ints;
    }

    /** Unsigned big-endian value of the bytes, first byte highest: (0x01, 0x02) gives 258. */
    public static int byteArr2Int(byte... bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
