/*
 * Gives RecordUploadCallback the activity's dayStats, so upload result handling works on the same
 * daily statistics the activity holds.
 */
package com.fenvavo.run.map;

import android.app.Activity;

import com.fenvavo.run.activity.run.RecordUploadCallback;
import com.fenvavo.run.dao.DayStats;

/**
 * 室外记录上传的结果
 */
class RecordListener extends RecordUploadCallback {
    private final RunBaseActivity activity;

    RecordListener(Activity host, RunBaseActivity activity) {
        // Both host and activity go to the superclass; activity is also kept here so that dayStats
        // can be read.
        super(host, activity);
        this.activity = activity;
    }

    @Override
    protected DayStats getDayStats() {
        return activity.dayStats;
    }
}
