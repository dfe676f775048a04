/*
 * Dialog button handler that calls InRunningActivity.upload. The subclass for the no-connection
 * case inherits it unchanged.
 */
package com.fenvavo.run.activity.run;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 点击停止键后确认上传：保存并上传 InRunningActivity.sportData
 */
class UploadRecordWithBtnCallback implements MaterialDialog.SingleButtonCallback {
    private final InRunningActivity activity;

    UploadRecordWithBtnCallback(InRunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.upload();
    }
}
