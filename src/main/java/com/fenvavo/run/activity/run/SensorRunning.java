/*
 * Running screen for sensor-driven runs that fills the shared preview from sport data and ignores
 * sender updates. initRun stores 601 under "target_mode" and starts a SceneAnimator. onRunResume
 * rebuilds a KsGpsSender from the summary and the last point and passes it to updatePreview.
 * onTimeUpdate refreshes the time, step, cadence and heart-rate values on each tick.
 */
package com.fenvavo.run.activity.run;

import android.os.Bundle;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.entity.KsGpsSender;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.map.BaseRunning;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.view.SceneAnimator;

import io.chgocn.plug.util.Logger;

public class SensorRunning extends BaseRunning {

    private SceneAnimator sensorView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sensor;
    }

    @Override
    protected void initRun(Bundle savedInstanceState) {
        AppContext.set("target_mode", 601);
        sensorView = new SceneAnimator(this);
        sensorView.start();
    }

    @Override
    protected void onSenderUpdated(KsGpsSender sender) {

    }

    @Override
    protected void onRunResume(SportData msg) {
        super.onRunResume(msg);
        Logger.e("SensorRunning", "onKsResume()");
        // Needs at least one point; an empty list throws here.
        Point lastPoint = msg.getPoints().get(msg.getPoints().size() - 1);
        KsGpsSender sender = new KsGpsSender();
        sender.totalDistance = msg.getSummary().getDist().floatValue();
        sender.totalTime = msg.getSummary().getTime();
        sender.totalEnergy = msg.getSummary().getEnergy();
        sender.currentSpeed = lastPoint.getPresp().floatValue();
        // Pace is 3600 divided by the current speed, so a speed of 10 gives 360; a zero speed
        // gives 0 instead of dividing by zero.
        sender.currentPace = sender.currentSpeed == 0 ? 0 : (int) (3600.0 / sender.currentSpeed);
        // Average pace is time over distance, cast down: 1800 over 5 gives 360.
        sender.averagePace = sender.totalDistance == 0 ? 0 : (int) (sender.totalTime / sender.totalDistance);
        sender.slope = lastPoint.getAlt();
        sender.totalSteps = msg.getSummary().getSteps();
        // Steps per minute, for example 3000 steps in 1200 seconds gives 3000 / 20 = 150; zero
        // time gives 0.
        sender.stepFrequent = sender.totalTime == 0 ? 0 : (int) (sender.totalSteps / (sender.totalTime / 60.0));
        sender.bpm = msg.getSummary().getTotalBpm();
        sender.climb = msg.getSummary().getClimb();
        updatePreview(sender);
    }

    @Override
    protected void onTimeUpdate(String time, int totalSteps, int bpm) {
        super.onTimeUpdate(time, totalSteps, bpm);
        Logger.e("SensorRunning", "onKsTime()");
        // time is parsed as an integer, so a string that is not a number throws here.
        previewTime.setText(FormatUtils.formatTimeAndBold(Integer.valueOf(time), CommonUtils.getInstance().dip2px(this, 30)));
        int stepFrequent = Integer.valueOf(time) == 0 ? 0 : (int) (totalSteps / (Integer.valueOf(time) / 60.0));
        optionalValues.put(Optional.TOTALSTEPS, String.valueOf(totalSteps));
        optionalValues.put(Optional.STEP_FREQUENT, String.valueOf(stepFrequent));
        optionalValues.put(Optional.BPM, String.valueOf(bpm));
        // Shows only the value of the item the user has currently selected in the preview.
        previewContent.setText(FormatUtils.toBold(optionalValues.get(optionalOrder.get(optionalItemPosition)), CommonUtils.getInstance().dip2px(this, 30)));
        // Goal progress is updated only while the target is unreached and a nonzero time target is
        // set.
        if (!targetReached && targetMode != null && targetMode.getTargetTime() != 0)
            updateGoalProgress(Integer.valueOf(time), 0);
        if (heartRateMode) heartRateView.invalidate(String.valueOf(bpm));
    }

    @Override
    protected String getRunningType() {
        return "6";
    }

}
