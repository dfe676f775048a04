/*
 * Lets the user pick an image from the gallery and decodes a barcode from it with zxing, returning
 * the text to the caller. A click starts the gallery pick, onActivityResult receives the chosen
 * image, and decode reads it through the content resolver into a pixel array for
 * MultiFormatReader. On success the activity sets RESULT_OK and finishes; on failure it shows a
 * toast and stays open for another try.
 */
package com.fenvavo.run.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.utils.IntentUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import io.chgocn.plug.activity.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：由调用方 startActivityForResult 打开，识别出二维码后以 RESULT_OK 返回，
 * 内容放在 extra "result_string"。没有相机取景，从相册选一张二维码图片用 zxing 识别。
 */
public class CaptureActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult so that only the gallery pick is handled here.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        findViewById(R.id.capture_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(IntentUtils.getGalleryIntent(), REQUEST_PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result returns quietly, leaving the activity open and
        // showing no toast.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = decode(data.getData());
        if (text == null) {
            AppContext.showToast("未识别到二维码");
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result_string", text));
            finish();
        }
    }

    /**
     * 识别图片中的二维码，读不到图片或没有二维码时返回 null
     */
    private String decode(Uri uri) {
        Bitmap bitmap;
        // try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // BitmapFactory returns null when the data is not a decodable image, and this is reported
        // the same way as a missing code.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The whole image is copied as ARGB ints, so memory grows with width × height; a 1000 ×
        // 1000 image needs a million ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER trades speed for a more thorough search. No format hint is given, so any
        // format MultiFormatReader supports may be returned, not only QR.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            // ReaderException covers not-found, checksum and format failures, and each of them
            // maps to null.
            return null;
        }
    }
}
