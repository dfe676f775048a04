/*
 * After a successful slide unlock, restores the running screen's controls by changing five views
 * of RunBaseActivity.
 */
package com.fenvavo.run.map;

import android.view.View;

import com.fenvavo.run.view.LockScreenView;

/**
 * 解锁后收起滑块和灰色遮罩，恢复底部按钮（与点击 up_row 相反）
 */
class UnlockListener implements LockScreenView.UnlockListener {
    private final RunBaseActivity activity;

    UnlockListener(RunBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.arrowView.setVisibility(View.VISIBLE);
        // Makes the unlock layout respond to taps again.
        activity.unlockLayout.setEnabled(true);
        activity.bottomLayout.setVisibility(View.VISIBLE);
        // The slider and overlay are hidden after the bottom controls come back, which removes the
        // locked-state cover.
        activity.slider.setVisibility(View.GONE);
        activity.overlayView.setVisibility(View.GONE);
    }
}
