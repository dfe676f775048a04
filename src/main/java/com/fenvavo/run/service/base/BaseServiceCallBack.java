/*
 * Callback contract from a run service to its screen, covering state, stop, resume, location, GPS
 * signal and timing events; each method declares RemoteException as an AIDL interface would. Stub
 * is abstract and implements nothing, so a screen's subclass has to supply all seven methods.
 */
package com.fenvavo.run.service.base;

import android.os.RemoteException;

import com.fenvavo.run.entity.KsGpsSender;
import com.fenvavo.run.entity.SportData;

/**
 * 跑步服务回调给界面（AIDL 风格；服务与界面同进程，直接调用）。引擎按此接口分发事件。
 */
public interface BaseServiceCallBack {

    void onKsStateChanged(int state) throws RemoteException;

    void onKsStop(SportData data) throws RemoteException;

    void onKsNormal(KsGpsSender sender) throws RemoteException;

    void onKsResume(SportData data) throws RemoteException;

    void onKsLocation(double latitude, double longitude) throws RemoteException;

    void onKsGpsSignalChanged(int signal) throws RemoteException;

    void onKsTime(String time, int steps, int heartRate) throws RemoteException;

    /**
     * 界面一侧的回调实现继承此类
     */
    abstract class Stub implements BaseServiceCallBack {
    }
}
