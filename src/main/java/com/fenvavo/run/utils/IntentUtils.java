/*
 * Builds the Intent that picks one image from the media store's external images.
 */
package com.fenvavo.run.utils;

import android.content.Intent;
import android.provider.MediaStore;

public class IntentUtils {

    /**
     * 从图库选择一张图片
     */
    public static Intent getGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
}
