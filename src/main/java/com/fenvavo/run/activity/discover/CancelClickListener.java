/*
 * Closes the avatar popup held by GroupCreateOrModifyActivity. PopupDismissListener reuses this
 * same behaviour for taps outside the buttons.
 */
package com.fenvavo.run.activity.discover;

import android.view.View;

/**
 * 头像弹窗的“取消”：关闭弹窗
 */
class CancelClickListener implements View.OnClickListener {
    private final GroupCreateOrModifyActivity activity;

    CancelClickListener(GroupCreateOrModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
    }
}
