/*
 * Works from a run's track points to derive the moment half and full marathon distances are
 * reached and a milestone record for each whole kilometre. Marathon points use each point's
 * cumulative dist, while milestones add up each point's predist segment. A segment that crosses a
 * boundary is split at the crossing fraction f, and time, steps, climb, energy and position are
 * interpolated linearly with f. Marathon results are held in static fields, so generateMaraPoint
 * must run before the getters are read.
 */
package com.fenvavo.run.utils;

import com.amap.api.maps.model.LatLng;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.entity.MarathonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 由轨迹点推算每公里的里程碑和半马/全马时刻。点的 dist/predist 为米，time 为开始后的秒数，steps 为累计步数，
 * prealt/preenergy 为该段的爬升和能量；跨过整公里的那一段按比例插值。
 */
public class MarathonPointHelper {

    /**
     * These static results are shared across all callers and are overwritten by each
     * generateMaraPoint call.
     */
    private static MarathonPoint halfMarathonPoint;
    private static MarathonPoint marathonPoint;

    /**
     * 找出跑过半马(21.0975 公里)和全马(42.195 公里)的那一刻，用时按两点间距离插值；
     * 结果由 getHalfMarathonPoint/getMarathonPoint 取出，没跑到的为 null
     */
    public static void generateMaraPoint(List<Point> points) {
        // Both results are reset first, so a track that is too short leaves null rather than
        // values from an earlier run.
        halfMarathonPoint = null;
        marathonPoint = null;
        for (int i = 1; i < points.size(); i++) {
            // Once found, a crossing is kept, so only the first segment reaching the distance
            // counts.
            if (halfMarathonPoint == null) {
                halfMarathonPoint = crossing(points.get(i - 1), points.get(i), 21097.5);
            }
            if (marathonPoint == null) {
                marathonPoint = crossing(points.get(i - 1), points.get(i), 42195);
            }
        }
    }

    private static MarathonPoint crossing(Point prev, Point cur, double meters) {
        // A segment crosses only when prev is below the distance and cur is at or beyond it; this
        // also rules out a zero-length segment, so the division below never divides by zero.
        if (prev.getDist() >= meters || cur.getDist() < meters) {
            return null;
        }
        // For example, with prev at 21000 m and 6000 s and cur at 21200 m and 6100 s, f = 97.5/200
        // = 0.4875, which gives a time of about 6048.75 s.
        double f = (meters - prev.getDist()) / (cur.getDist() - prev.getDist());
        return new MarathonPoint(prev.getTime() + f * (cur.getTime() - prev.getTime()), cur.getPresp());
    }

    public static MarathonPoint getHalfMarathonPoint() {
        return halfMarathonPoint;
    }

    public static MarathonPoint getMarathonPoint() {
        return marathonPoint;
    }

    /**
     * existing 之后的里程碑（每整公里一个）。extra 为尚未存入 points 的最新点，可为 null。
     */
    public static List<MileStonePoint> generateMileStonePoints(List<Point> points, List<MileStonePoint> existing, Point extra) {
        List<MileStonePoint> all = walk(points, extra);
        // Milestones are recomputed from the start of the track, and the first existing.size() are
        // skipped; the min keeps subList in range when existing holds more than are computed now.
        return new ArrayList<>(all.subList(Math.min(existing.size(), all.size()), all.size()));
    }

    /**
     * 每个整公里处的坐标
     */
    public static List<LatLng> calculateMileStoneLatLng(List<Point> points, Point extra) {
        List<LatLng> latLngs = new ArrayList<>();
        for (MileStonePoint mp : walk(points, extra)) {
            latLngs.add(new LatLng(mp.getLat(), mp.getLng()));
        }
        return latLngs;
    }

    private static List<MileStonePoint> walk(List<Point> points, Point extra) {
        // A copy is used so that appending extra never changes the caller's list.
        List<Point> track = new ArrayList<>(points);
        if (extra != null) {
            track.add(extra);
        }
        List<MileStonePoint> result = new ArrayList<>();
        double distance = 0;
        double lastTime = 0, lastSteps = 0;
        double climb = 0, energy = 0;
        int bpmSum = 0, bpmCount = 0;
        for (int i = 1; i < track.size(); i++) {
            Point prev = track.get(i - 1);
            Point cur = track.get(i);
            double segment = cur.getPredist();
            if (cur.getBpm() > 0) {
                bpmSum += cur.getBpm();
                bpmCount++;
            }
            double done = 0;
            // The loop runs once for each whole kilometre inside this segment; done is the
            // fraction already used, so the remaining length is segment*(1-done). A zero or
            // negative predist skips the loop.
            while (segment > 0 && distance + segment * (1 - done) >= (result.size() + 1) * 1000.0) {
                // f is the fraction of the whole segment where the next kilometre falls: with
                // distance 950, segment 100 and done 0, f = 0.5, and distance then becomes 1000.
                double f = ((result.size() + 1) * 1000.0 - distance) / segment + done;
                double time = prev.getTime() + f * (cur.getTime() - prev.getTime());
                double steps = prev.getSteps() + f * (cur.getSteps() - prev.getSteps());
                // Both times are truncated before subtracting, so dur is whole seconds for this
                // kilometre.
                long dur = (long) time - (long) lastTime;

                MileStonePoint mp = new MileStonePoint();
                mp.setKm(result.size() + 1);
                mp.setTime((long) time);
                mp.setDur(dur);
                // Seconds per kilometre become km/h, for example 300 s gives 12; a zero duration
                // gives 0 to avoid dividing by zero.
                mp.setSp(dur == 0 ? 0 : 3600.0 / dur);
                mp.setSteps((int) (steps - lastSteps));
                // This is steps per minute over the kilometre, using the same zero-duration guard.
                mp.setStepf(dur == 0 ? 0 : (int) ((steps - lastSteps) * 60 / dur));
                // The average heart rate counts only points with a positive bpm since the last
                // milestone, and each point's bpm goes in before its segment is split.
                mp.setAvgbpm(bpmCount == 0 ? 0 : bpmSum / bpmCount);
                // Climb and energy add the carried totals to this segment's share up to the
                // crossing, f - done.
                mp.setClimb(climb + cur.getPrealt() * (f - done));
                mp.setEnergy((float) (energy + cur.getPreenergy() * (f - done)));
                // A latitude of 0 on either end counts as having no position, and then both
                // coordinates are stored as 0.
                boolean located = prev.getLat() != 0 && cur.getLat() != 0;
                mp.setLat(located ? prev.getLat() + f * (cur.getLat() - prev.getLat()) : 0);
                mp.setLng(located ? prev.getLng() + f * (cur.getLng() - prev.getLng()) : 0);
                mp.setLocal_id(cur.getLocal_id());
                result.add(mp);

                // Moving distance and done up to the crossing lets a long segment produce further
                // kilometres in the same loop.
                distance += segment * (f - done);
                done = f;
                lastTime = time;
                lastSteps = steps;
                // These totals restart so that the next kilometre counts only from this crossing.
                climb = 0;
                energy = 0;
                bpmSum = 0;
                bpmCount = 0;
            }
            // The part of the segment after the last crossing carries over into the next
            // kilometre's distance, climb and energy.
            distance += segment * (1 - done);
            climb += cur.getPrealt() * (1 - done);
            energy += cur.getPreenergy() * (1 - done);
        }
        return result;
    }
}
