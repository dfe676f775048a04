package com.fenvavo.run.service;

import android.content.ServiceConnection;

/**
 * 绑定 MainService 的连接（由 ServiceBinder 使用）
 */
public interface RunServiceConnection extends ServiceConnection {
}
