/*
 * Serializable bean for a treadmill found by Bluetooth discovery, so it can be stored or passed as
 * one object. Both constructors leave connected false, and connected changes only through
 * setConnected.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

/**
 * 经典蓝牙搜索到的跑步机：名称、地址和是否已连接；连接的设备以 "device" 存入 AppContext。
 */
public class TreadmillBleDevice implements Serializable {
    private String deviceName;
    /**
     * The address identifies the device, while deviceName is only for display.
     */
    private String address;
    private boolean connected;

    public TreadmillBleDevice() {
    }

    public TreadmillBleDevice(String deviceName, String address) {
        this.deviceName = deviceName;
        this.address = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
