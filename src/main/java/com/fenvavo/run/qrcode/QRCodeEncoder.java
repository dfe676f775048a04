/*
 * Renders text as a black-and-white QR bitmap of the requested size, optionally with a logo pasted
 * in the centre. zxing's QRCodeWriter produces a BitMatrix, each cell becomes one black or white
 * pixel, and the logo is drawn over the middle fifth.
 */
package com.fenvavo.run.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片（zxing）
 */
public class QRCodeEncoder {

    /**
     * @param content 二维码内容（UTF-8）
     * @param logo    画在中央的标识，可为 null；有标识时用最高纠错等级，遮住中央仍可识别
     * @return 黑白二维码，内容无法编码时返回 null
     */
    public static Bitmap createImage(String content, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Leaves a quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // Reads exactly width × height cells from the matrix, row by row, into a row-major pixel
        // array.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // 标识占二维码宽高的五分之一
            int logoWidth = width / 5;
            int logoHeight = height / 5;
            // Centred box; for a 500 × 500 image the logo box is 100 × 100, from (200, 200) to
            // (300, 300).
            Rect dst = new Rect((width - logoWidth) / 2, (height - logoHeight) / 2,
                    (width + logoWidth) / 2, (height + logoHeight) / 2);
            // A null source rect scales the whole logo into dst.
            new Canvas(bitmap).drawBitmap(logo, null, dst, null);
        }
        return bitmap;
    }
}
