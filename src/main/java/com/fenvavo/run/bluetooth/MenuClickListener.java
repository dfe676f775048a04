/*
 * Makes the refresh menu item start a new device search by calling refreshDevices. Returning true
 * marks the click as handled.
 */
package com.fenvavo.run.bluetooth;

import android.view.MenuItem;

/**
 * "刷新列表" 菜单：重新搜索设备
 */
class MenuClickListener implements MenuItem.OnMenuItemClickListener {
    private final BleDiscoverActivity activity;

    MenuClickListener(BleDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.refreshDevices();
        return true;
    }
}
