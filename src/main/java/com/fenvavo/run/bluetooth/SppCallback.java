/*
 * Receives ConnectThread's result on the handler's thread. Only what == 1 counts as success; every
 * other value shows the failure toast. On success the handler updates the activity state that
 * other parts of the screen read.
 */
package com.fenvavo.run.bluetooth;

import android.os.Handler;
import android.os.Message;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.entity.TreadmillBleDevice;

/**
 * ConnectThread 的连接结果（主线程）：成功时建立解析器，把列表中的该设备标为已连接并记下（"device"）。
 */
class SppCallback extends Handler {
    private final BleDiscoverActivity activity;

    SppCallback(BleDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            TreadmillBleDevice device = (TreadmillBleDevice) msg.obj;
            // ConnectThread sends a newly built object, so the entry in deviceList with the same
            // address replaces it; marking that entry is what makes the adapter show it as
            // connected. If no address matches, the new object itself is marked and stored.
            for (TreadmillBleDevice listed : activity.deviceList) {
                if (listed.getAddress().equals(device.getAddress())) {
                    device = listed;
                }
            }
            device.setConnected(true);
            // A new parser is created on each successful connection, replacing the one the
            // activity held before.
            activity.dataParser = new TreadmillDataParser(activity);
            activity.address = device.getAddress();
            activity.connectedDevice = device;
            AppContext.set("device", device);
            activity.refreshList();
        } else {
            AppContext.showToast(R.string.connect_device_failed);
        }
    }
}
