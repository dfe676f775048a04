/*
 * Dialog button callback that stops the run service and then finishes the activity.
 */
package com.fenvavo.run.map;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 距离不足 0.1 公里时确认结束：停止跑步、不保存记录，离开跑步页
 */
class SaveAction implements MaterialDialog.SingleButtonCallback {
    private final RunBaseActivity activity;

    SaveAction(RunBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // Passing false here is what separates this path from UploadAction, which passes true.
        activity.stopRunService(false);
        activity.finish();
    }
}
