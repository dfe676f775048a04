/*
 * Hosts the pedometer chosen by PedometerFactory and maps the service lifecycle onto it. onCreate
 * replaces any existing pedometer, creates it and resumes it. setActive resumes it, or creates one
 * if none exists, and setSleepy pauses it. The static instance gives other code access to the
 * running service.
 */
package com.fenvavo.run.pedometer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;

import com.fenvavo.run.service.SportListener;

import java.util.List;

/**
 * Pedometer Service
 */
public class PedometerService extends Service {
	private final static String TAG = "DEBUG-WCL: " + PedometerService.class.getSimpleName();
	/**
	 * Set in onCreate and not cleared in onDestroy.
	 */
	static PedometerService instance;
	private PedometerBinder binder;
	List<SportListener> listeners;
	BasePedometer pedometer;
	private final BroadcastReceiver screenReceiver = new SleepReceiver(this), stopReceiver = new ScreenReceiver(this);

	public static PedometerService getInstance() {
		return instance;
	}

	public void getStep(){

	}
	@Override
	public IBinder onBind(Intent intent) {
		// Created once and reused for every bind.
		if (binder == null) {
			binder = new PedometerBinder(this);
		}
		return binder;
	}

	@Override
	public void onCreate() {
		instance = this;
		// Destroys a previous pedometer first so two instances do not stay registered at once.
		if (pedometer != null) {
			pedometer.onDestroy();
		}
		pedometer = PedometerFactory.getPedometer();
		pedometer.onCreate();
		setActive();
	}

	@Override
	public void onDestroy() {
		if (pedometer != null) {
			pedometer.onDestroy();
		}
	}

	public void setActive() {
		if (pedometer != null) {
			pedometer.onResume();
		} else {
			pedometer = PedometerFactory.getPedometer();
			if (pedometer != null) {
				pedometer.onCreate();
			}
		}
	}

	public void setSleepy() {
		if (pedometer != null) {
			pedometer.onPause();
		}
	}
}
