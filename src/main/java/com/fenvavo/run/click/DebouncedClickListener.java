/*
 * Click listener that passes a click to onSingleClick only when more than 1000 ms have passed
 * since the last click it passed on. A dropped click does not restart that window.
 */
package com.fenvavo.run.click;

import android.view.View;

import java.util.Calendar;

/**
 * @describe 防抖动点击监听
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * Starting at zero lets the first click through.
     */
    private long lastClickTime = 0;

    protected abstract void onSingleClick(View view);

    @Override
    public void onClick(View v) {
        Calendar curCal = Calendar.getInstance();
        long currentTimeMillis = curCal.getTimeInMillis();
        long duration = currentTimeMillis - lastClickTime;
        if (duration > 1000) {
            lastClickTime = currentTimeMillis;
            onSingleClick(v);
        }
    }
}
