/*
 * Resets the lock screen's lastClickTime to 0, so the next click counts as a first click.
 */
package com.fenvavo.run.activity.run;

/**
 * 单击等待时间已过：清掉首次点击时间，下一次点击重新计算
 */
class SingleClickRunnable implements Runnable {
    private final SportLockScreenActivity activity;

    SingleClickRunnable(SportLockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.lastClickTime = 0;
    }
}
