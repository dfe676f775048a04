/*
 * Handles the camera choice of the avatar popup. It creates a target file in the public DCIM
 * folder, stores its path, and launches image capture with request code 1.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.fenvavo.run.AppContext;

import java.io.File;

/**
 * 头像弹窗的“拍照”：关闭弹窗，照片存到相册目录（路径同时记在 "tempFile"，页面被回收后还能找到），以请求码 1 打开相机
 */
class CameraClickListener implements View.OnClickListener {
    private final GroupCreateOrModifyActivity activity;

    CameraClickListener(GroupCreateOrModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Creates DCIM if it is absent, so the camera app can write the file there.
        dir.mkdirs();
        activity.tempImageFile = new File(dir, activity.createImageFileName());
        AppContext.set("tempFile", activity.tempImageFile.getAbsolutePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image to this file URI rather than
        // returning it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.tempImageFile));
        activity.startActivityForResult(intent, 1);
    }
}
