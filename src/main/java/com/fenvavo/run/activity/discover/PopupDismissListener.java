/*
 * Inherits onClick unchanged, so a background tap just dismisses the popup.
 */
package com.fenvavo.run.activity.discover;

/**
 * 点击头像弹窗的背景（按钮以外）：与“取消”一样关闭弹窗
 */
class PopupDismissListener extends CancelClickListener {

    PopupDismissListener(GroupCreateOrModifyActivity activity) {
        super(activity);
    }
}
