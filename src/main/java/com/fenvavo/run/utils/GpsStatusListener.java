package com.fenvavo.run.utils;

/**
 * GpsStatusChecker 报告 GPS 开关状态
 */
public interface GpsStatusListener {
    void onGpsStatusChanged(boolean enabled);
}
