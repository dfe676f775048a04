/*
 * Buffers incoming track points behind an anchor point and turns them into the next point to
 * record. The first point added after clear becomes the anchor and sets the queue state. reset and
 * resetWithState cut the buffer back to a single anchor. availablePoint picks a point from the
 * counted window and fills its segment figures relative to the anchor. Unless state is 1,
 * fillPrevStats then fills time, energy, speed and step figures and makes that point the new
 * anchor.
 */
package com.fenvavo.run.engine;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.utils.CalorieCalculator;
import com.fenvavo.run.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import io.chgocn.plug.util.Log2;

public class PointQueue {

    private List<Point> points;
    private Point anchor;
    private int state;
    private int cursor;
    private int capacity;
    /**
     * Stops at capacity while the list keeps growing, so with capacity 3, four adds leave size 3
     * and four list entries.
     */
    private int size;

    public PointQueue(int capacity) {
        this.capacity = capacity;
        cursor = 0;
        size = 0;
        state = 0;
        points = new ArrayList<>();
    }

    public void addPoint(Point point) {
        // With no anchor, the point becomes the anchor and is then added, so the anchor sits at
        // index 0.
        if (anchor == null) {
            points.clear();
            size = 0;
            anchor = point;
            state = point.getState();
        }
        points.add(point);
        if (size < capacity)
            size++;
        cursor++;
        if (cursor >= capacity)
            cursor = 0;
    }

    public void reset() {
        Log2.e("KoBufferQueue", "reset()");
        points.clear();
        size = 0;
        // Keeps the anchor as the only entry and leaves state unchanged; without an anchor the
        // queue ends empty.
        if (anchor != null) {
            points.add(anchor);
            size++;
        }
    }

    public void resetWithState(Point point) {
        Log2.e("KoBufferQueue", "reset()");
        points.clear();
        anchor = point;
        points.add(anchor);
        size = points.size();
        state = point.getState();
    }

    public void clear() {
        Log2.e("KoBufferQueue", "clear()");
        points.clear();
        anchor = null;
        size = 0;
    }


    public boolean isEmpty() {
        // Reports empty until five points are counted.
        return size < 5;
    }

    public Point getAnchor() {
        return anchor;
    }

    public int getState() {
        return state;
    }

    public boolean isFull() {
        return size == capacity;
    }

    public boolean isNotNull() {
        return size > 1;
    }

    public Point lastPoint() {
        Point last = null;
        // Needs at least two stored points, else null; the last point's predist becomes its
        // straight distance in metres from point 0.
        if (points.size() > 1) {
            last = points.get(points.size() - 1);
            float dist_diff = com.amap.api.maps.AMapUtils.calculateLineDistance(
                    new LatLng(points.get(0).getLat(),
                            points.get(0).getLng()),
                    new LatLng(last.getLat(),
                            last.getLng()));
            last.setPredist(dist_diff);
        }
        return last;
    }

    /**
     * Needs at least one point and an anchor. If the summed predist of the inner points is below
     * the straight distance from point 0 to the last counted point, the second-to-last point is
     * chosen unless it is the anchor, else the last.
     */
    public Point availablePoint() {
        float total_dist_acc = 0;
        // Sums only the inner counted points, so with size 4 indices 1 and 2 are added and both
        // ends skipped.
        for (int i = 1; i < size - 1; i++) {
            total_dist_acc += points.get(i).getPredist();
        }
        float intersection_dist_diff = com.amap.api.maps.AMapUtils.calculateLineDistance(
                new LatLng(points.get(0).getLat(),
                        points.get(0).getLng()),
                new LatLng(points.get(size - 1).getLat(),
                        points.get(size - 1).getLng()));
        Point available;
        float dist_diff = intersection_dist_diff;
        if (total_dist_acc < intersection_dist_diff && points.get(size - 2) != anchor) {
            available = points.get(size - 2);
        } else {
            available = points.get(size - 1);
        }
        if (!(total_dist_acc > intersection_dist_diff)) {    //累计距离不大于首尾直线距离时，改用点0到选中点的直线距离
            dist_diff = com.amap.api.maps.AMapUtils.calculateLineDistance(
                    new LatLng(points.get(0).getLat(),
                            points.get(0).getLng()),
                    new LatLng(available.getLat(),
                            available.getLng()));
        }
        // Values are formatted and parsed back, rounding predist and dist to 2 decimals and prealt
        // to 1; dist adds this segment to the anchor's cumulative distance.
        available.setPredist(Float.valueOf(FormatUtils.numberFormat(dist_diff, 2)));
        available.setPrealt(Double.valueOf(FormatUtils.numberFormat(available.getAlt() - anchor.getAlt(), 1)));
        available.setDist(Float.valueOf(FormatUtils.numberFormat(dist_diff + anchor.getDist(), 2)));
        Log2.e("KoBufferQueue", "availablePoint1: " + available.toString());
        // In state 1 the segment adds no distance and the anchor is not advanced, so the next call
        // measures from the same anchor.
        if (state == 1) {
            available.setPredist(0f);
            available.setDist(anchor.getDist());
        } else {
            available = this.fillPrevStats(available);
        }

        return available;
    }

    private Point fillPrevStats(Point available) {
        // pretime and presteps are differences from the anchor, so they must be taken before the
        // anchor is replaced below.
        available.setPretime(available.getTime() - anchor.getTime());
        // With no stored weight, uses 60 when gender equals 男 and 45 otherwise; distance is passed
        // in kilometres.
        available.setPreenergy(Float.valueOf(FormatUtils.numberFormat(CalorieCalculator.calculateCalories(
                TextUtils.isEmpty(AppContext.getInstance()
                        .getUserInfo().getWeight()) ?
                        ("男".equals(AppContext.getInstance().getUserInfo().getGender()) ? "60" : "45")
                        : AppContext.getInstance().getUserInfo().getWeight(), available.getPredist() / 1000), 2)));
        // Kilometres over pretime divided by 3600, so 500 m over a pretime of 180 gives 0.5 / 0.05
        // = 10.
        available.setPresp(Float.valueOf(FormatUtils.numberFormat(available.getPredist() / 1000 / (available.getPretime() / 60f / 60), 2)));
        available.setPresteps(available.getSteps() - anchor.getSteps());
        // Steps per minute, truncated: 30 steps over a pretime of 20 gives 30 / (20/60) = 90.
        available.setPrestepf((int) (available.getPresteps() / (available.getPretime() / 60f)));
        anchor = available;
        return available;
    }

}
