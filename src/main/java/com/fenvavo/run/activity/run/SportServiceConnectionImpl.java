/*
 * Logs treadmill service connect and disconnect events at error level under InRunningActivity's
 * tag. It keeps no state and holds no binder, so nothing here changes when the link drops.
 */
package com.fenvavo.run.activity.run;

import android.content.ComponentName;
import android.os.IBinder;
import android.util.Log;

import com.fenvavo.run.service.SportServiceConnection;

/**
 * 跑步机服务的连接状态，只记日志；数据经 SportDataListenerImpl 到达
 */
class SportServiceConnectionImpl implements SportServiceConnection {
    SportServiceConnectionImpl(InRunningActivity activity) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.e(InRunningActivity.TAG, "treadmill service connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e(InRunningActivity.TAG, "treadmill service disconnected");
    }
}
