/*
 * After a successful slide unlock, it re-enables the voice icon, shows the lock button and control
 * panel, and hides the slider and the mask.
 */
package com.fenvavo.run.activity.run;

import android.view.View;

import com.fenvavo.run.view.LockScreenView;

/**
 * 解锁后恢复锁屏前的控件（与点击 btn_lock 相反）
 */
class SliderUnlockListener implements LockScreenView.UnlockListener {
    private final InRunningActivity activity;

    SliderUnlockListener(InRunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.voiceIcon.setEnabled(true);
        activity.lockButton.setVisibility(View.VISIBLE);
        activity.controlPanel.setVisibility(View.VISIBLE);
        activity.unlockSlider.setVisibility(View.GONE);
        activity.maskView.setVisibility(View.GONE);
    }
}
