/*
 * Receives the start, success and failure events of a connection attempt.
 */
package com.fenvavo.run.activity.run.bluetooth;

/**
 * 连接操作相关监听
 */
public interface ConnectionListener {
    void onConnectStart();

    void onConnectSuccess();

    void onConnectFailed(Throwable throwable);
}
