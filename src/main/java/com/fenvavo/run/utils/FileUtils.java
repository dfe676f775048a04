/*
 * Lazily created singleton with helpers for image files: making files in a fixed folder on
 * external storage, naming photos by timestamp, and turning a Uri into a file path.
 */
package com.fenvavo.run.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用图片文件（拍照、裁剪）存放在外部存储的 Ks 目录下
 */
public class FileUtils {

    private static FileUtils instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * 在图片目录下建立（或取得已有的）文件；失败时返回null
     */
    public File createFile(String fileName) {
        // The folder sits directly under the external storage root, so writing there depends on
        // storage permission.
        File dir = new File(Environment.getExternalStorageDirectory(), "Ks");
        File file = new File(dir, fileName);
        try {
            // Short-circuiting makes the folder first, then the file; an existing file is returned
            // as it is, and any failure at either step returns null.
            if ((dir.isDirectory() || dir.mkdirs()) && (file.exists() || file.createNewFile())) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPhotoFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * file:// 直接取路径，content:// 从媒体库查询文件路径
     */
    public String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = null;
            // A content Uri is resolved by reading the DATA column from the media provider; null
            // comes back when the cursor is null or has no rows.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            return path;
        }
        // Any other scheme, such as file, uses the Uri's path part directly.
        return uri.getPath();
    }
}
