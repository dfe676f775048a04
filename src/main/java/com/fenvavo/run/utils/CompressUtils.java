/*
 * Compresses a byte array in one call with a default-level Deflater, which gives zlib-wrapped
 * deflate output.
 */
package com.fenvavo.run.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class CompressUtils {

    /**
     * zlib (deflate) 压缩
     */
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        // finish() was called before this loop, so it drains compressed output in 1 KB chunks
        // until the deflater reports that it is done.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
