/*
 * Decompresses gzip bytes fully in memory and returns them as UTF-8 text; bad gzip data surfaces
 * as the stream's IOException.
 */
package com.fenvavo.run.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class CryptUtils {

    /**
     * gzip 解压为 UTF-8 文本
     */
    public static String decryptGZIP(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        // read returns -1 only at the end of the decompressed data, and each chunk is copied
        // exactly as long as it was read.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
