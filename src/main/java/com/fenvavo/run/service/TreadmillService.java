/*
 * Treadmill counterpart of the main run service: owns a TreadmillBinder whose FenvaVoBleManager
 * runs the sport. onCreate registers the service with AppContext, and the binder is created lazily
 * by onBind, onStart or onStartCommand. START_STICKY keeps it recreated after a kill.
 */
package com.fenvavo.run.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenvavo.run.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * TreadmillService
 */
public class TreadmillService extends Service {
	static final String TAG = TreadmillService.class.getSimpleName();
	private TreadmillBinder binder;
	List<SportServiceConnection> connections = new ArrayList<SportServiceConnection>();
	private boolean bound = false;

	public boolean isSportRunning() {
		// The && is evaluated before ?:, so the result is false unless both the binder and its
		// manager exist and report a running sport.
		return binder != null && binder.getFenvaVoBleManager() != null ? binder.getFenvaVoBleManager().isSportRunning(): false;
	}

	public com.fenvavo.run.entity.SportData getRunningSportData() {
		// Returns null when no binder exists yet.
		return binder == null ? null : binder.getFenvaVoBleManager().getRunningSportData();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "on onStart");
		if (binder == null) {
			binder = new TreadmillBinder(TreadmillService.this);
		}
		bound = true;
		Log.e(TAG,"TreadmillService onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "on create");
		((AppContext)getApplicationContext()).setTreadmillService(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "TreadmillService onDestroy()...");
		// Unregisters the manager's callbacks when the service is destroyed.
		if (binder != null && binder.getFenvaVoBleManager() != null) {
			binder.getFenvaVoBleManager().unRegisterCallBack();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e(TAG, "on onStart");
		if (intent != null) {
			if (binder == null) {
				binder = new TreadmillBinder(this);
			}
			binder.startSport();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand()...");
		// super is not called, so onStart is not reached through this path; only the first start
		// creates the binder and starts the sport.
		if (binder == null) {
			binder = new TreadmillBinder(this);
			binder.startSport();
			Log.e(TAG, "binder is null...");
		}
		return START_STICKY;
	}

	@Override
	public boolean onUnbind (Intent intent){
		Log.e(TAG,"TreadmillService onUnbind()...");
		bound = false;
		return super.onUnbind(intent);
	}

}
