// Stand-in for the InMethod library's hex helper (inmethod.commons.util.a).
package inmethod.commons.util;

public final class a {
    private a() {
    }

    /** Upper-case hex, two digits a byte: {0xE0, 0xFE} gives "E0FE". */
    public static String convertHexByteToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }
}
