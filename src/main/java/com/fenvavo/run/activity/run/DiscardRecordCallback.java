/*
 * Dialog button handler that finishes the treadmill activity without saving. The three subclasses
 * in this package add nothing and share this behaviour.
 */
package com.fenvavo.run.activity.run;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 放弃这次跑步机记录：不保存，直接离开跑步页（onDestroy 停止跑步机服务）
 */
class DiscardRecordCallback implements MaterialDialog.SingleButtonCallback {
    private final InRunningActivity activity;

    DiscardRecordCallback(InRunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.finish();
    }
}
