/*
 * Handles the gallery choice of the avatar popup: it closes the popup and starts the gallery
 * picker with request code 2, distinct from the camera's request code 1.
 */
package com.fenvavo.run.activity.discover;

import android.view.View;

import com.fenvavo.run.utils.IntentUtils;

/**
 * 头像弹窗的“从相册选择”：关闭弹窗，以请求码 2 打开图库
 */
class GalleryClickListener implements View.OnClickListener {
    private final GroupCreateOrModifyActivity activity;

    GalleryClickListener(GroupCreateOrModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        activity.startActivityForResult(IntentUtils.getGalleryIntent(), 2);
    }
}
