/*
 * Operations a bound run service exposes: registering screen callbacks, reading the current
 * SportData and running state, forwarding lifecycle steps, reconnecting, and sending typed integer
 * commands. Every method declares RemoteException, so callers must catch it even in-process.
 */
package com.fenvavo.run.service.base;

import android.os.RemoteException;

import com.fenvavo.run.entity.SportData;

/**
 * 跑步服务的 Binder 接口（AIDL 风格；同进程绑定后直接转型使用）
 */
public interface RunAidlInterface {

    void registerCallBack(BaseServiceCallBack callback) throws RemoteException;

    void unRegisterCallBack(BaseServiceCallBack callback) throws RemoteException;

    SportData getRunningData() throws RemoteException;

    boolean isRunning() throws RemoteException;

    void onCreate() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onStop() throws RemoteException;

    void onDestroy() throws RemoteException;

    void continueConnect() throws RemoteException;

    void sendData(String type, int data) throws RemoteException;
}
