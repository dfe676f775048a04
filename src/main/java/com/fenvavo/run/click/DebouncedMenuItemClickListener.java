package com.fenvavo.run.click;

import android.view.MenuItem;

import java.util.Calendar;

/**
 * @describe 菜单onNoDoubleClick点击监听
 */
public abstract class DebouncedMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    private long lastClickTime = 0;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Calendar curCal = Calendar.getInstance();
        long currentTimeMillis = curCal.getTimeInMillis();
        long duration = currentTimeMillis - lastClickTime;
        // Same 1000 ms window as DebouncedClickListener; a suppressed click leaves lastClickTime
        // unchanged.
        if (duration > 1000) {
            lastClickTime = currentTimeMillis;
            return onNoDoubleClick(item);
        }
        // The result of onNoDoubleClick is returned when it runs; a suppressed click is reported as handled.
        return true;
    }

    protected abstract boolean onNoDoubleClick(MenuItem item);
}
