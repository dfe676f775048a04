/*
 * Drives an outdoor run screen on an AMap map. initRun sets up the map, and the base runner's
 * callbacks then keep the screen current: new locations re-centre the map, GPS strength is shown,
 * each sender update draws the route, and time, steps and heart rate are refreshed. When a stored
 * run resumes, a KsGpsSender is rebuilt from the record's summary and last point so the preview
 * matches live updates. The MapView's lifecycle calls are forwarded from the activity's own, and
 * each forward checks for null because the view exists only after initRun.
 */
package com.fenvavo.run.activity.run;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.fenvavo.run.R;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.entity.KsGpsSender;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.entity.TargetMode;
import com.fenvavo.run.map.BaseRunning;
import com.fenvavo.run.map.RouteMapController;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FormatUtils;

import io.chgocn.plug.util.Logger;

public class OutRunning extends BaseRunning {

	private MapView mapView;
	private AMap aMap;
	private RouteMapController mapHelper;
	private TextView gpsLevelView;

	/**
	 * Builds the routed intent that opens this screen with the given target mode attached.
	 */
	public static Intent createIntent(TargetMode targetMode) {
		return new RouteBuilder("run.OUT").targetMode(targetMode).toIntent();
	}


	@Override
	protected int getLayoutId() {
		return R.layout.activity_out;
	}

	@Override
	protected void onLocationChanged(double lat, double lon) {
		Logger.e("OutRunning", "onKsLocation() " + "lat: " + lat + ",lng: "
				+ lon);
		mapHelper.initLocation(lat, lon, true);
	}

	@Override
	protected void onGpsSignalChanged(int gpsLevel) {
		super.onGpsSignalChanged(gpsLevel);
		gpsLevelView.setVisibility(View.VISIBLE);
		// A level of exactly 0 shows the weak-signal text; every other level shows the strong one.
		gpsLevelView
				.setText(gpsLevel == 0 ? getResources().getString(
						R.string.gps_weak) : getResources().getString(
						R.string.gps_strength));
	}

	@Override
	protected void initRun(Bundle savedInstanceState) {
		mapView = findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before getMap is called on it.
		mapView.onCreate(savedInstanceState);
		mapView.setClickable(true);
		mapView.setFocusable(false);
		aMap = mapView.getMap();

		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(2);

		mapHelper = new RouteMapController(this, aMap);
		gpsLevelView = findViewById(R.id.gps_level);
		findViewById(R.id.location_reset).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Re-centring happens only while the bound service reports a running
						// session; the service call can throw RemoteException, which is only
						// printed.
						try {
							if (service != null
									&& service.getBaseService() != null
									&& service.getBaseService().isRunning())
								mapHelper.moveToCenter(false);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onSenderUpdated(KsGpsSender sender) {
		Logger.e("OutRunning", "onKsNormal()");
		if (sender instanceof KsGpsSender) {
			mapHelper.loadRouteLine(sender.points, sender.mileStonePoints,
					false, true, null, true, false);
		}
	}

	@Override
	protected void onRunResume(SportData mRecord) {
		Logger.e("OutRunning", "onKsResume()");

		// The record must hold at least one point, because the last point supplies the current
		// speed and altitude.
		final Point lastPoint = mRecord.getPoints().get(
				mRecord.getPoints().size() - 1);

		KsGpsSender sender = new KsGpsSender();
		sender.totalDistance = mRecord.getSummary().getDist().floatValue();
		sender.totalTime = mRecord.getSummary().getTime();
		sender.totalEnergy = mRecord.getSummary().getEnergy();
		sender.currentSpeed = lastPoint.getPresp().floatValue();
		// Both paces guard against division by zero; a speed of 12 gives 3600 / 12 = 300, and a
		// total time of 1800 over a distance of 5.0 gives an average of 360.
		sender.currentPace = sender.currentSpeed == 0 ? 0 : (int) (3600.0 / sender.currentSpeed);
		sender.averagePace = sender.totalDistance == 0 ? 0 : (int) (sender.totalTime / sender.totalDistance);
		sender.slope = lastPoint.getAlt();
		sender.totalSteps = mRecord.getSummary().getSteps();
		// Steps per minute: 3000 steps in 1200 seconds gives 3000 / 20 = 150.
		sender.stepFrequent = sender.totalTime == 0 ? 0 : (int) (sender.totalSteps / (sender.totalTime / 60.0));
		sender.bpm = mRecord.getSummary().getTotalBpm();
		sender.climb = mRecord.getSummary().getClimb();

		updatePreview(sender);
	}

	@Override
	protected void onTimeUpdate(String timeString, int totalSteps, int bpm) {
		Logger.e("OutRunning", "onKsTime()");
		// timeString must hold a whole number of seconds, or Integer.valueOf throws
		// NumberFormatException; the same string is parsed again for the step rate and the goal
		// check.
		previewTime.setText(FormatUtils.formatTimeAndBold(Integer.valueOf(timeString),
				CommonUtils.getInstance().dip2px(this, 30)));
		
		// steps per minute
		final int stepFrequent = Integer.valueOf(timeString) == 0 ? 0 : (int) (totalSteps / (Integer.valueOf(timeString) / 60.0));
		optionalValues.put(BaseRunning.Optional.TOTALSTEPS, String.valueOf(totalSteps));
		optionalValues.put(BaseRunning.Optional.STEP_FREQUENT, String.valueOf(stepFrequent));
		optionalValues.put(BaseRunning.Optional.BPM, String.valueOf(bpm));
        // All three optional values are refreshed, but only the one at the currently selected
        // position in optionalOrder is shown.
        previewContent.setText(FormatUtils.toBold(optionalValues.get(optionalOrder.get(optionalItemPosition)),
				CommonUtils.getInstance().dip2px(this, 30)));

		// Time progress is reported only for a time target that has not yet been reached; the
		// second argument is always 0 here.
		if (!targetReached && targetMode != null && targetMode.getTargetTime() != 0) {
			updateGoalProgress(Integer.valueOf(timeString), 0);
		}
		if(heartRateMode)
			heartRateView.invalidate(String.valueOf(bpm));

	}
	@Override
	protected void onRunStopped() {
		Logger.e("OutRunning", "onKsStop()");
	}

	@Override
	protected String getRunningType() {
		return "1";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null)
			mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null)
			mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null)
			mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
	}
}
