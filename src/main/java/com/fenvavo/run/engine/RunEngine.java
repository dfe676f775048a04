/*
 * Turns location fixes, step counts, heart-rate events and a one-second timer into a running
 * record. The record holds committed track points, per-kilometre milestone points, 5 km mark
 * points and half and full marathon splits, which it saves through DbService and pushes out
 * through the dispatch methods. The constructor builds the timer and GPS callbacks, init creates
 * the GPS, time and step engines, and onCreate registers and starts them, so init and a summary
 * with a parsable date must come before onCreate. A GPS fix passes through detectPoints,
 * acceptLocation, handleLocation and buildPoint into a PointQueue, and a full queue hands a point
 * to commitPoint, which advances distance and the summary. Under a long weak signal, openSensor
 * commits points measured by steps times stride, and pause and resume flush the queued point with
 * a state flag.
 */
package com.fenvavo.run.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.activity.LockScreenActivity;
import com.fenvavo.run.dao.MarkPoint;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.SportData;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.HeartRateControlSpeed;
import com.fenvavo.run.entity.KsGpsSender;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.step.StepSensorService;
import com.fenvavo.run.utils.CalorieCalculator;
import com.fenvavo.run.utils.DeviceBrandUtils;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.MarathonPointHelper;
import com.fenvavo.run.utils.StepDistanceUtils;
import com.fenvavo.run.utils.TextToSpeecher;
import com.amap.api.maps.AMapUtils;
import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class RunEngine extends BaseSportEngine {

    /**
     * Incremented whenever a point carrying a nonzero heart rate is built by buildStepPoint or
     * committed by commitPoint.
     */
    private int bpmCount;
    /**
     * Half and full marathon split marks, each set once by updateSummary and spliced into the list
     * built by getRunningData.
     */
    private MarkPoint halfMarkPoint;
    private MarkPoint fullMarkPoint;

    protected GpsNewEngine gpsEngine;
    protected TimeEngine timeEngine;

    /**
     * Set true on a location error or a network-only fix, and false on each GPS fix.
     */
    private boolean locationLost;
    /**
     * Set by a heart-rate-lost event; the next valid reading clears it and plays the resume sound.
     */
    private boolean heartLost = false;

    /**
     * running is true from onCreate until onDestroy. started becomes true once acceptLocation
     * fixes the start point, and from then on every fix is queued. When startPending is true,
     * buildPoint also appends its point straight to points and clears the flag.
     */
    protected boolean running;
    protected boolean started;
    protected boolean paused;
    protected boolean startPending;

    /**
     * Counts consecutive onSignalChanged calls that report the same signal type. weakSignalSpoken
     * stops the signal announcement from repeating within one streak.
     */
    private int weakSignalCount = 0;
    private boolean weakSignalSpoken = false;

    protected StepSensorService stepCounter;

    protected SportData currentSportData;

    /**
     * Holds totalSteps as it stood at the last commit, so openSensor adds step points only while
     * the runner has taken steps since then.
     */
    private int lastStepsAtPoint = -1;

    /**
     * The user's height in metres, capped at 1.77, used as the stride length when converting steps
     * to distance.
     */
    private double strideMetres;
    private boolean gpsPaused = false;

    private long gpsTime;

    /**
     * Wall-clock start of the run in milliseconds. It is parsed from the summary date in onCreate
     * and recomputed from GPS time when the start point is fixed.
     */
    private long startMillis;

    /**
     * Listens for minute ticks, which trigger the midnight-distance snapshot, and for clock or
     * time-zone changes, which recompute tickOffset.
     */
    private BroadcastReceiver tickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent carries no action to inspect and is ignored.
            if (intent == null) {
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                Logger.e("KoEngine", "当前时间:" + System.currentTimeMillis() / 1000 + ", 差值: " + tickOffset + ", time24Millons/1000： " + midnightMillis / 1000);
                // Checks that the offset-corrected clock falls in the minute that starts at next
                // midnight, then stores the distance covered so far, in km with two decimals, as
                // the "midnight" extra.
                long adjustedSeconds = System.currentTimeMillis() / 1000 - tickOffset;
                if (adjustedSeconds >= midnightMillis / 1000 && adjustedSeconds < midnightMillis / 1000 + 60) {
                    summary.setExtra("{\"midnight\":" + Double.valueOf(FormatUtils.numberFormat(totalDistance / 1000, 2)) + "}");
                    DbService.getInstance(context).saveSummary(summary);
                }

            } else if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)
                    || intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {

                // Seconds by which the wall clock has drifted from start plus timer. Example:
                // start 10:00:00, 600 s elapsed, clock now reads 10:15:00, so the offset is 300
                // and later ticks subtract 300 s before comparing with midnight.
                tickOffset = System.currentTimeMillis() / 1000 - startMillis/1000 - elapsedSeconds;
                Logger.e("KoEngine", "intent.getAction(): " + intent.getAction() + ", deltaTime: " + tickOffset);
            }
        }
    };
    /**
     * Stays zero until a time or time-zone change is received.
     */
    private long tickOffset = 0;

    /**
     * heartRateTime is the time of the latest reading. heartRateZoneTime is when the current zone
     * started being held, and a zone is announced once it has been held for heartRateHoldMillis
     * (15000 ms).
     */
    private long heartRateTime;
    private long heartRateZoneTime;
    private long heartRateHoldMillis = 1000 * 15;
    private boolean heartSpoken = false;
    /**
     * lastHeartZone is the zone most recently announced. spokenHeartZone is the zone whose hold
     * timer is running. firstWeakSignal requires the first signal announcement of the run to be a
     * weak one.
     */
    private int lastHeartZone = -1;
    private boolean firstWeakSignal = true;
    private int heartZone = -1;
    private int spokenHeartZone = -1;

    /**
     * Queue of buffered GPS points. When isFull reports true, handleLocation commits its
     * availablePoint and resets it.
     */
    protected PointQueue pointBuffer;

    /**
     * Reference point for measuring the next segment. buildPoint sets it before the start is
     * fixed, and addBufferPoint and commitPoint set it afterwards; acceptLocation clears it when
     * fixing the start point.
     */
    protected Point lastPoint;
    /**
     * Id of the run record, stamped on every point and mark, and used to delete the record when
     * the run is too short.
     */
    protected long localId;

    protected Summary summary;
    /**
     * Running totals: seconds counted by the timer callback, metres, calories, steps read from the
     * step counter, and metres of climb.
     */
    protected int elapsedSeconds = 0;
    protected int totalBpm = 0;
    private int heartRate = 0;
    protected float totalDistance = 0;
    protected float totalEnergy = 0;
    protected int totalSteps = 0;
    protected double totalClimb = 0;

    private AtomicBoolean firstLocationFlag = new AtomicBoolean(true);

    protected TimeEngine.TimeCallback timeCallback;
    protected GpsNewEngine.GpsLocationCallback gpsCallback;

    /**
     * Previous fix, used to drop fixes whose latitude, longitude and altitude all repeat.
     */
    private AMapLocation lastLocation;

    /**
     * Read once at construction and null when no heart-rate control setting is stored; it gates
     * zone announcements and pace advice.
     */
    private final HeartRateControlSpeed heartRateControl;

    /**
     * Next local midnight in milliseconds, used by tickReceiver.
     */
    private long midnightMillis;

    private GpsNewEngine.GpsSignalType signalType;

    /**
     * Start point written by acceptLocation; it is filled and saved only while started is false,
     * which happens once.
     */
    private Point tempPoint;

    public RunEngine() {

        // Setting HOUR_OF_DAY to 24 on a lenient Calendar rolls over to 00:00 of the next day.
        // Milliseconds are not cleared, which does not matter because the receiver compares whole
        // seconds.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 24);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);

        midnightMillis = midnight.getTimeInMillis();

        Logger.e("KoEngine", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(midnightMillis));

        signalType = GpsNewEngine.GpsSignalType.WEAK;

        // Converts height from centimetres to metres and caps it. Example: 180 gives 1.80, capped
        // to 1.77; 170 gives 1.70.
        strideMetres = Double.valueOf(AppContext.getInstance().getUserInfo().getHeight()) / 100 > 1.77d
                ? 1.77d
                : Double.valueOf(AppContext.getInstance().getUserInfo().getHeight()) / 100;

        heartRateControl = AppContext.get("heart_control_speed", HeartRateControlSpeed.class, null);

        points = new ArrayList<>();
        filteredPoints = new ArrayList<>();
        bufferPoints = new ArrayList<>();
        mileStonePoints = new ArrayList<>();
        markPoints = new ArrayList<>();
        heartRates = new ArrayList<>();

        tempPoint = new Point();

        // Queue capacity argument is 5.
        pointBuffer = new PointQueue(5);

        timeCallback = new TimeEngine.TimeCallback() {
            @Override
            public void onSleepTimesUp() {
                // When the sleep timer expires, the run pauses, unless it is already paused.
                if (!paused) {
                    onPause();
                }
            }

            @Override
            public void onTimeTick(long elapsedTime) {

                // While paused, the same time, steps and heart rate are re-sent so listeners keep
                // updating without the counters moving.
                if (paused) {

                    dispatchKsTime("" + elapsedSeconds, totalSteps, heartRate);

                } else {

                    //normal updating time and step
                    totalSteps = stepCounter.getTotalSteps();
                    Logger.e("KoEngine", stepCounter.getTotalSteps());
                    // Catches up on every whole second the timer is ahead of elapsedSeconds,
                    // saving and dispatching each one. Example: elapsedSeconds 10 and elapsedTime
                    // 12500 give 2 iterations, dispatching 11 and 12. If the timer is behind, the
                    // count is negative and the loop does nothing.
                    int newSeconds = (int) (elapsedTime / 1000) - elapsedSeconds;
                    for (int i = 0; i < newSeconds; i++) {
                        elapsedSeconds++;
                        summary.setSteps(totalSteps);
                        summary.setTime(elapsedSeconds);

                        DbService.getInstance(context).saveSummary(summary);

                        dispatchKsTime("" + elapsedSeconds, totalSteps, heartRate);
                    }

                    // Heart-rate pace advice is spoken when the summary time is a multiple of 60
                    // s.
                    if (summary.getTime() % 60 == 0) {
                        speakHeartRateAdvice();
                    }

                    // While the screen is off, the lock-screen activity is relaunched at seconds
                    // 3, 33, 63 and so on, unless it is already initialized; Huawei devices are
                    // skipped.
                    if (screenOffState && elapsedSeconds % 30 == 3) {
                        if (!LockScreenActivity.initialized) {
                            if(!DeviceBrandUtils.isHuawei()) {
                                Log.e("KoEngine", "KoEngine 定时器 开启锁屏");
                                context.startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }
                    }
                }
            }
        };

        gpsCallback = new GpsNewEngine.GpsLocationCallback() {

            @Override
            public void onLocationChanged(AMapLocation location) {
                Log2.e("KoEngine", "onLocationChanged()");
                // A GPS fix counts as a strong signal and clears the lost flags before the
                // duplicate check.
                locationLost = false;
                gpsPaused = false;
                onSignalChanged(GpsNewEngine.GpsSignalType.STRENGTH);
                // A fix identical in latitude, longitude and altitude to the previous one is
                // dropped and does not replace lastLocation.
                if (lastLocation != null && (location.getLatitude() == lastLocation.getLatitude() &&
                        location.getLongitude() == lastLocation.getLongitude() &&
                        location.getAltitude() == lastLocation.getAltitude())) {
                    Logger.e("KoEngine", "onLocationChanged: filter same location");
                } else {
                    detectPoints(location);
                    lastLocation = location;
                }
            }

            @Override
            public void onLocationError() {
                // With no fix, the signal is reported weak and listeners get a refresh built from
                // the existing track.
                locationLost = true;
                onSignalChanged(GpsNewEngine.GpsSignalType.WEAK);
                dispatchSender();
            }

            @Override
            public void onNetLocationChanged(AMapLocation location) {
                // Network fixes are treated as a weak signal and never become track points. They
                // only update lastLocation, so an identical GPS fix that follows is filtered out.
                locationLost = true;
                onSignalChanged(GpsNewEngine.GpsSignalType.WEAK);
                if (lastLocation != null && (location.getLatitude() == lastLocation.getLatitude() &&
                        location.getLongitude() == lastLocation.getLongitude() &&
                        location.getAltitude() == lastLocation.getAltitude())) {
                    Logger.e("KoEngine", "onLocationChanged: filter same location");
                } else {
                    lastLocation = location;
                    dispatchSender();
                }
            }
        };
    }

    @Override
    public void init(Context context) {
        // Creates the three sub-engines; onCreate and onDestroy use them, so this must run first.
        super.init(context);
        this.context = context;
        gpsEngine = new GpsNewEngine();
        gpsEngine.init(context);
        timeEngine = new TimeEngine();
        timeEngine.init(context);
        stepCounter = new StepSensorService();
        stepCounter.init(context);
    }

    @Override
    public boolean isRunning() {

        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering on EventBus lets the heart-rate subscriber methods below receive events.
        EventBus.getDefault().register(this);
        startForegroundNotification();
        startSensing();
        setAppForeground();
        // Callbacks are registered on each engine before that engine's onCreate is called.
        gpsEngine.registerCallBack(getCallbacks());
        gpsEngine.registerGpsCallBack(gpsCallback);
        gpsEngine.onCreate();
        timeEngine.registerCallBack(getCallbacks());
        timeEngine.registerTimeCallBack(timeCallback);
        timeEngine.onCreate();
        stepCounter.onCreate();

        running = true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Requires summary to be set with a date in the given format. On a parse failure
            // startMillis keeps its previous value and only the stack trace is printed.
            startMillis = format.parse(summary.getDate()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // Registered on the application context and unregistered in onDestroy.
        AppContext.getAppContext().registerReceiver(tickReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the stored mode and heart-control settings for this run.
        AppContext.remove(context, "target_mode");
        AppContext.remove(context, "heart_control_speed");

        // A run shorter than 90 m is deleted from the cache.
        if (totalDistance < 90) {
            DbService.getInstance(context).deleteCacheRecord(localId);
        }

        gpsEngine.unRegisterCallBack();
        gpsEngine.unRegisterGpsCallBack();
        gpsEngine.onDestroy();
        timeEngine.unRegisterCallBack();
        timeEngine.unRegisterTimeCallBack();
        timeEngine.onDestroy();
        stepCounter.onDestroy();
        running = false;
        AppContext.getAppContext().unregisterReceiver(tickReceiver);
        ((Service) context).stopForeground(true);
    }

    /**
     * Called from onCreate before the GPS and time engines are registered.
     */
    protected abstract void startSensing();

    /**
     * Marks the latest point and the flushed queued point with state 1 so the track records where
     * the pause began. The pause prompt is spoken only when the first "_"-separated field of the
     * voice setting is "1".
     */
    public void onPause() {
        if (lastPoint != null) {
            lastPoint.setState(1);
        }

        flushBuffer(1);
        paused = true;
        timeEngine.onPause();
        stepCounter.onPause();
        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
            TextToSpeecher.getInstance(context).speechSportPause();
        }

        dispatchKsStateChanged(1);
    }

    /**
     * Clears paused before flushing, and flushBuffer(0) zeroes the queued point's segment distance
     * so ground covered while paused is not added to the total.
     */
    public void onResume() {
        paused = false;
        timeEngine.onResume();
        stepCounter.onResume();
        if (lastPoint != null) {
            lastPoint.setState(0);
        }

        flushBuffer(0);
        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
            TextToSpeecher.getInstance(context).speechSportContinue();
        }

        dispatchKsStateChanged(0);
    }

    /**
     * Straight-line distance in metres between two points, computed by AMapUtils.
     */
    private float distanceBetween(Point a, Point b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLat(), a.getLng()), new LatLng(b.getLat(), b.getLng()));
    }

    /**
     * splitDistance is the fraction of the just-committed segment that lies beyond the marathon
     * mark, as computed by updateSummary. The current point is already last in points, so index
     * size minus 2 is the point before it.
     */
    private MarkPoint createSplitPoint(Point current, float splitDistance, boolean isHalf) {
        MarkPoint splitPoint = new MarkPoint();
        Point lastPoint = points.get(points.size() - 2);

        if (lastPoint.getSensor() == 0) {

            // Places the mark back along the segment by the fraction that overshot. Coordinates
            // are set only when the point before the current one in points has sensor 0.
            splitPoint.setLat(lastPoint.getLat() + (current.getLat() - lastPoint.getLat()) * (1 - splitDistance));
            splitPoint.setLng(lastPoint.getLng() + (current.getLng() - lastPoint.getLng()) * (1 - splitDistance));
        }

        // Duration and time are the split seconds stored in the summary, and speed is km per hour.
        // Example: hm of 7200 s gives 21.1 / 7200 * 3600 = 10.55.
        splitPoint.setKm(isHalf ? 21.1d : 42.2d);
        splitPoint.setDur(isHalf ? summary.getHm() : summary.getFm());
        splitPoint.setTime(isHalf ? summary.getHm() : summary.getFm());
        splitPoint.setSp(splitPoint.getKm() / splitPoint.getDur() * 3600.0);
        // Removes the overshooting share of the segment's steps from the total.
        splitPoint.setSteps((int) (totalSteps - current.getPresteps() * splitDistance));
        splitPoint.setStepf(current.getPretime() * (1 - splitDistance) == 0 ? 0 : (int) (splitPoint.getSteps() / current.getPretime() * (1 - splitDistance)));

        int bpmAll = 0;
        int validBpmCount = 0;
        // Averages nonzero heart rates over all points except the current one. Example: bpm 0,
        // 150, 160 and then the current point give 155.
        for (int i = 0; i < points.size() - 1; i++) {
            if (points.get(i).getBpm() == 0) {
                continue;
            }
            bpmAll += points.get(i).getBpm();
            validBpmCount++;
        }
        splitPoint.setAvgbpm(validBpmCount == 0 ? 0 : (int) (bpmAll / (double)validBpmCount));
        // Climb and energy are likewise reduced by the overshooting share of the segment's values.
        splitPoint.setClimb(totalClimb - current.getPrealt() * splitDistance);
        splitPoint.setEnergy(totalEnergy - current.getPreenergy() * splitDistance);
        splitPoint.setLocal_id(localId);


        return splitPoint;
    }

    /**
     * points is the committed track. bufferPoints is points plus any queued points not yet
     * committed, and it is what listeners receive. heartRates holds a run of identical consecutive
     * readings.
     */
    private List<Point> filteredPoints;
    protected List<Point> points;
    protected List<Point> bufferPoints;
    protected List<MileStonePoint> mileStonePoints;
    protected List<MarkPoint> markPoints;
    private List<Integer> heartRates;

    /**
     * Synchronized so that fixes arriving together cannot interleave their edits to the lists and
     * totals. Milestones, marks and the listener update are refreshed on every fix, even when
     * nothing is committed.
     */
    private synchronized void handleLocation(Location location) {
        Point point = buildPoint(location);
        if (started) {
            addBufferPoint(point);
        }

        if (pointBuffer.isFull()) {

            Point bufferPoint = pointBuffer.availablePoint();
            pointBuffer.reset();
            commitPoint(bufferPoint);
        }

        updateMileStones();
        generateMarkPoints();
        dispatchSender();
    }

    /**
     * Fixes with a zero latitude or longitude are discarded. The first fix and fixes during a
     * pause skip the start-point check.
     */
    private void detectPoints(AMapLocation location) {
        Log2.e("KoEngine", "detectPoints() ");
        if ((location.getLatitude() == 0 || location.getLongitude() == 0)) {
            return;
        }
        if (lastPoint == null) {
            handleLocation(location);
            return;
        }

        if (paused) {
            handleLocation(location);
            return;
        }

        if (acceptLocation(lastPoint, location)) {

            handleLocation(location);
        }

    }

    /**
     * Before the start is fixed, a fix more than 11.11 m from a single candidate point discards
     * that candidate. Still returning true, it makes this fix the new candidate through
     * buildPoint. Otherwise, while not started, the fix becomes the start point, its place is
     * stored, and started is set.
     */
    private boolean acceptLocation(Point lastPoint, AMapLocation location) {
        float distance = AMapUtils.calculateLineDistance(new LatLng(lastPoint.getLat(), lastPoint.getLng()), new LatLng(location.getLatitude(), location.getLongitude()));

        if (bufferPoints.size() == 1 && (distance > 11.11f) && !started) {
            Log2.e("KoEngine", "begin abandon.");
            points.clear();
            bufferPoints.clear();
            this.lastPoint = null;
        } else {
            if (this.lastPoint == null || started) {
                return true;
            }
            tempPoint.setLat(location.getLatitude());
            tempPoint.setLng(location.getLongitude());
            tempPoint.setAlt(Double.valueOf(FormatUtils.numberFormat(location.getAltitude(), 2)));
            tempPoint.setTime((float) elapsedSeconds);
            tempPoint.setBpm(heartRate);
            tempPoint.setSteps(totalSteps);
            tempPoint.setLocal_id(localId);
            // Stores the place both with setNoClearString and with set; "city" keeps the text
            // before the first "市".
            points.add(tempPoint);
            AppContext.setNoClearString("pos", location.getCity() + "-" + location.getDistrict());
            AppContext.setNoClearString("city_last", AppContext.getNoClearString("city", ""));
            AppContext.setNoClearString("city", location.getCity().split("市")[0]);
            AppContext.setNoClearString("province", location.getProvince());
            AppContext.setNoClearString("district", location.getDistrict());

            AppContext.setNoClearString("lat", location.getLatitude() + "");
            AppContext.setNoClearString("lng", location.getLongitude() + "");

            AppContext.set("pos", location.getCity() + "-" + location.getDistrict());
            AppContext.set("city", location.getCity().split("市")[0]);
            AppContext.set("province", location.getProvince());
            AppContext.set("district", location.getDistrict());

            AppContext.set("lat", String.valueOf(location.getLatitude()));
            AppContext.set("lng", String.valueOf(location.getLongitude()));

            Logger.e("KoEngine", "city:" + location.getCity() + "province:" + location.getProvince() + "district:" + location.getDistrict());
            DbService.getInstance(context).saveGpsPoint(tempPoint);
            // With lastPoint null, the buildPoint call that follows for this same fix gives it
            // zero segment distance, so the first queued point adds no distance.
            this.lastPoint = null;
            summary.setLat(tempPoint.getLat());
            summary.setLng(tempPoint.getLng());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            gpsTime = location.getTime();
            // Backdates the record start by the seconds already counted. Example: GPS time
            // 10:00:30 with 30 s elapsed gives a start of 10:00:00.
            startMillis = gpsTime - elapsedSeconds * 1000;
            summary.setGpstime(format.format(gpsTime));
            summary.setDate(format.format(startMillis));
            Log2.e("KoEngine", "TimeEngine start work." + "It's only executed once!");
            started = true;
        }

        return true;
    }

    /**
     * Segment distance is measured from lastPoint. It is left at 0 when there is no reference or
     * the last committed point has latitude 0; buildStepPoint sets no coordinates on its points.
     */
    private Point buildPoint(Location location) {
        Point point = new Point();
        point.setLocal_id(localId);
        point.setLat(location.getLatitude());
        point.setLng(location.getLongitude());
        point.setAlt(Double.valueOf(FormatUtils.numberFormat(location.getAltitude(), 2)));
        if (paused) {
            point.setState(1);
        }
        point.setBpm(heartRate);
        if (lastPoint != null && (points.size() <= 0 || points.get(points.size() - 1).getLat() != 0)) {
            point.setPredist(Float.valueOf(FormatUtils.numberFormat(distanceBetween(lastPoint, point), 2)));
        } else {
            point.setPredist(0F);
        }
        point.setDist(totalDistance);
        point.setSteps(totalSteps);
        point.setTime((float) elapsedSeconds);
        // before the start point is fixed, every new point becomes the reference point
        if (!started) {
            bufferPoints.add(point);
            lastPoint = point;
        }
        if (startPending) {
            points.add(point);
            startPending = false;
        }
        return point;
    }

    /**
     * Computes the deltas against the last committed point, so it must run before commitPoint
     * appends this point. With no stored weight, 60 is used for gender "男" and 45 otherwise.
     */
    private void computePointStats(Point currentPoint) {
        currentPoint.setPretime(currentPoint.getTime() - points.get(points.size() - 1).getTime());
        currentPoint.setPreenergy(Float.valueOf(FormatUtils.numberFormat(CalorieCalculator.calculateCalories(
                TextUtils.isEmpty(AppContext.getInstance().getUserInfo().getWeight()) ?
                        "男".equals(AppContext.getInstance().getUserInfo().getGender()) ? "60" : "45"
                        : AppContext.getInstance().getUserInfo().getWeight(),
                currentPoint.getPredist() / 1000), 2)));

        // Speed is km per hour, and step frequency is steps per minute. Example: 50 m in 15 s
        // gives 0.05 / (15 / 3600) = 12 km/h, and 40 steps in 15 s gives 160.
        currentPoint.setPresp(currentPoint.getPretime() == 0 ? 0 :
                Float.valueOf(FormatUtils.numberFormat(currentPoint.getPredist() / 1000 / (currentPoint.getPretime() / 60 / 60), 2)));
        currentPoint.setPresteps(currentPoint.getSteps() - points.get(points.size() - 1).getSteps());
        currentPoint.setPrestepf(currentPoint.getPretime() == 0 ? 0 : (int) (currentPoint.getPresteps() / (currentPoint.getPretime() / 60)));
        // Cumulative distance including this segment.
        currentPoint.setDist(totalDistance + currentPoint.getPredist());
    }

    /**
     * Counts how many times in a row the same signal type is reported. Once a weak signal repeats
     * more than 5 times while not paused and steps have advanced, each further weak report commits
     * a step-based point.
     */
    private void onSignalChanged(GpsNewEngine.GpsSignalType signal) {
        if (signalType == signal) {
            weakSignalCount++;
        } else {
            weakSignalSpoken = false;
            weakSignalCount = 0;
        }

        if (signal == GpsNewEngine.GpsSignalType.WEAK && weakSignalCount > 5 && !paused && lastStepsAtPoint != totalSteps) {
            openSensor();
        }


        // After more than 15 repeats the signal is announced once per streak, and the first
        // announcement of the run must be a weak signal.
        if (weakSignalCount > 15 && !weakSignalSpoken) {
            //获取第一次成功语音
            if (firstWeakSignal) {
                if (signal == GpsNewEngine.GpsSignalType.WEAK) {
                    TextToSpeecher.getInstance(context).speechGpsSignal(signal);
                    weakSignalSpoken = true;
                    firstWeakSignal = false;
                }
            } else {
                TextToSpeecher.getInstance(context).speechGpsSignal(signal);
                weakSignalSpoken = true;
            }


        }
        signalType = signal;
        // Listeners receive 0 for a weak signal and 1 otherwise.
        dispatchGpsSignal(signal == GpsNewEngine.GpsSignalType.WEAK ? 0 : 1);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateHeartEvent(Event.HeartRateEvent event) {
        Logger.e("KoEngine", "ssss");
        // A "--" reading means no value, so the rate is set to 0 and zone tracking is skipped.
        if (event == null || event.sHR.equals("--")) {
            heartRate = 0;
            return;
        }
        heartRate = Integer.valueOf(event.sHR);

        // Appends while readings stay identical and empties the list when a different value
        // arrives.
        if (heartRates.size() == 0 ||
                (heartRate == heartRates.get(heartRates.size() - 1))) {

            heartRates.add(heartRate);
        } else {
            heartRates.clear();
        }

        if (heartLost && AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
            heartLost = false;
            TextToSpeecher.getInstance(context).playSound(TextToSpeecher.SoundFactory.hr_resume);
        }

        // When the zone changes to a valid one, its hold timer restarts and it may be spoken
        // again. It is announced after being held for more than 15 s, only if it differs from the
        // last announced zone, and only when the control setting exists and is switched off.
        // Example: zone 2 entered at 0 s and still held at 16 s is announced once.
        heartZone = getHeartRateZone();
        heartRateTime = new Date().getTime();

        if (heartZone != -1 && heartZone != spokenHeartZone) {

            if (heartRateZoneTime == 0) {
                heartRateZoneTime = heartRateTime;
            }
            heartRateZoneTime = heartRateTime;
            spokenHeartZone = heartZone;
            heartSpoken = false;
        } else if (heartRateTime - heartRateZoneTime > heartRateHoldMillis
                && !heartSpoken && lastHeartZone != heartZone
                && AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")
                && elapsedSeconds > 0) {

            //holding for more than 15 seconds in the same zone
            //if heart rate control switch not turned on!
            if (heartRateControl == null || heartRateControl.isOpen()) {

            } else {

                heartSpoken = true;
                lastHeartZone = heartZone;
                TextToSpeecher.getInstance(context).speechSportHrRange(heartZone);
            }
        }
    }

    /**
     * Zeroes the rate and flags the loss so the next valid reading plays the resume sound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateHeartRateLostEvent(Event.HeartRateLostEvent event) {
        if (event == null) {
            return;
        }

        heartRate = 0;
        heartLost = true;

        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
            TextToSpeecher.getInstance(context).playSound(TextToSpeecher.SoundFactory.hr_lost);
        }

    }

    /**
     * The point joins the listener list, becomes the reference for the next segment and enters the
     * queue.
     */
    private void addBufferPoint(Point bufferPoint) {
        Log2.e("KoEngine", "addBufferQueue()");
        bufferPoints.add(bufferPoint);
        lastPoint = bufferPoint;
        pointBuffer.addPoint(bufferPoint);
    }

    /**
     * Commits the queue's last point with the given state and re-seeds the queue from it. With
     * nothing queued, it instead re-saves the newest committed point with a nonzero longitude
     * (indices down to 1 only) with that state.
     */
    private void flushBuffer(int pointState) {

        Point buffer = pointBuffer.lastPoint();

        if (buffer != null) {
            buffer.setState(pointState);
            if (pointState == 0) buffer.setPredist(0F);
            computePointStats(buffer);
            commitPoint(buffer);
            pointBuffer.resetWithState(buffer);
            updateMileStones();
            generateMarkPoints();
            dispatchSender();
        } else {
            Point lastValidPoint = null;
            if (points.size() > 0) {
                for (int i = points.size() - 1; i > 0; i--) {
                    if (points.get(i).getLng() != 0 && points.get(i).getLng() != 0) {
                        lastValidPoint = points.get(i);
                        break;
                    }
                }

                if (lastValidPoint != null) {
                    lastValidPoint.setState(pointState);

                    DbService.getInstance(context).saveGpsPoint(lastValidPoint);

                    pointBuffer.resetWithState(lastValidPoint);
                }

            } else {
                Logger.e("KoEngine", "一个点没有，如何" + (pointState == 1 ? "暂停？" : "继续？"));
            }
        }

    }

    /**
     * Rebuilds bufferPoints as a copy of points, which drops any queued points not yet committed.
     * The summary is updated only for segments that carry distance.
     */
    private void commitPoint(Point commitPoint) {

        points.add(commitPoint);
        lastStepsAtPoint = totalSteps;
        if (commitPoint.getBpm() != 0) {
            bpmCount++;
        }

        DbService.getInstance(context).saveGpsPoint(commitPoint);

        bufferPoints.clear();
        bufferPoints.addAll(points);

        lastPoint = commitPoint;
        totalDistance += commitPoint.getPredist();

        if (commitPoint.getPredist() != 0) {
            updateSummary(commitPoint);
        }

    }

    /**
     * Commits any queued GPS point first, so the step point's deltas are measured from it.
     */
    private void openSensor() {
        Log2.e("KoEngine", "open sensor");
        clearBuffer();
        commitPoint(buildStepPoint());
        updateMileStones();
        generateMarkPoints();
        dispatchSender();
    }

    /**
     * Builds the split for one 5 km block by summing milestones index*5 through index*5+4.
     * Example: index 1 uses milestones 5 to 9 and is marked at 10 km.
     */
    private void createMileMarkPoint(int index) {
        MarkPoint markPoint = new MarkPoint();
        markPoint.setKm((index + 1) * 5.0);

        int totalMileSteps = 0;
        long totalMileDur = 0;
        int totalMileBpm = 0;
        double totalClimb = 0;
        float totalEnergy = 0;

        for (int i = 0; i < 5; i++) {
            totalMileSteps += mileStonePoints.get(index * 5 + i).getSteps();
            totalMileBpm += mileStonePoints.get(index * 5 + i).getAvgbpm();
            totalMileDur += mileStonePoints.get(index * 5 + i).getDur();
            totalClimb += mileStonePoints.get(index * 5 + i).getClimb();
            totalEnergy += mileStonePoints.get(index * 5 + i).getEnergy();

        }

        markPoint.setTime(mileStonePoints.get((index + 1) * 5 - 1).getTime());
        markPoint.setLat(mileStonePoints.get((index + 1) * 5 - 1).getLat());
        markPoint.setLng(mileStonePoints.get((index + 1) * 5 - 1).getLng());
        markPoint.setDur(totalMileDur);
        // Speed in km per hour over the block's 5 km.
        markPoint.setSp(Double.valueOf(FormatUtils.numberFormat(5.0 / markPoint.getDur() * 3600.0, 2)));
        markPoint.setSteps(totalMileSteps);
        // Steps times 60, divided by the duration, gives steps per minute.
        // Example: 5400 steps over 1500 s gives 216.
        markPoint.setStepf((int) (totalMileSteps * 60L / totalMileDur));
        markPoint.setAvgbpm(totalMileBpm / 5);
        markPoint.setClimb(Double.valueOf(FormatUtils.numberFormat(totalClimb, 1)));
        markPoint.setEnergy(Float.valueOf(FormatUtils.numberFormat(totalEnergy, 1)));
        markPoint.setType(1);
        markPoint.setLocal_id(localId);

        Logger.e("KoEngine", "markPoint to string1 : " + markPoint.toString());

        try {
            Logger.e("KoEngine", "Id2: " + DbService.getInstance(context).saveMarkPoint(markPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
        markPoints.add(markPoint);

    }

    /**
     * A summary hm or fm of 0 means that split is not yet recorded, so each split is computed at
     * most once. The time is interpolated back by the overshoot. Example: total 21107.5 m, segment
     * 20 m, giving a fraction of 0.5; with elapsed 7300 s and a 10 s segment, hm is 7295.
     */
    private void updateSummary(Point commitPoint) {
        if (totalDistance >= 21097.5f && 0 == summary.getHm() && commitPoint.getPredist() != 0) {

            float firstHalfDistance = totalDistance - 21097.5f;
            float backHalfPart = firstHalfDistance / commitPoint.getPredist();

            summary.setHm((long) (int) (elapsedSeconds - backHalfPart * commitPoint.getPretime()));

            DbService.getInstance(context).saveSummary(summary);

            halfMarkPoint = createSplitPoint(commitPoint, backHalfPart, true);

            DbService.getInstance(context).saveMarkPoint(halfMarkPoint);
        }

        if (totalDistance >= 42195 && 0 == summary.getFm() && commitPoint.getPredist() != 0) {
            float secondHalfDistance = totalDistance - 42195;
            float backHalfPart = secondHalfDistance / commitPoint.getPredist();

            summary.setFm((long) (int) (elapsedSeconds - backHalfPart * commitPoint.getPretime()));
            DbService.getInstance(context).saveSummary(summary);

            fullMarkPoint = createSplitPoint(commitPoint, backHalfPart, false);
            DbService.getInstance(context).saveMarkPoint(fullMarkPoint);
        }

        // Energy is recalculated from the whole distance, using the same default weights as
        // computePointStats.
        totalEnergy = CalorieCalculator.calculateCalories(
                TextUtils.isEmpty(AppContext.getInstance().getUserInfo().getWeight()) ?
                        "男".equals(AppContext.getInstance().getUserInfo().getGender()) ? "60" : "45"
                        : AppContext.getInstance().getUserInfo().getWeight(),
                totalDistance / 1000);


        // Climb counts only positive rises on non-paused points with a grade of at most 3%.
        // Example: 1 m over 50 m (0.02) counts, while 2 m over 50 m (0.04) is ignored.
        if (commitPoint.getState() != 1 && commitPoint.getPrealt() > 0 && commitPoint.getPredist() != 0 && (commitPoint.getPrealt() / commitPoint.getPredist()) <= 0.03) {
            totalClimb += commitPoint.getPrealt();
        }
        totalBpm += commitPoint.getBpm();
        summary.setEnergy(Double.valueOf(FormatUtils.numberFormat((double) totalEnergy, 1)));
        summary.setDist(Float.valueOf(FormatUtils.numberFormat(totalDistance / 1000, 2)));
        summary.setPoints(points.size());
        summary.setSteps(totalSteps);
        summary.setClimb(Double.valueOf(FormatUtils.numberFormat(totalClimb, 1)));
        summary.setTotalBpm(totalBpm);
        DbService.getInstance(context).saveSummary(summary);

    }

    /**
     * Commits the queued point, if there is one, before emptying the queue.
     */
    private void clearBuffer() {

        final Point lastPoint = pointBuffer.lastPoint();
        if (lastPoint != null) {

            computePointStats(lastPoint);
            commitPoint(lastPoint);
            pointBuffer.clear();
            updateMileStones();
            generateMarkPoints();
            dispatchSender();
        } else {
            pointBuffer.clear();
        }
    }

    /**
     * Builds a cumulative mark from the start through milestone (index+1)*5-1, so speed, step
     * frequency and heart rate are whole-run averages. Example: index 0 with a time of 1500 s
     * gives 5 / 1500 * 3600 = 12 km/h.
     */
    private void createKmMarkPoint(int index) {
        MarkPoint markPoint = new MarkPoint();
        markPoint.setKm((index + 1) * 5.0);

        int totalMileSteps = 0;
        int totalMileBpm = 0;
        double totalClimb = 0;
        float totalEnergy = 0;

        for (int i = 0; i < (index + 1) * 5; i++) {
            totalMileSteps += mileStonePoints.get(i).getSteps();
            totalMileBpm += mileStonePoints.get(i).getAvgbpm();
            totalClimb += mileStonePoints.get(i).getClimb();
            totalEnergy += mileStonePoints.get(i).getEnergy();

        }

        markPoint.setTime(mileStonePoints.get((index + 1) * 5 - 1).getTime());
        markPoint.setLat(mileStonePoints.get((index + 1) * 5 - 1).getLat());
        markPoint.setLng(mileStonePoints.get((index + 1) * 5 - 1).getLng());
        markPoint.setDur(markPoint.getTime());

        markPoint.setSp(Double.valueOf(FormatUtils.numberFormat(markPoint.getKm() / markPoint.getDur() * 3600.0, 2)));
        markPoint.setSteps(totalMileSteps);
        markPoint.setStepf((int) (totalMileSteps * 60L / markPoint.getTime()));
        markPoint.setAvgbpm(totalMileBpm / ((index + 1) * 5));
        markPoint.setClimb(Double.valueOf(FormatUtils.numberFormat(totalClimb, 1)));
        markPoint.setEnergy(Float.valueOf(FormatUtils.numberFormat(totalEnergy, 1)));
        markPoint.setType(2);
        markPoint.setLocal_id(localId);

        Logger.e("KoEngine", "markPoint to string2 : " + markPoint.toString());
        try {
            Logger.e("KoEngine", "Id2: " + DbService.getInstance(context).saveMarkPoint(markPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
        markPoints.add(markPoint);

    }

    /**
     * A point without coordinates whose distance is the steps since the last committed point times
     * the stride, converted by StepDistanceUtils.
     */
    private Point buildStepPoint() {
        Point point = new Point();

        point.setLocal_id(localId);
        point.setBpm(heartRate);
        if (point.getBpm() != 0) {
            bpmCount++;
        }
        point.setSteps(totalSteps);
        point.setPresteps(points.size() == 0 ? 0 : totalSteps - points.get(points.size() - 1).getSteps());
        point.setPredist(Float.valueOf(FormatUtils.numberFormat(StepDistanceUtils.stepToDist(point.getPresteps(), strideMetres), 2)));
        point.setDist(totalDistance);
        point.setSteps(totalSteps);
        point.setTime((float) elapsedSeconds);

        point.setPretime(points.size() == 0 ? 0 : point.getTime() - points.get(points.size() - 1).getTime());

        point.setPrestepf(point.getPretime() == 0 ? 0 : (int) (point.getPresteps() / (point.getPretime() / 60)));
        point.setPreenergy(Float.valueOf(FormatUtils.numberFormat(CalorieCalculator.calculateCalories(
                TextUtils.isEmpty(AppContext.getInstance().getUserInfo().getWeight()) ?
                        "男".equals(AppContext.getInstance().getUserInfo().getGender()) ? "60" : "45"
                        : AppContext.getInstance().getUserInfo().getWeight(),
                point.getPredist() / 1000), 2)));
        point.setPresp(point.getPretime() == 0 ? 0 :
                Float.valueOf(FormatUtils.numberFormat(point.getPredist() / 1000 / (point.getPretime() / 60 / 60), 2)));
        return point;
    }

    /**
     * hearList[1] to hearList[5] bound zones 0 to 4, with zone 0 starting at a rate of 0. Example:
     * bounds 100, 120, 140, 160, 180 put a rate of 130 in zone 2; a rate at or above hearList[5],
     * or no stored setting, gives -1.
     */
    private int getHeartRateZone() {
        if (AppContext.getInstance().getHeartRateControlSpeed() == null) {
            return -1;
        } else {
            int[] hearList = AppContext.getInstance().getHeartRateControlSpeed().getHeartList();

            if (heartRate >= 0 && heartRate < hearList[1]) {
                return 0;
            } else if (heartRate >= hearList[1] && heartRate < hearList[2]) {
                return 1;
            } else if (heartRate >= hearList[2] && heartRate < hearList[3]) {
                return 2;
            } else if (heartRate >= hearList[3] && heartRate < hearList[4]) {
                return 3;
            } else if (heartRate >= hearList[4] && heartRate < hearList[5]) {
                return 4;
            }

            return -1;
        }

    }

    /**
     * Advice requires voice enabled and the control switched on; the thresholds are read from
     * AppContext's current setting. A zero rate never triggers the speed-up prompt.
     */
    private void speakHeartRateAdvice() {
        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")
                && heartRateControl != null
                && heartRateControl.isOpen()) {

            if (heartRate != 0 && heartRate < AppContext.getInstance().getHeartRateControlSpeed().getHeartSpeedMin()) {
                TextToSpeecher.getInstance(context).speechSportPleaseAccelerate();
            } else if (heartRate > AppContext.getInstance().getHeartRateControlSpeed().getHeartSpeedMax()) {
                TextToSpeecher.getInstance(context).speechSportPleaseDecelerate();
            }

        } else {
            Logger.i("KoEngine", "Maybe You shut down the heart rate control switch, " +
                    "maybe this device is not support incline and speed.");
        }
    }

    /**
     * Each 5 km block adds two marks, a cumulative one and a block one, so markPoints.size()/2
     * blocks are already done. Example: 11 milestones and 2 marks give 2 - 1 = 1 missing block,
     * which is created with index 1 for 10 km.
     */
    private void generateMarkPoints() {
        int kmDeltas = mileStonePoints.size() / 5 - markPoints.size() / 2;
        int lastKm = markPoints.size() / 2;
        if (kmDeltas > 0) {
            for (int i = 0; i < kmDeltas; i++) {
                createKmMarkPoint(lastKm + i);
                createMileMarkPoint(lastKm + i);
            }
        }
    }

    /**
     * Runs when the whole-kilometre count exceeds the stored milestones. It regenerates every
     * milestone from points and replaces both the list and the stored copy.
     */
    private void updateMileStones() {
        if ((totalDistance >= 1000 && mileStonePoints.size() == 0)
                || ((int) (totalDistance / 1000.0) > mileStonePoints.size())) {

            int lastMileStoneSize = mileStonePoints.size();

            mileStonePoints.clear();
            DbService.getInstance(context).clearAllCurrentGpsMileStonePointList(localId);

            List<MileStonePoint> tempMileStonePoints = MarathonPointHelper.generateMileStonePoints(points, mileStonePoints, null);
            mileStonePoints.addAll(tempMileStonePoints);
            DbService.getInstance(context).saveGpsMileStonePointList(mileStonePoints);

            if (mileStonePoints.size() > 0) {
                if (mileStonePoints.size() > lastMileStoneSize) {

                    // Announces only when the run is within 30 m past the last milestone boundary.
                    // The average is seconds per km; for example, 3 km in 900 s gives 300.
                    if (totalDistance - mileStonePoints.size() * 1000 <= 30) {
                        MileStonePoint lastMilePoint = mileStonePoints.get(mileStonePoints.size() - 1);
                        long average = lastMilePoint.getTime() / lastMilePoint.getKm().intValue();

                        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
                            TextToSpeecher.getInstance(context).speechMileStoneTip(lastMilePoint.getKm(), lastMilePoint.getTime(), lastMilePoint.getDur(), average, heartRate);
                        }
                    }

                }
            }
        }
    }

    /**
     * Sends nothing until there is both a committed point and a buffered point. Current figures
     * come from the newest committed point.
     */
    private void dispatchSender() {
        Log2.d("KoEngine", "onGenerateSender()");
        if (bufferPoints.size() > 0 && points.size() > 0) {
            KsGpsSender ksGpsSender = new KsGpsSender();
            ksGpsSender.currentPoint = bufferPoints.get(bufferPoints.size() - 1);
            ksGpsSender.points = bufferPoints;
            ksGpsSender.mileStonePoints = mileStonePoints;

            Point temp = points.get(points.size() - 1);
            ksGpsSender.currentSpeed = temp.getPresp();
            // Pace in seconds per km from speed in km per hour. Example: 12 km/h gives 3600 / 12 =
            // 300.
            ksGpsSender.currentPace = temp.getPresp() == 0 ? 0 : (int) (3600.0F / temp.getPresp());
            ksGpsSender.bpm = temp.getBpm();
            ksGpsSender.climb = totalClimb;
            ksGpsSender.totalEnergy = totalEnergy;

            ksGpsSender.totalDistance = totalDistance / 1000;
            ksGpsSender.totalTime = elapsedSeconds;

            ksGpsSender.totalSteps = totalSteps;

            ksGpsSender.averageSpeed = ksGpsSender.totalTime == 0 ? 0.0 : totalDistance / 1000.0 / elapsedSeconds * 60.0 * 60.0;
            // Average pace is seconds divided by km, and step frequency is steps per minute of
            // elapsed time.
            ksGpsSender.averagePace = ksGpsSender.totalDistance == 0 ? 0 : (int) (ksGpsSender.totalTime / ksGpsSender.totalDistance);
            ksGpsSender.slope = temp.getAlt();
            ksGpsSender.stepFrequent = ksGpsSender.totalTime != 0 ? (int) ((ksGpsSender.totalSteps / (ksGpsSender.totalTime / 60.0))) : 0;

            ksGpsSender.signalType = signalType;
            ksGpsSender.type = "1";

            dispatchKsNormal(ksGpsSender);
        }
    }

    /**
     * Splices the splits into a copy of markPoints. Index 8 follows the 20 km pair of marks, and
     * index 17 follows the 40 km pair plus the inserted half split.
     */
    @Override
    public com.fenvavo.run.entity.SportData getRunningData() {
        List<MarkPoint> allMarkPoints = new ArrayList<>();
        allMarkPoints.addAll(markPoints);
        if (halfMarkPoint != null)
            allMarkPoints.add(8, halfMarkPoint);
        if (fullMarkPoint != null)
            allMarkPoints.add(17, fullMarkPoint);

        com.fenvavo.run.entity.SportData sportData = new com.fenvavo.run.entity.SportData();
        sportData.setSummary(summary);
        sportData.setPoints(points);
        sportData.setMps(mileStonePoints);
        sportData.setLmps(allMarkPoints);
        return sportData;
    }
}
