/*
 * Hosts a RunService engine behind a binder. Starting or binding the service creates a single
 * RunningBinder, which owns the engine and forwards status, data, stop and send calls to it.
 * Callbacks registered through the binder go into the service's callbacks list, which is handed to
 * the engine on binder onCreate. Binder onDestroy stops the engine and the service, and the
 * service's onDestroy then unregisters the engine's callbacks.
 */
package com.fenvavo.run.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvavo.run.engine.BaseSportEngine;
import com.fenvavo.run.engine.RunService;
import com.fenvavo.run.entity.SportData;

import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class KIService extends RunningBaseService {

  public static String TAG = KIService.class.getSimpleName();

  /**
   * This same list object is passed to the engine in RunningBinder.onCreate; the binder's
   * registerCallBack and unRegisterCallBack edit it.
   */
  private List<BaseServiceCallBack> callbacks = new ArrayList<BaseServiceCallBack>();

  private RunningBinder binder;

  private boolean bound = false;

  /**
   * Precondition: a start or bind must already have created the binder.
   */
  @Override public SportData getRunningData() {
    return binder.getRunningData();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    Log2.e(TAG, "mainService onDestroy()...");
    if (binder != null) {
      BaseSportEngine engine = binder.getRunningEngine();
      if (engine != null) {
        engine.unRegisterCallBack();
      }
    }
  }

  @Override public void onLowMemory() {
    super.onLowMemory();
  }

  @Override public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    Log2.e(TAG, "mainService onStart()...");
    if (intent != null) {
      if (binder == null) binder = new RunningBinder();
      binder.onCreate();
    }
  }

  /**
   * The binder is initialised only when this call creates it, so repeat start commands do not call
   * engine onCreate again. START_STICKY asks the system to recreate the service after a kill.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Log2.e(TAG, "mainService onStartCommand()...");
    if (binder == null) {
      binder = new RunningBinder();
      binder.onCreate();
      Logger.e(TAG, "binder is null...");
    }
    return Service.START_STICKY;
  }

  /**
   * Binding only creates the binder; its engine is initialised later, by a start command or
   * onStart.
   */
  @Override public IBinder onBind(Intent intent) {
    if (binder == null) binder = new RunningBinder();
    bound = true;
    Log2.e(TAG, "mainService onBind");
    return binder;
  }

  @Override public boolean onUnbind(Intent intent) {
    Log2.e(TAG, "mainService onUnbind()...");
    bound = false;
    return super.onUnbind(intent);
  }

  private class RunningBinder extends BaseBinder {

    private BaseSportEngine engine;

    public RunningBinder() {
      if (engine == null) {
        engine = new RunService();
      }
    }

    @Override public void continueConnect() {
      ((RunService) engine).continueConnect();
    }

    public BaseSportEngine getRunningEngine() {
      return engine;
    }

    @Override public boolean isRunning() {
      return engine.isRunning();
    }

    @Override public SportData getRunningData() {
      return engine.getRunningData();
    }

    /**
     * The engine is shut down before stopSelf leads to the service's onDestroy, which then
     * unregisters the callbacks.
     */
    @Override public void onDestroy() {
      engine.onDestroy();
      KIService.this.stopSelf();
    }

    /**
     * No running check is made here, so each call registers the callbacks on the engine, inits it
     * and calls its onCreate again.
     */
    @Override public void onCreate() {
      if (engine != null) {
        engine.registerCallBack(callbacks);
        engine.init(KIService.this);
        Log2.e(TAG, "onCreate()");
        engine.onCreate();
      }
    }

    @Override public void onPause() {

    }

    @Override public void onResume() {

    }

    @Override public void onStop() {
      ((RunService) engine).onStop();
    }

    @Override public void registerCallBack(BaseServiceCallBack callback) {
      callbacks.add(callback);
    }

    @Override public void unRegisterCallBack(BaseServiceCallBack callback) {
      callbacks.remove(callback);
    }

    @Override public void sendData(String type, int data) {
      ((RunService) engine).sendData(type, data);
    }
  }
}
