/*
 * Registers StepSensorListener for accelerometer events and links it to a StepCounter, then folds
 * the counter's reports into accumulatedSteps. This keeps the total intact when the counter is
 * replaced on resume or reset on pause. init must run before onCreate or onResume, because it
 * creates the manager, sensor and listener they register.
 */
package com.fenvavo.run.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fenvavo.run.engine.BaseRunEngine;

import io.chgocn.plug.util.Logger;

public class StepSensorService extends BaseRunEngine{

	private SensorManager sensorManager;
	private Sensor sensor;
	private StepSensorListener sensorListener;
	private StepCounter stepCounter;
	private boolean active;
	private int accumulatedSteps = 0;
	private int resumeSteps = 0;
	private int lastRawSteps = 0;
	private int currentSteps = 0;

	public int getTotalSteps() {
		return accumulatedSteps + resumeSteps;
	}

	@Override
	public void init(Context ctx) {

		this.context = ctx;

		sensorListener = new StepSensorListener();

		sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer, not a dedicated step sensor, so steps come only from the listener's
		// own handling of its readings.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	}

	@Override
	public void onCreate() {
		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
		stepCounter = new StepCounter();
		stepCounter.initListener(stepListener);
		sensorListener.initListener(stepCounter);
		active = true;
	}

	public void onResume() {
		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
		// The fresh counter reports from 0 while accumulatedSteps keeps the earlier total, which
		// the negative-delta branch below absorbs.
		stepCounter = new StepCounter();
		stepCounter.initListener(stepListener);
		sensorListener.initListener(stepCounter);
	}

	public void onPause() {
		sensorManager.unregisterListener(sensorListener);
		// setSteps(0) notifies stepListener with 0 at once; that report adds nothing and sets
		// lastRawSteps back to 0.
		stepCounter.setSteps(0);
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(sensorListener);
		stepCounter.setSteps(0);
	}

	private StepChangeListener stepListener = new StepChangeListener() {

		@Override
		public void stepChanged(int steps) {
			Logger.e("TAG", "steps:" + steps);
			if (active) {
				//当前的步数
				currentSteps = steps;
				// Example: the total is 120, the counter restarts and reports 10, and lastRawSteps
				// is 0. The delta is -110, so 10 is added to give 130 and lastRawSteps becomes 10.
				// A next report of 11 adds 1, giving 131.
				int deltaSteps = currentSteps - accumulatedSteps;
				if (deltaSteps < 0) {
					// the counter went back below the total: add on top of it
					if (currentSteps < lastRawSteps) {
						accumulatedSteps += currentSteps;
					} else {
						accumulatedSteps += currentSteps - lastRawSteps;
					}
					lastRawSteps = currentSteps;
				} else {
					// A report at or above the total replaces it outright; for example, on a first
					// run a report of 10 makes the total 10.
					accumulatedSteps = currentSteps;
				}
			} else {
				// active is set only in onCreate, so before that any report zeroes the total.
				accumulatedSteps = 0;
			}
		}
	};

	public void setResumeStep(int steps) {
		resumeSteps = steps;
	}

}
