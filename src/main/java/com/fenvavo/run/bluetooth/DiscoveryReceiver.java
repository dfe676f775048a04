/*
 * Handles discovery broadcasts by adding each newly reported device to the activity's shared
 * deviceList and then refreshing the list so the new row appears.
 */
package com.fenvavo.run.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvavo.run.entity.TreadmillBleDevice;

/**
 * 搜索到设备（ACTION_FOUND）时按地址去重加入列表
 */
class DiscoveryReceiver extends BroadcastReceiver {
    private final BleDiscoverActivity activity;

    DiscoveryReceiver(BleDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Linear scan by address: a device reported twice in one scan, or already listed from an
        // earlier scan, is dropped before the list or view is touched.
        for (TreadmillBleDevice known : activity.deviceList) {
            if (known.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        // Name and address are copied at discovery time; a new entry starts with whatever
        // connected state TreadmillBleDevice gives by default.
        activity.deviceList.add(new TreadmillBleDevice(device.getName(), device.getAddress()));
        activity.refreshList();
    }
}
