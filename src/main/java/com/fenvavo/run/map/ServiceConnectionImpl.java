/*
 * Service connection for MainService that only logs connect and disconnect events under
 * RunBaseActivity.TAG; it keeps no state and ignores the binder.
 */
package com.fenvavo.run.map;

import android.content.ComponentName;
import android.os.IBinder;

import com.fenvavo.run.service.RunServiceConnection;

import io.chgocn.plug.utils.LogUtils;

/**
 * MainService 的连接状态，只记日志；服务由 BindCallbackImpl 接手
 */
class ServiceConnectionImpl implements RunServiceConnection {
    ServiceConnectionImpl(RunBaseActivity activity) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.e(RunBaseActivity.TAG, "main service connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the service's connection is lost unexpectedly, not on a normal
        // unbind.
        LogUtils.e(RunBaseActivity.TAG, "main service disconnected");
    }
}
