package com.fenvavo.run.utils;

import com.fenvavo.run.dao.Point;
import com.fenvavo.run.entity.MarathonPoint;

import java.util.List;

public class MarathonPointHelper {

    private static MarathonPoint halfMarathonPoint;
    private static MarathonPoint marathonPoint;

    /**
     * 找出跑过半马(21.0975 公里)和全马(42.195 公里)的那一刻，用时按两点间距离插值；
     * 结果由 getHalfMarathonPoint/getMarathonPoint 取出，没跑到的为 null
     */
    public static void generateMaraPoint(List<Point> points) {
        halfMarathonPoint = null;
        marathonPoint = null;
        for (int i = 1; i < points.size(); i++) {
            if (halfMarathonPoint == null) {
                halfMarathonPoint = crossing(points.get(i - 1), points.get(i), 21097.5);
            }
            if (marathonPoint == null) {
                marathonPoint = crossing(points.get(i - 1), points.get(i), 42195);
            }
        }
    }

    private static MarathonPoint crossing(Point prev, Point cur, double meters) {
        if (prev.getDist() >= meters || cur.getDist() < meters) {
            return null;
        }
        double f = (meters - prev.getDist()) / (cur.getDist() - prev.getDist());
        return new MarathonPoint(prev.getTime() + f * (cur.getTime() - prev.getTime()), cur.getPresp());
    }

    public static MarathonPoint getHalfMarathonPoint() {
        return halfMarathonPoint;
    }

    public static MarathonPoint getMarathonPoint() {
        return marathonPoint;
    }
}
