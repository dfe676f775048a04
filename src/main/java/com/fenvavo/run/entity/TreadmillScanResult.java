/*
 * Extends the RxAndroidBle scan result so that each scanned device also carries a Treadmill record
 * prefilled with the device's MAC address and name.
 */
package com.fenvavo.run.entity;

import com.fenvavo.run.dao.Treadmill;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;

/**
 * treadmill的扫描实体
 *
 */
public class TreadmillScanResult extends RxBleScanResult {

    private Treadmill treadmill;

    public TreadmillScanResult(RxBleDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        super(bluetoothDevice, rssi, scanRecord);
        // Built right after the superclass is set up, from the MAC and name only; setTreadmill can
        // later swap in a different record.
        treadmill = new Treadmill();
        treadmill.setMac(bluetoothDevice.getMacAddress());
        treadmill.setName(bluetoothDevice.getName());
    }

    public Treadmill getTreadmill() {
        return treadmill;
    }

    public void setTreadmill(Treadmill treadmill) {
        this.treadmill = treadmill;
    }
}
