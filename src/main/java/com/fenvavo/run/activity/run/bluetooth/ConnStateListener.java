/*
 * Receives the integer connection state codes that the Bluetooth clients report.
 */
package com.fenvavo.run.activity.run.bluetooth;

/**
 * 连接状态监听
 */
public interface ConnStateListener {
    void onConnStageChange(int state);
}
