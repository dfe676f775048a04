/*
 * Hosts a run engine behind a binder and chooses the engine from the database. Uncommitted records
 * from querySensorUnCommitRecord lead to a ResumeRunEngine2; otherwise a RunEngine2 is used.
 * Starts and binds share one RunningBinder, and each start initialises the engine unless it is
 * already running. Pause and resume are forwarded to the engine cast as a SportEngine.
 */
package com.fenvavo.run.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.engine.BaseSportEngine;
import com.fenvavo.run.engine.ResumeRunEngine2;
import com.fenvavo.run.engine.RunEngine2;
import com.fenvavo.run.engine.SportEngine;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.service.DbService;

import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class KsService extends RunningBaseService {

  public static String TAG = KsService.class.getSimpleName();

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
   * START_STICKY lets the system restart the service after a kill, passing a null intent. The
   * binder is created on the first start and initialised on each start unless its engine is running.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Log2.e(TAG, "mainService onStartCommand()...");
    if (binder == null) {
      binder = new RunningBinder();
      Logger.e(TAG, "binder is null...");
    }
    binder.onCreate();
    return Service.START_STICKY;
  }

  /**
   * Binding only creates the binder; its engine is not initialised until a start command or
   * onStart arrives.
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

    /**
     * engine is always null at this point. For example, one uncommitted record yields a
     * ResumeRunEngine2, while a null or empty list yields a RunEngine2.
     */
    public RunningBinder() {
      if (engine == null) {
        Log2.e(TAG, "create mainService binder");
        List<Summary> records = DbService.getInstance(KsService.this).querySensorUnCommitRecord();
        if (records == null || records.size() <= 0) {
          Log2.e(TAG, "new sports start...");
          engine = new RunEngine2();
        } else {
          Log2.e(TAG, "continue sports ...");
          engine = new ResumeRunEngine2();
        }
      }
    }

    @Override public void continueConnect() {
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
      KsService.this.stopSelf();
    }

    @Override public void onCreate() {
      // A running engine is skipped, so repeated start commands during a run leave it untouched.
      if (engine != null && !engine.isRunning()) {
        // The query runs again because the constructor's result can be stale by the time a later
        // start arrives; the resume engine is replaced by a fresh RunEngine2.
        List<Summary> summaries = DbService.getInstance(KsService.this).querySensorUnCommitRecord();
        if (engine instanceof ResumeRunEngine2 && (summaries == null || summaries.isEmpty())) {
          //执行了恢复运动，但是没发现数据，就新建一个
          engine = new RunEngine2();
        }
        engine.registerCallBack(callbacks);
        engine.init(KsService.this);
        Log2.e(TAG, "onCreate()");
        engine.onCreate();
      }
    }

    /**
     * This relies on the engine being a SportEngine; any other engine type fails the cast with
     * ClassCastException, and the same holds for onResume.
     */
    @Override public void onPause() {
      ((SportEngine) engine).onPause();
    }

    @Override public void onResume() {
      ((SportEngine) engine).onResume();
    }

    @Override public void onStop() {

    }

    @Override public void registerCallBack(BaseServiceCallBack callback) {
      callbacks.add(callback);
    }

    @Override public void unRegisterCallBack(BaseServiceCallBack callback) {
      callbacks.remove(callback);
    }

    @Override public void sendData(String type, int data) {
    }
  }
}
