/*
 * Treadmill upload callback that supplies the activity's dayStats to the shared success handling.
 * That field must be set before the response arrives.
 */
package com.fenvavo.run.activity.run;

import android.app.Activity;

import com.fenvavo.run.dao.DayStats;

/**
 * 跑步机记录上传的结果
 */
class UploadCallback extends RecordUploadCallback {
    private final InRunningActivity activity;

    UploadCallback(Activity host, InRunningActivity activity) {
        super(host, activity);
        this.activity = activity;
    }

    @Override
    protected DayStats getDayStats() {
        return activity.dayStats;
    }
}
