/*
 * Resumes an unsubmitted workout from the local database. initSummary loads the first uncommitted
 * summary and its stored points and milestones. It seeds the inherited totals, the timer and the
 * step counter from the saved values, so counting carries on from where the record stopped. It
 * then marks and saves the latest point that has coordinates, and reports the resumed running
 * data.
 */
package com.fenvavo.run.engine;

import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.service.DbService;

import io.chgocn.plug.util.Log2;

import java.util.List;

/**
 * 恢复未提交运动记录的引擎
 */
public class ResumeRunEngine2 extends SportEngine {

    @Override
    protected void initSummary() {
        Log2.e("ResumeRunEngine", "init parameters");
        List<Summary> summaries = DbService.getInstance(context).querySensorUnCommitRecord();
        // get(0) on an empty list throws, so an uncommitted record must already exist when this
        // engine is initialised.
        summary = summaries.get(0);
        localId = summary.getLocal_id();
        sportData = DbService.getInstance(context).querySportDataById(localId);
        points = sportData.getPoints();
        mileStones = sportData.getMps();
        // The restored points are also copied into recentPoints, so the resumed session starts
        // with the full saved track in that list.
        recentPoints.addAll(points);
        climb = summary.getClimb();
        elapsedSeconds = summary.getTime();
        // The stored distance is scaled by 1000 on load. For example, a summary value of 2.5
        // becomes 2500 here.
        totalDistance = summary.getDist() * 1000;
        steps = summary.getSteps();
        energy = summary.getEnergy().floatValue();
        // The saved seconds are converted to milliseconds for the timer. For example, 90 seconds
        // becomes 90000, which the timer uses as its banked base.
        timer.setResumeTime(elapsedSeconds*1000);
        stepCounter.setResumeStep(steps);

        Point last = null;
        // Walks backwards from the newest point and stops at the first one with a nonzero
        // longitude. Points with a zero longitude are skipped.
        for (int i = points.size() -1; i >= 0; i--) {
            if (points.get(i).getLng() != 0 && points.get(i).getLng() != 0) {
                last = points.get(i);
                break;
            }
        }
        // If no point qualifies, nothing is marked or saved.
        if (last != null) {
            last.setState(1);
            DbService.getInstance(context).saveGpsPoint(last);
        }
        // The current point is cleared and the running flags are set, so the restored session
        // behaves as started and not paused.
        currentPoint = null;
        paused = false;
        started = true;
        ready = true;
        dispatchKsResume(getRunningData());
    }
}
