package com.fenvavo.run.service;

import android.content.ServiceConnection;

/**
 * 绑定 TreadmillService 的连接（由 TreadmillConnection 使用）
 */
public interface SportServiceConnection extends ServiceConnection {
}
