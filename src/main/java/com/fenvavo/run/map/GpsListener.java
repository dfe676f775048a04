/*
 * Reacts to GPS status changes by updating the activity's hint view.
 */
package com.fenvavo.run.map;

import android.view.View;

import com.fenvavo.run.R;
import com.fenvavo.run.utils.GpsStatusListener;

/**
 * GPS 关闭时在提示栏显示开启 GPS 的提示
 */
class GpsListener implements GpsStatusListener {
    private final RunBaseActivity activity;

    GpsListener(RunBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGpsStatusChanged(boolean enabled) {
        // The text is set on every change, before visibility, so the hint shows the GPS message
        // even if the view held other text before.
        activity.hintView.setText(R.string.tip_gps_unopen);
        activity.hintView.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }
}
