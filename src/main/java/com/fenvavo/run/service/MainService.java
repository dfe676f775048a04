/*
 * Started and bound service that owns a MainBinder, whose sport engine does the actual run.
 * onCreate registers the service with AppContext, and the binder is created lazily by whichever of
 * onBind, onStart or onStartCommand runs first. The run-control methods call through to the engine
 * and require the binder and its engine to exist.
 */
package com.fenvavo.run.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.entity.SportData;

import io.chgocn.plug.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MainService
 */
public class MainService extends Service {
	public static String TAG = MainService.class.getSimpleName();
	private MainBinder binder;
	List<RunServiceConnection> connections = new ArrayList<RunServiceConnection>();
	private boolean bound = false;

	public boolean isRunning() {
		// False when no binder or engine exists yet, so it is safe to call before the first start.
		return binder != null && binder.getSportBaseEngine() != null && binder.getSportBaseEngine().isRunning();
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (binder == null) {
			binder = new MainBinder(MainService.this);
		}
		bound = true;
		LogUtils.e(TAG,"mainService onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.e(TAG,"mainService onCreate");
		((AppContext)getApplicationContext()).setMainService(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e(TAG, "mainService onDestroy()...");
		// Unregisters the engine's callbacks so the engine no longer reports after the service is
		// gone.
		if (binder != null && binder.getSportBaseEngine() != null) {
			//解除回调
			binder.getSportBaseEngine().unRegisterCallBack();
		}
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.e(TAG, "mainService onStart()...");
		if (intent != null) {
			if (binder == null) {
				binder = new MainBinder(this);
			}
			binder.startRun();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.e(TAG, "mainService onStartCommand()...");
		// This override does not call super, so the framework's default forwarding to onStart does
		// not happen; a first start creates the binder and starts the run here. Later starts with
		// an existing binder do nothing.
		if (binder == null) {
			binder = new MainBinder(this);
			binder.startRun();
			Log.e(TAG, "binder is null...");
		}
		return START_STICKY;
	}

	@Override
	public boolean onUnbind (Intent intent){
		LogUtils.e(TAG,"mainService onUnbind()...");
		bound = false;
		return super.onUnbind(intent);
	}

	public SportData getRunningData() {
		// Requires the binder and its engine to be present.
		return binder.getSportBaseEngine().getRunningData();
	}

	public void pauseRun() {
		binder.getSportBaseEngine().onPause();
	}

	public void continueRun() {
		binder.getSportBaseEngine().onResume();
	}

	/**
	 * 结束跑步：停止引擎和服务
	 */
	public void stopRun() {
		// The engine is destroyed before stopSelf, so it is shut down even while clients are still
		// bound.
		binder.getSportBaseEngine().onDestroy();
		stopSelf();
	}

	/**
	 * 保存本次跑步的汇总；commit 为 true 时标记为已完成，不再作为未提交记录恢复
	 */
	public void saveSportRecord(boolean commit) {
		// Reads the summary from the live running data, so it needs an active engine.
		Summary summary = getRunningData().getSummary();
		summary.set_commit(commit);
		DbService.getInstance(this).saveSummary(summary);
	}

	public void setAppForeground(){
		if(binder!=null && binder.getSportBaseEngine() != null){
			binder.getSportBaseEngine().setAppForeground();
		}
	}


}
