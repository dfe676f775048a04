/*
 * Turns a picked image Uri into a file path and decodes a file into a Bitmap no larger than
 * needed. getPath resolves the document-provider Uris it handles itself, rewrites media documents
 * to a media-store Uri, and hands everything else to FileUtils.getFilePath.
 */
package com.fenvavo.run.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片选择结果的路径解析与按尺寸解码
 */
public class ImageHelper {

    public static boolean isDocumentUri(Context context, Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }

    /**
     * 取图片的文件路径：外部存储文档 "primary:相对路径"，媒体文档 "image:id" 查媒体库，其余交给 FileUtils
     */
    public static String getPath(Context context, Uri uri) {
        if (isDocumentUri(context, uri)) {
            // A document id has the form type:value, split at the colon into the type and the path
            // or numeric id.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    // Only the primary volume is mapped, to the external storage root plus the
                    // relative path; other volumes fall through to FileUtils with the unchanged
                    // Uri.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && "image".equals(split[0])) {
                // An image id becomes a media-store content Uri, which FileUtils then queries for
                // its DATA path.
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
            }
        }
        return FileUtils.getInstance().getFilePath(context, uri);
    }

    /**
     * 按目标宽高取2的幂次采样率解码，避免大图占用过多内存
     */
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the image size into outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles while both halved sides still meet the request: with 4000x3000
        // and a request of 1000x750, 2 and then 4 pass, 8 fails, so the image is decoded at
        // 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
