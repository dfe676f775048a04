/*
 * Binds an Activity to MainService and reports the connection to the caller. The MainService
 * instance comes from AppContext rather than from the IBinder, and it is cleared on disconnect or
 * unbind. Pair each bindService with unBindService, since a second bind replaces the stored
 * connection.
 */
package com.fenvavo.run.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvavo.run.AppContext;

/**
 * 界面绑定 MainService：连接成功后把服务交给 BindCallback，并转告调用方的 RunServiceConnection。
 */
public class ServiceBinder {
    private final Activity activity;
    private RunServiceConnection connection;
    private MainService mainService;

    public ServiceBinder(Activity activity) {
        this.activity = activity;
    }

    public void bindService(final RunServiceConnection serviceConnection, final BindCallback callback) {
        connection = new RunServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Taken from the application object, so AppContext must already hold the service
                // when the connection arrives.
                mainService = ((AppContext) activity.getApplicationContext()).getMainService();
                // The caller's connection is told first, and then the callback receives the
                // service.
                serviceConnection.onServiceConnected(name, service);
                callback.onBind(mainService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mainService = null;
                serviceConnection.onServiceDisconnected(name);
            }
        };
        activity.bindService(new Intent(activity, MainService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unBindService() {
        // With no prior bind there is nothing to unbind, and clearing the field stops a repeated
        // call from unbinding twice.
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
        }
        mainService = null;
    }

    public MainService getMainService() {
        return mainService;
    }
}
