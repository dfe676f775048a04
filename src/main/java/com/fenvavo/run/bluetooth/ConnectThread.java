/*
 * Runs a blocking connection attempt on its own thread so the main thread is not held while the
 * serial link opens. Each run creates a new BluetoothSppClient and stores it on the activity,
 * replacing any earlier one.
 */
package com.fenvavo.run.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.fenvavo.run.entity.TreadmillBleDevice;

/**
 * 在后台建立串口连接，结果交给 BleDiscoverActivity.sppCallback：成功为消息 1（obj 为设备），失败为 0。
 */
class ConnectThread extends Thread {
    private final BleDiscoverActivity activity;
    private final BluetoothDevice device;

    ConnectThread(BleDiscoverActivity activity, BluetoothDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void run() {
        // The client is stored on the activity before createConn runs, so it stays there even when
        // the attempt fails.
        activity.sppClient = new BluetoothSppClient(device.getAddress());
        boolean connected;
        try {
            // Any exception from createConn is reported as a failure (what 0), so a thrown error
            // and a false return look the same to SppCallback.
            connected = activity.sppClient.createConn();
        } catch (Exception e) {
            connected = false;
        }
        activity.sppCallback.obtainMessage(connected ? 1 : 0,
                new TreadmillBleDevice(device.getName(), device.getAddress())).sendToTarget();
    }
}
