/*
 * Starts and binds TreadmillService for an Activity and hooks the given SportDataListener into the
 * service's FenvaVoBleManager. On connect it casts the IBinder to TreadmillBinder, registers the
 * listener, keeps the service reference and then tells the caller.
 */
package com.fenvavo.run.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 界面启动并绑定 TreadmillService：连接后把 SportDataListener 交给服务的 FenvaVoBleManager。
 */
public class TreadmillConnection {
    private final Activity activity;
    private SportServiceConnection connection;
    private TreadmillService treadmillService;

    public TreadmillConnection(Activity activity) {
        this.activity = activity;
    }

    public void bindService(final SportServiceConnection serviceConnection, final SportDataListener listener) {
        connection = new SportServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast works only for an in-process bind to TreadmillService.
                TreadmillBinder binder = (TreadmillBinder) service;
                treadmillService = binder.getService();
                // The listener is registered before the caller hears of the connection, so it is
                // already in place when the caller starts a session.
                binder.getFenvaVoBleManager().registerCallBack(listener);
                serviceConnection.onServiceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                treadmillService = null;
                serviceConnection.onServiceDisconnected(name);
            }
        };
        Intent intent = new Intent(activity, TreadmillService.class);
        // Starting the service as well as binding it keeps it running after unBindService until it
        // is stopped.
        activity.startService(intent);
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public TreadmillService getTreadmillService() {
        return treadmillService;
    }

    public void unBindService() {
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
        }
        treadmillService = null;
    }
}
