/*
 * Binds each TreadmillBleDevice in the activity's list to a row showing its name and a label
 * picked from its connected flag. Clicking a row that is not connected starts a ConnectThread. The
 * result comes back later through SppCallback, which sets the flag and refreshes the list, so the
 * label changes on that rebind.
 */
package com.fenvavo.run.bluetooth;

import android.content.Context;
import android.view.View;

import com.fenvavo.run.R;
import com.fenvavo.run.adapter.ListAdapter;
import com.fenvavo.run.adapter.SimpleViewHolder;
import com.fenvavo.run.entity.TreadmillBleDevice;

import java.util.List;

/**
 * 找到的设备：名称和连接状态，点击未连接的设备即开始连接
 */
class DeviceListAdapter extends ListAdapter<TreadmillBleDevice> {
    private final BleDiscoverActivity activity;

    DeviceListAdapter(BleDiscoverActivity activity, Context context, int layoutId, List<TreadmillBleDevice> devices) {
        super(context, layoutId, devices);
        this.activity = activity;
    }

    @Override
    public void convert(SimpleViewHolder holder, final TreadmillBleDevice device) {
        holder.setText(R.id.ble_name, device.getDeviceName());
        holder.setText(R.id.connect, context.getString(device.isConnected() ? R.string.disconnect : R.string.connect));
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a row already marked connected do nothing, so a second connection to
                // that device is not started from here.
                if (!device.isConnected()) {
                    // The list keeps only name and address, so the BluetoothDevice is fetched
                    // again from the adapter by address.
                    new ConnectThread(activity, activity.bluetoothAdapter.getRemoteDevice(device.getAddress())).start();
                }
            }
        });
    }
}
