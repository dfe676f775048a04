package com.fenvavo.run.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenvavo.run.AppContext;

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
		// Null-safe: false while there is no binder or engine yet.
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
		// Registers itself on the application context so other components can reach it.
		LogUtils.e(TAG,"mainService onCreate");
		((AppContext)getApplicationContext()).setMainService(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e(TAG, "mainService onDestroy()...");
		// The engine callback is unregistered only if an engine was ever created.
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
		// startRun runs only when this call creates the binder. Repeated start commands, or a
		// start after a bind, do not start another run.
		if (binder == null) {
			binder = new MainBinder(this);
			binder.startRun();
			Log.e(TAG, "binder is null...");
		}
		// The system may recreate a sticky service with a null intent, which this method never
		// reads.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind (Intent intent){
		LogUtils.e(TAG,"mainService onUnbind()...");
		bound = false;
		return super.onUnbind(intent);
	}

	public void setAppForeground(){
		if(binder!=null && binder.getSportBaseEngine() != null){
			binder.getSportBaseEngine().setAppForeground();
		}
	}


}
