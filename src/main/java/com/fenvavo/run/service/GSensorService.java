/*
 * Bound service that creates its binder lazily and holds its own ChunyuPedometer. Constructing
 * that pedometer only fills its peak buffer and resets it; nothing here calls its onCreate, so no
 * sensor listener is registered by this file.
 */
package com.fenvavo.run.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvavo.run.pedometer.Pedometer.ChunyuPedometer;

import io.chgocn.plug.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GSensorService extends Service {
	private static final String TAG = GSensorService.class.getSimpleName();
	private GSensorBinder binder;
	List<SportListener> listeners = new ArrayList<SportListener>();
	/**
	 * Built when the service object is created.
	 */
	private ChunyuPedometer pedometer = new ChunyuPedometer();

	private void stopGSensor(){
		LogUtils.e(TAG, "stopGSensor...");
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.e(TAG, "GSensorService onBind...");
		// One binder is shared by all clients.
		if (binder == null) {
			binder = new GSensorBinder(GSensorService.this);
		}
		return binder;
	}

	@Override
	public void onCreate() {
		LogUtils.e(TAG, "GSensorService onCreate...");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUtils.e(TAG, "GSensorService onDestroy..." );
		stopGSensor();
		super.onDestroy();
	}


	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	

}
