package com.fenvavo.run.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.utils.KeepAliveUtils;

/**
 * 每分钟唤醒一次当前跑步类型对应的服务
 */
public class KeepLuckService extends Service {

  // 告知开启状态
  private boolean started;

  private Runnable keepAliveTask;
  private Handler handler;

  public KeepLuckService() {
    // The task reposts itself 60 s (60 * 1000 ms) after each wake, so it repeats until the
    // handler's queue is cleared.
    keepAliveTask = new Runnable() {

      @Override public void run() {
        Log.e("KeepLuckService", "keepLuckService 发送广播");
        KeepAliveUtils.awake(KeepLuckService.this, AppContext.getInstance().getRunningType());
        handler.postDelayed(this, 60 * 1000);
      }
    };
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Log.e("KeepLuckService", "onStartCommand ");
    started = true;
    if (handler == null) {
      handler = new Handler();
    }
    handler.removeCallbacks(keepAliveTask);
    // The first wake comes 1 s after start.
    handler.postDelayed(keepAliveTask, 1000);

    return super.onStartCommand(intent, flags, startId);
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Drops the pending wake so the loop ends with the service.
    handler.removeCallbacksAndMessages(null);
    Log.e("KeepLuckService", "onDestroy");
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }
}
