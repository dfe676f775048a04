/*
 * Dialog button callback that ends the run, saves it and sends the record to the server.
 */
package com.fenvavo.run.map;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.network.ApiClient;

/**
 * 确认结束：停止跑步并保存记录，写入当天统计后上传，结果由 RecordListener 处理
 */
class UploadAction implements MaterialDialog.SingleButtonCallback {
    private final RunBaseActivity activity;

    UploadAction(RunBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // The run is stopped before the day record is saved and the upload is queued, so both use
        // the data as it stands after stopping.
        activity.stopRunService(true);
        activity.saveDayRecord();
        activity.showProgress(R.string.US_running_data_uploading);
        // enqueue returns immediately; the result arrives later on activity.eventListener.
        ApiClient.uploadRecord(activity.sportData).enqueue(activity.eventListener);
    }
}
