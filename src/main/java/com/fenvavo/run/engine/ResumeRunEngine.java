/*
 * Restores an interrupted run from the database. It loads the first uncommitted summary and its
 * sport data, then refills points, milestones, buffer and totals. It resumes the time and step
 * counters from those totals. The latest point with nonzero longitude is saved again with state 1
 * before resume is dispatched.
 */
package com.fenvavo.run.engine;

import com.fenvavo.run.dao.Point;
import com.fenvavo.run.service.DbService;

import io.chgocn.plug.util.Log2;

public class ResumeRunEngine extends RunEngine {

    @Override
    protected void startSensing() {
        Log2.e("ResumeRunEngine", "init parameters");
        //初始化跑步数据和跑动状态参数，恢复跑步时使用。
        summary = DbService.getInstance(context).queryOutUnCommitRecord().get(0);
        localId = summary.getLocal_id();
        currentSportData = DbService.getInstance(context).querySportDataById(localId);
        points = currentSportData.getPoints();
        mileStonePoints = currentSportData.getMps();
        bufferPoints.addAll(points);
        totalClimb = summary.getClimb();
        elapsedSeconds = summary.getTime();
        // The stored summary distance is scaled by 1000 into totalDistance.
        totalDistance = summary.getDist() * 1000;
        totalSteps = summary.getSteps();
        totalEnergy = summary.getEnergy().floatValue();
        // Elapsed seconds are passed multiplied by 1000.
        timeEngine.setResumeTime(elapsedSeconds * 1000);
        stepCounter.setResumeStep(totalSteps);
        Point pointToSave = null;
        // Walks down from the last index, so pointToSave is the latest point with a
        // nonzero longitude; it is then saved with state 1.
        for (int i = points.size() - 1; i >= 0 && pointToSave == null; i--) {
            pointToSave = points.get(i).getLng() == 0 || points.get(i).getLng() == 0 ? pointToSave : points.get(i);
        }
        if (pointToSave != null){
            pointToSave.setState(1);
            DbService.getInstance(context).saveGpsPoint(pointToSave);
        }
        lastPoint = null;
        paused = false;
        started = true;
        startPending = true;
        dispatchKsResume(getRunningData());
    }
}
