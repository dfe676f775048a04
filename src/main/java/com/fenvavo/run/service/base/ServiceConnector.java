/*
 * Binds a caller to a run service and wraps its binder. bindService stores the callback and
 * listener; when the connection arrives, the binder is cast to RunAidlInterface, the callback is
 * registered on it and the listener is notified. The run type code is fixed at construction, and
 * data reads and callback changes need a completed connection.
 */
package com.fenvavo.run.service.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.activity.run.SensorRunning;
import com.fenvavo.run.entity.SportData;

import io.chgocn.plug.util.Log2;

/**
 * 绑定service外部连接类
 */
public class ServiceConnector {
  private Context context;
  private String runType = "1"; //当前跑步模式
  private RunAidlInterface service;
  private ServiceConnectedListener listener;
  private BaseServiceCallBack callback;

  public static String TAG = ServiceConnector.class.getSimpleName();

  private ServiceConnection connection = new ServiceConnection() {

    // The binder is cast directly, so only an in-process binder that implements RunAidlInterface
    // works. A RemoteException from registration is swallowed, and the listener is still notified.
    @Override public void onServiceConnected(ComponentName name, IBinder binder) {
      try {
        service = (RunAidlInterface) binder;
        service.registerCallBack(callback);
      } catch (RemoteException e) {
      }
      if (listener != null) {
        listener.onServiceConnected(service);
      }
      connected = true;
    }

    @Override public void onServiceDisconnected(ComponentName name) {

      connected = false;
      try {
        service.unRegisterCallBack(callback);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  };

  private boolean connected = false;

  public RunAidlInterface getBaseService() {
    return service;
  }

  /**
   * For example, an InRunning context gives "2", a SensorRunning one gives "6", and any other
   * keeps "1". The application context is stored so that the connector does not hold the activity.
   */
  public ServiceConnector(Context context) {
    if (context instanceof InRunning) {
      runType = "2";
    } else if (context instanceof SensorRunning) {
      runType = "6";
    }
    this.context = context.getApplicationContext();
  }

  /**
   * 绑定service,进行正确的回调
   */
  public void bindService(BaseServiceCallBack callback, ServiceConnectedListener listener,
      Class serviceClass) {
    this.callback = callback;
    this.listener = listener;
    this.context.bindService(new Intent(context, serviceClass), connection,
        Context.BIND_AUTO_CREATE);
  }

  public String getRunType() {
    return runType;
  }

  /**
   * 取出当前跑步数据
   */
  public SportData getRunningData() {

    SportData sportData = null;

    try {

      sportData = service.getRunningData();
    } catch (RemoteException e) {

      e.printStackTrace();
    }

    return sportData;
  }

  public void registerCallback(BaseServiceCallBack callback) {
    try {
      this.callback = callback;
      service.registerCallBack(callback);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing unless connected, so a second call has no effect. The callback is unregistered
   * after unbinding and then cleared.
   */
  public void unBindService() {
    if (connected) {
      connected = false;
      Log2.i(TAG, "unBind  sports Service...");
      context.unbindService(connection);
      if (service != null) {
        try {
          service.unRegisterCallBack(callback);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      callback = null;
    }
  }

  /**
   * Needs a completed connection; the callback is cleared even if unregistration throws
   * RemoteException.
   */
  public void unRegisterCallback() {
    try {
      service.unRegisterCallBack(callback);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    callback = null;
  }

  public interface ServiceConnectedListener {
    void onServiceConnected(RunAidlInterface service);
  }
}
