/*
 * Defines the BLE entry point: a factory returning the RxBleDeviceScanner singleton, plus abstract
 * device lookup, bonded-device listing and scanning.
 */
package com.fenvavo.run.activity.run.bluetooth;

import android.content.Context;

import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.internal.RxBleLog;

import java.util.Set;
import java.util.UUID;

import rx.Observable;

public abstract class BleClient {
    public static BleClient create(Context context) {
        return RxBleDeviceScanner.getInstance(context);
    }

    public static void setLogLevel(int logLevel) {
        // Sets the RxAndroidBle library's log level, which applies to every client.
        RxBleLog.setLogLevel(logLevel);
    }

    public abstract RxBleDevice getBleDevice(String macAddress);

    public abstract Set<RxBleDevice> getBondedDevices();

    public abstract Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs);
}
