/*
 * Shows a run's route on an AMap: recorded GPS points go through
 * TrackMapManager.gpsPointRevertLatLng and are drawn as solid segments where the runner moved and
 * dotted segments where the run was paused, with start, end and kilometre markers and camera moves
 * added. Nearly all drawing and camera work is handed to the one TrackMapManager built in the
 * constructor over the same map. The controller holds the shared state: isLocating switches
 * between following the location fix and showing a loaded track, lastLatLng holds the newest track
 * point for later centering, and mileStoneCount plus the interval fields decide which kilometre
 * markers show at the current zoom. The zoom-based milestone methods do nothing useful until a
 * route load has set mileStoneCount through loadMilesImage.
 */
package com.fenvavo.run.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.utils.MarathonPointHelper;
import com.fenvavo.run.utils.ZoomLevelUtils;

import io.chgocn.plug.util.Logger;
import io.chgocn.plug.util.Log2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RouteMapController {

    private static final String TAG = RouteMapController.class.getSimpleName();
    /**
     * Every overlay, marker and camera call goes through this manager, so the controller keeps no
     * map objects of its own.
     */
    private TrackMapManager routeOverlay;
    private Context context;
    private AMap aMap;
    /**
     * A zero minimum counts as unset, and the maxima start at zero and only grow, so the first
     * point seeds the range.
     */
    private double maxLng, minLng, maxLat, minLat;// 地图路线的坐标范围
    private AtomicBoolean firstLoad = new AtomicBoolean(true);
    /**
     * Consumed only when the centering condition in the filtering loadRouteLine actually reaches
     * compareAndSet, so it lets exactly one such call center the camera.
     */
    private AtomicBoolean firstCenter = new AtomicBoolean(true);
    // 是否执行过居中自适应地图
    private boolean centerFinished = false;
    
    /**
     * Kilometre step for visible milestone markers (1, 2, 5, 10 or 15), picked from the zoom
     * level.
     */
    private int mileStoneInterval = 1;
    /**
     * Interval last reported as changed by setMileVisibleByZoomLevel; it starts at 0, which never
     * matches a real interval.
     */
    private int shownMileInterval = 0;
    /**
     * True while only a location fix is shown (initially and after initLocation), false once a
     * route is loaded; selfAdaptionMapView branches on it.
     */
    public boolean isLocating = true;

    /**
     * -1 means no default captured yet; it is set once by setDefaultMileStoneCountByZoomLevel and
     * restored by setDefaultMileStoneInterval.
     */
    private int defaultMileInterval = -1;
    private float defaultZoomLevel = -1f;
    
    /**
     * Size of the computed milestone position list from the last loadMilesImage; zoom-based
     * intervals apply only when it exceeds 5.
     */
    private int mileStoneCount = 0;

    /**
     * Converted coordinate of the latest non-null track point, written by both loadRouteLine
     * variants and kept across reset.
     */
    private LatLng lastLatLng, centerPoint;
    private LatLng locationLatLng; // 定位地理坐标

    /**
     * The manager shares the caller's context and map, so clearing the map in reset also affects
     * what it drew.
     */
    public RouteMapController(Context context, AMap aMap) {
        this.context = context;
        this.aMap = aMap;
        routeOverlay = new TrackMapManager(context, aMap);
    }

    /**
     * Example: the first point (39.9, 116.4) sets minLat 39.9 and minLng 116.4 because both were
     * 0, and maxLat and maxLng also rise from 0 to those values.
     */
    private void updateBounds(LatLng point) {
        if (minLng == 0) {
            minLng = point.longitude;
        }
        if (minLat == 0) {
            minLat = point.latitude;
        }

        if (point.longitude < minLng) {
            minLng = point.longitude;
        }
        if (point.longitude > maxLng) {
            maxLng = point.longitude;
        }
        if (point.latitude < minLat) {
            minLat = point.latitude;
        }
        if (point.latitude > maxLat) {
            maxLat = point.latitude;
        }
    }

    public void addBgLineOverLay() {
        routeOverlay.addBgLineOverLay();
    }

    public void addWhiteOverlay(LatLng latlng) {
        routeOverlay.addWhiteOverLay(latlng);
    }

    public void clearLocation() {
        routeOverlay.clearLocation();
    }

    public void getMarkerState() {
        routeOverlay.getMarkerState();
    }

    /**
     * Puts the end marker on the fix without moving the camera, stores it for later centering and
     * marks the controller as locating.
     */
    public void initLocation(double lat, double lng, boolean isCenter) {

        routeOverlay.setEndPoint(new LatLng(lat, lng), false);

        locationLatLng = new LatLng(lat, lng);

        if (isCenter) {
            routeOverlay.moveToCenter(locationLatLng);
        }

        isLocating = true;
    }

    /**
     * Reads the manager's centered field directly rather than a flag kept here.
     */
    public boolean isMoveToCenter() {
        return routeOverlay.centered;
    }

    public boolean isfinishCenter() {
        return centerFinished;
    }

    /**
     * Clears earlier route tracker markers and then adds one marker per entry of kilos; points
     * supplies only its size, stored as mileStoneCount, and nothing is drawn when points is null
     * or kilos is empty.
     */
    public void loadMilesImage(List<LatLng> points, List<MileStonePoint> kilos, boolean isCenter) {
        routeOverlay.clearRouteTracker();
        if (points != null) {
            if (kilos.size() > 0) {
                Log2.e(TAG, "loadMilesImage()...");
                mileStoneCount = points.size();
                for (int i = 0; i < kilos.size(); i++) {
                    LatLng ll = null;
                    if (isCenter) {
                        // Kilometre coordinates are converted like track points only when isCenter
                        // is true; otherwise they are used as given.
                        ll = routeOverlay.gpsPointRevertLatLng(kilos.get(i).getLat(), kilos.get(i).getLng());
                    } else {
                        ll = new LatLng(kilos.get(i).getLat(), kilos.get(i).getLng());
                    }
                    routeOverlay.addOneMileOverLay(ll, kilos.get(i).getKm());
                }
            }
        }
    }

    /**
     * Loads a full route without filtering out zero coordinates and always places the start and
     * end markers without moving the camera.
     */
    public void loadRouteLine(List<Point> mPointList, List<MileStonePoint> kilos, Point pauseIntervalPoint) {
        isLocating = false;

        clearLocation();
        List<LatLng> points = new ArrayList<LatLng>();
        if (mPointList.size() > 0) {
            Point p = mPointList.get(mPointList.size() - 1);
            // The camera targets pauseIntervalPoint rather than the last track point, so it must
            // be non-null whenever the list is non-empty.
            LatLng l = routeOverlay.gpsPointRevertLatLng(pauseIntervalPoint.getLat(), pauseIntervalPoint.getLng());
            routeOverlay.moveToCenter(l);
        }

        // Paired with clearPreLines at the end, but that call only runs when at least two points
        // were drawn.
        routeOverlay.copyPreLines();

        // Milestone positions are computed from the raw points with no pause point, separately
        // from the drawing below.
        List<LatLng> kilosList =
                MarathonPointHelper.calculateMileStoneLatLng(mPointList, null);
        Logger.e(TAG, "计算里程碑个数: " + kilosList.size());

        // The second pass looks up points with the same index i as mPointList, which matches only
        // while no element is null.
        for (int i = 0; i < mPointList.size(); i++) {

            Point p = mPointList.get(i);
            if (p != null) {
                LatLng l = routeOverlay.gpsPointRevertLatLng(p.getLat(), p.getLng());
                updateBounds(l);
                points.add(l);
                if (i == 0 && l != null) {
                    routeOverlay.setStartPoint(l, false, true);
                }
                lastLatLng = l;
                centerPoint = lastLatLng;
            }

        }
        // With fewer than two points no lines, milestones or end marker are drawn.
        if (points.size() > 1) {
            List<LatLng> cachlatLng = new ArrayList<LatLng>();
            List<LatLng> dotlatLng = new ArrayList<LatLng>();
            // State 0 is moving and 1 is paused; for states A0 B0 C1 D1 E0 this draws solid [A,B],
            // a dotted [B], dotted [C,D,E], and then solid [E] plus an empty dotted list from the
            // final flushes.
            for (int i = 0; i < mPointList.size(); i++) {
                Point p = mPointList.get(i); // 0正常 1暂停
                if (p != null) {
                    if (p.getState() == 0) {
                        // 暂停  结束上一个
                        cachlatLng.add(points.get(i));
                        if (i + 1 <= mPointList.size() - 1 && mPointList.get(i + 1).getState() == 1) {

                            routeOverlay.addLine(cachlatLng);
                            cachlatLng.clear();
                        }

                    } else if (p.getState() == 1) {
                        // 暂停
                        if (i > 0 && i < mPointList.size() && mPointList.get(i - 1).getState() == 0) {
                            // 上一个 为开始状态  画一个点
                            Logger.e(TAG, "暂停前一个点");
                            dotlatLng.add(points.get(i - 1));
                            routeOverlay.addDotLine(dotlatLng);
                            dotlatLng.clear();
                        }
                        // 画线 获取下一个
                        dotlatLng.add(points.get(i));

                        if ( i < mPointList.size() - 1  && mPointList.get(i + 1).getState() == 0) {
                            // 后一个 为开始状态  画一个点

                            Logger.e(TAG, "暂停后一个点");
                            dotlatLng.add(points.get(i + 1));
                            routeOverlay.addDotLine(dotlatLng);
                            dotlatLng.clear();
                        }
                    }
                }

            }

            // Flushes the segment still open after the loop, which can hold one point or none.
            routeOverlay.addLine(cachlatLng);
            // 最后画点
            routeOverlay.addDotLine(dotlatLng);


            points.clear();
            loadMilesImage(kilosList, kilos, true);
            routeOverlay.setEndPoint(lastLatLng, false);
            routeOverlay.clearPreLines();
        }
    }

    /**
     * Like the first variant, but drops points and milestones whose latitude or longitude is
     * exactly 0, and lets the flags decide centering, start/end camera moves and whether milestone
     * markers load.
     */
    public void loadRouteLine(List<Point> gpsPoints, List<MileStonePoint> kilos, boolean moveToCenter, boolean isCenter,
                                                        Point pauseIntervalPoint, boolean ifLoadImg, boolean first){
        List<Point> mPointList = new ArrayList<>();
        List<MileStonePoint> mKilos = new ArrayList<>();
        for (int i = 0; i < gpsPoints.size(); i++) {
            Point p = gpsPoints.get(i);
            if (p.getLat() != 0 && p.getLng() != 0) {
                mPointList.add(p);
            }
        }

        for (int i = 0; i < kilos.size(); i++) {
            MileStonePoint p = kilos.get(i);
            if (p.getLat() != 0 && p.getLng() != 0) {
                mKilos.add(p);
            }
        }

        isLocating = false;
        clearLocation();
        List<LatLng> points = new ArrayList<LatLng>();
        // The pause point, when given, takes priority over the last filtered point as the
        // centering target.
        if (mPointList.size() > 0 || pauseIntervalPoint != null) {
            Point p;
            if (pauseIntervalPoint != null) {
                p = pauseIntervalPoint;
            } else {
                p = mPointList.get(mPointList.size() - 1);
            }
            LatLng l = routeOverlay.gpsPointRevertLatLng(p.getLat(), p.getLng());
            // Centers only when isCenter is set and the zoom is exactly 18, only one point is
            // left, first is true, or firstCenter has not yet been consumed; short-circuiting
            // means firstCenter is not consumed when an earlier clause already holds.
            if (isCenter && (aMap.getCameraPosition().zoom == 18.0f || mPointList.size() == 1 || first || firstCenter.compareAndSet(true, false))) {
                routeOverlay.moveToCenter(l);
            }
        }

        routeOverlay.copyPreLines();

        // Uses the unfiltered gpsPoints plus the pause point, so milestone positions can include
        // points that the drawing skipped.
        List<LatLng> kilosList =
                MarathonPointHelper.calculateMileStoneLatLng(gpsPoints, pauseIntervalPoint);
        Logger.e(TAG, "计算里程碑个数: " + kilosList.size());

        for (int i = 0; i < mPointList.size(); i++) {

            Point p = mPointList.get(i);
            if (p != null) {
                LatLng l = routeOverlay.gpsPointRevertLatLng(p.getLat(), p.getLng());
                updateBounds(l);
                points.add(l);
                if (i == 0 && l != null) {
                    // The start marker is skipped when the converted coordinate has a zero
                    // component.
                    if (l.latitude != 0 && l.longitude != 0) {
                        routeOverlay.setStartPoint(l, moveToCenter, isCenter);
                    }
                }

                lastLatLng = l;
                centerPoint = lastLatLng;
            }
        }
        if (points.size() > 1) {
            List<LatLng> cachlatLng = new ArrayList<LatLng>();
            List<LatLng> dotlatLng = new ArrayList<LatLng>();
            // Unlike the first variant, a solid run also takes the first paused point: for A0 B0
            // C1 D1 E0 this draws solid [A,B,C], dotted [C,D,E], then solid [E] and an empty
            // dotted list.
            for (int i = 0; i < mPointList.size(); i++) {
                Point p = mPointList.get(i);
                if (p != null) {
                    if (p.getState() == 0) {
                        cachlatLng.add(points.get(i));
                        if (i + 1 <= mPointList.size() - 1 && mPointList.get(i + 1).getState() == 1) {
                            // 暂停 结束上一个
                            cachlatLng.add(points.get(i + 1));
                            routeOverlay.addLine(cachlatLng);
                            cachlatLng.clear();
                        }

                    } else if (p.getState() == 1) {
                        // 暂停
                        if (i > 0 && i < mPointList.size() && mPointList.get(i - 1).getState() == 0) {
                            // Only logs here; no single-point dotted segment is drawn before a
                            // pause in this variant.
                            Logger.e(TAG, "暂停前一个点");
                        }
                        // 画线 获取下一个
                        dotlatLng.add(points.get(i));

                        if (i < mPointList.size() - 1  && mPointList.get(i + 1).getState() == 0) {
                            // 后一个 为开始状态  画一个点

                            Logger.e(TAG, "暂停后一个点");
                            dotlatLng.add(points.get(i + 1));
                            routeOverlay.addDotLine(dotlatLng);
                            dotlatLng.clear();
                        }
                    }
                }

            }


            routeOverlay.addLine(cachlatLng);
            // 最后画点
            routeOverlay.addDotLine(dotlatLng);

            points.clear();
            // Milestones use the filtered list and are converted like track points.
            if (ifLoadImg) {
                loadMilesImage(kilosList, mKilos, true);
            }
            if (lastLatLng.latitude != 0 && lastLatLng.longitude != 0) {
                routeOverlay.setEndPoint(lastLatLng, moveToCenter);
            }
            routeOverlay.clearPreLines();
        }
    }

    /*
     * 将地图移动到最后一个轨迹点，没有轨迹时移动到定位点
     */
    public void moveToCenter(boolean ifInTraining) {
        // The last track point takes priority over the location fix; with neither known nothing
        // moves, and during training the small-map camera call is used.
        if(lastLatLng != null || locationLatLng != null) {
            if (lastLatLng == null) {
                routeOverlay.moveToCenter(locationLatLng);
            } else {
                if (ifInTraining) {
                    routeOverlay.moveCameraOnSmallMap(lastLatLng);
                } else {
                    routeOverlay.moveToCenter(lastLatLng);
                }
            }
        }

    }

    public void moveToCenterByLine(List<Point> linePoints) {
        routeOverlay.moveToCenter(linePoints);
    }

    public void moveToCenterByZoomLevel(List<Point> linePoints) {
        routeOverlay.moveToCenterByZoomLevel(linePoints);
    }

    /**
     * Does nothing before any route has been loaded.
     */
    public void moveToCenterOnFocus() {
        if (lastLatLng != null) {
            routeOverlay.moveToCenter(lastLatLng, true);
        }
    }
    /**
     * Clears the whole map and the manager's state; the controller's own fields, such as
     * lastLatLng and the interval values, keep their values.
     */
    public void reset() {
        aMap.clear();
        routeOverlay.reset();
    }

    public void resetLocation() {
        routeOverlay.resetLocation();
    }

    /**
     * With a loaded route the manager fits the view; while locating it only centers on the fix if
     * one exists, and in every case the centering counts as finished.
     */
    public void selfAdaptionMapView(boolean isCenter) {
        if (!isLocating) {
            Logger.e(TAG, "自适应地图版本");
            routeOverlay.selfAdaptionMapView(isCenter);
        } else {
            if (locationLatLng != null) {
                routeOverlay.moveToCenter(locationLatLng);
            }
        }
        centerFinished = true;
    }

    /**
     * centerPoint is set only if still null, so a later call moves the camera but keeps the first
     * stored value.
     */
    public void setCenter(LatLng l) {
        routeOverlay.moveToCenter(l);
        if (centerPoint == null) {
            centerPoint = l;
        }
    }

    /**
     * Tests thresholds from ZoomLevelUtils in the order 1, 2, 5, 10 and takes the first one the
     * zoom meets, with 15 as the fallback; for example, a zoom below the level for 1 but at least
     * the level for 2 gives an interval of 2.
     */
    public void setDefaultMileStoneCountByZoomLevel(boolean isMoveToCenter) {
        if (mileStoneCount > 5) {
            float currentZoom = routeOverlay.getZoomLevel();
            Logger.e(TAG, "zoomLevel : " + currentZoom);
            if (currentZoom >= ZoomLevelUtils.getKiloMarkerZoomLevel(1)) {
                mileStoneInterval = 1;
            } else if (currentZoom >= ZoomLevelUtils.getKiloMarkerZoomLevel(2)) {
                mileStoneInterval = 2;
            } else if (currentZoom >= ZoomLevelUtils.getKiloMarkerZoomLevel(5)) {
                mileStoneInterval = 5;
            } else if (currentZoom >= ZoomLevelUtils.getKiloMarkerZoomLevel(10)) {
                mileStoneInterval = 10;
            } else {
                mileStoneInterval = 15;
            }

            Logger.e(TAG, "mileStoneInterval : " + mileStoneInterval);

            // Captured only once, on the first call with isMoveToCenter true, so later zoom
            // changes do not overwrite the default.
            if (defaultMileInterval == -1 && isMoveToCenter) {
                defaultMileInterval = mileStoneInterval;
                defaultZoomLevel = currentZoom;
            }

        }
    }

    /**
     * No effect until a default has been captured.
     */
    public void setDefaultMileStoneInterval() {
        if (defaultMileInterval != -1) {
            mileStoneInterval = defaultMileInterval;
        }
    }

    public void setEndText(String text) {
        routeOverlay.setMarkerTile(text);
    }

    /**
     * Base width 6 scaled, so a scale of 1.5 gives 9.
     */
    public void setLineWidthScale(float scale) {
        routeOverlay.setLineWidth(6 * scale);
    }

    /**
     * The location's coordinates are passed as given, while the Point overload below converts them
     * first.
     */
    public void setLocation(AMapLocation location, boolean first) {
        routeOverlay.setLocation(new LatLng(location.getLatitude(), location.getLongitude()), first);
    }

    public void setLocation(Point p, boolean first) {
        routeOverlay.setLocation(routeOverlay.gpsPointRevertLatLng(p.getLat(), p.getLng()), first);
    }

    /**
     * Never captures a default, because it passes false; it returns true only when the interval
     * changed since the last true result, so the first call returns true even with five or fewer
     * milestones, since the interval stays at 1 and differs from 0.
     */
    public boolean setMileVisibleByZoomLevel() {
        boolean result = false;

        setDefaultMileStoneCountByZoomLevel(false);
        if (shownMileInterval != mileStoneInterval) {
            shownMileInterval = mileStoneInterval;

            result = true;
        }
        return result;
    }

    /*
     * 按当前里程碑间隔显示里程碑
     */
    public void setRoadSignVisible() {
        routeOverlay.setMileStoneVisible(mileStoneInterval);
    }

    /**
     * Showing applies the current interval, while hiding uses the manager's boolean overload.
     */
    public void setRoadSignVisible(boolean visible) {
        if (visible) {
            setRoadSignVisible();
        } else {
            routeOverlay.setMileStoneVisible(false);
        }
    }

    public void setWhiteCanvasVisible(boolean isVisible) {
        routeOverlay.setWhiteCanvasVisible(isVisible);
    }
}
