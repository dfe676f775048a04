/*
 * Runs a treadmill session fed by a Bluetooth client. Each device snapshot passes through
 * onFetchStateListener, which refreshes the in-memory Summary, records one point per 10 m,
 * rebuilds the per-kilometre milestones, adds 5 km mark points and dispatches a KsGpsSender frame.
 * Heart-rate events arrive through EventBus and set currentHeartRate, which drives zone
 * announcements and the heart-rate speed control that sends speed commands back to the device. The
 * constructor creates and saves the Summary, init wires the client listeners, and onCreate
 * registers EventBus and a time broadcast receiver; onDisconnected undoes all of these. The
 * receiver writes the distance reached at midnight into the summary's extra field.
 */
package com.fenvavo.run.engine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.activity.run.bluetooth.BaseBluetoothClient;
import com.fenvavo.run.activity.run.bluetooth.ConnStateListener;
import com.fenvavo.run.dao.MarkPoint;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.HeartRateControlSpeed;
import com.fenvavo.run.entity.KsDevice;
import com.fenvavo.run.entity.KsGpsSender;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.MarathonPointHelper;
import com.fenvavo.run.utils.TextToSpeecher;

import io.chgocn.plug.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ConnStateListener so that connection stage changes from the Bluetooth client reach
 * onConnStageChange.
 */
public class BleSenderEngine extends BaseSportEngine implements ConnStateListener {

    /**
     * Speed increment in km/h that accelerate adds to the device speed and decelerate subtracts
     * from it before scaling to tenths.
     */
    private double speedStep = 0.5;
    /**
     * Target speed in tenths, kept in a field so that the speech-complete callback can send it
     * later.
     */
    private int targetSpeed;
    private String inclineMode;
    /**
     * Reset at the start of each control check. It is set true once a speed command has gone out,
     * which skips the rest of that snapshot's pipeline if the command was sent without speech.
     */
    private boolean speedAdjusting = false;
    /**
     * Lets the first fetch-state snapshot decide heartControlEnabled, and only that one.
     */
    private AtomicBoolean heartCheckPending = new AtomicBoolean(true);
    private boolean heartControlEnabled;
    /**
     * Wall-clock time of the last heart-rate control check, used to keep checks at least 30 s
     * apart.
     */
    private long lastHeartControlCheck;
    private HeartRateControlSpeed heartControlSpeed;
    private BaseBluetoothClient bluetoothClient;
    private KsDevice ksDevice;
    /**
     * Forwarded in every KsGpsSender frame. The device-stop callback sets it false.
     */
    private boolean connected = true;
    private boolean running;
    /**
     * Session start in milliseconds, parsed from the summary date in onCreate. It stays 0 if
     * parsing fails.
     */
    private long startTimeMillis;
    private long timeDeltaMillis;
    /**
     * Next local midnight, computed once in onCreate.
     */
    private long midnightMillis;
    /**
     * Listens for minute ticks to detect midnight, and for clock or zone changes to measure how
     * far the wall clock jumped.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    Logger.e("KsBleSenderEngine", "当前时间:" + System.currentTimeMillis() / 1000
                            + ", 差值: " + timeDeltaMillis
                            + ", time24Millons/1000： " + midnightMillis / 1000);
                    // timeDeltaMillis is in seconds. It is the wall-clock jump measured at the
                    // last time or zone change, so subtracting it compares the session clock with
                    // the next midnight. The tick matches in the minute that starts at midnight.
                    long adjustedSeconds = System.currentTimeMillis() / 1000 - timeDeltaMillis;
                    if (adjustedSeconds >= midnightMillis / 1000 && adjustedSeconds < midnightMillis / 1000 + 60) {
                        // Stores the distance rounded to two decimals as JSON. For example, a
                        // distance of 5.678 gives {"midnight":5.68}. The summary is saved at once.
                        summary.setExtra("{\"midnight\":" + Double.valueOf(FormatUtils.numberFormat(summary.getDist(), 2)) + "}");
                        DbService.getInstance(context).saveSummary(summary);
                    }
                } else if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                        intent.getAction().equals((Intent.ACTION_TIME_CHANGED))) {
                    // Subtracts the session's elapsed seconds from the wall-clock seconds since
                    // start. Example: start at 1000 s, summary time 600 s, clock moved forward
                    // 3600 s, so now is 5200 s and the delta is 5200 − 1000 − 600 = 3600. With no
                    // clock change the result is 0.
                    timeDeltaMillis = (System.currentTimeMillis() / 1000 - startTimeMillis / 1000 - summary.getTime());
                    Logger.e("KsBleSenderEngine", "intent.getAction(): " + intent.getAction()
                            + ", deltaTime: " + timeDeltaMillis);
                }
            }
        }
    };
    /**
     * True once the current zone has been spoken. It is reset whenever the zone changes.
     */
    private boolean hrRangeAnnounced = false;
    /**
     * Zone last spoken, so that the same zone is not announced twice in a row.
     */
    private int lastAnnouncedZone = -1;
    /**
     * Mark point for the 21.0975 km crossing, created once in recordGpsPoint.
     */
    private MarkPoint halfMarathonMarkPoint;
    /**
     * Mark point for the 42.195 km crossing, created once in recordGpsPoint.
     */
    private MarkPoint halfMarathonPoint;
    private int currentHeartRate = 0;
    /**
     * Set by the lost event so that the next valid reading plays the resume sound.
     */
    private boolean heartRateLost = false;
    private int heartZone = -1;
    /**
     * Zone seen on the previous reading that changed zone. Comparing against it detects a zone
     * change.
     */
    private int lastHeartZone = -1;
    /**
     * Time of the last zone change. A zone must hold for more than zoneChangeDelay ms after it
     * before it is announced.
     */
    private long zoneChangeSince;
    private int zoneChangeDelay = 15000;
    private long lastHeartTime = 0;
    /**
     * Climb accumulated from the device incline, added once per recorded point.
     */
    protected double totalClimb = 0;
    /**
     * Sum of bpm over all recorded points, stored in the summary.
     */
    private int totalBpm = 0;
    // 内存维护的数据
    private Summary summary;
    /**
     * 整个运动期间的唯一id
     */
    private long localId;
    /**
     * One entry per completed kilometre, regenerated in full from gpsPoints whenever a new
     * kilometre is reached.
     */
    private List<MileStonePoint> mileStonePoints;
    /**
     * Points recorded every 10 m of device distance. Every mark point and milestone is derived
     * from this list.
     */
    private List<Point> gpsPoints;
    /**
     * Cumulative and block 5 km marks, always added in pairs.
     */
    private List<MarkPoint> markPoints;
    /**
     * Holds a run of identical heart-rate readings. A differing reading clears the list without
     * being added.
     */
    private List<Integer> heartRateHistory;

    /**
     * Creates the session summary with type "2" and saves it immediately. Its local id then tags
     * every point and mark saved later.
     */
    @SuppressLint("SimpleDateFormat")
    public BleSenderEngine() {
        summary = Summary.newInstance("2");
        localId = summary.getLocal_id();
        mileStonePoints = new ArrayList<>();
        gpsPoints = new ArrayList<>();
        markPoints = new ArrayList<>();
        heartRateHistory = new ArrayList<>();

        DbService.getInstance(context).saveSummary(summary);
    }

    /**
     * Sets running and context, reads the stored heart-control configuration, and registers the
     * device and connection listeners on the app-wide client if one exists.
     */
    @Override
    public void init(Context context) {
        running = true;
        this.context = context;
        heartControlSpeed = AppContext.get("heart_control_speed", HeartRateControlSpeed.class, null);
        bluetoothClient = AppContext.getInstance().getBaseBluetoothClient();
        if (bluetoothClient != null) {
            bluetoothClient.setOnFetchDeviceListener(new BaseBluetoothClient.DeviceListener() {
                @Override
                public void onDeviceInfoListener(KsDevice ksDevice) {

                }

                @Override
                public void onFetchStateListener(KsDevice ksDevice) {
                    BleSenderEngine.this.ksDevice = ksDevice;

                    if (heartCheckPending.compareAndSet(true, false)) {
                        // Heart-rate control stays off for the whole session if the device reports
                        // a zero minimum or maximum heart rate on the first snapshot.
                        heartControlEnabled = !(ksDevice.getMaxHeart() == 0 || ksDevice.getMinHeart() == 0);
                    }
                    if (heartControlEnabled) {
                        // The check runs only when at least 30 s of wall time have passed and the
                        // device's total time is a non-zero multiple of 60 (60, 120, …). After a
                        // command sent without speech, the snapshot is skipped.
                        if (System.currentTimeMillis() - lastHeartControlCheck >= 30 * 1000L && ksDevice.getTotalTime() != 0) {
                            if (ksDevice.getTotalTime() % 60 == 0) {
                                lastHeartControlCheck = System.currentTimeMillis();
                                checkHeartRateControl();
                                if (speedAdjusting) {
                                    return;
                                }
                            }
                        }
                    }

                    // Order matters here. The summary must be updated first because recordGpsPoint
                    // reads its distance and time, milestones are built from the points, and mark
                    // points are built from the milestones.
                    BleSenderEngine.this.updateSummary();
                    BleSenderEngine.this.recordGpsPoint();
                    updateMileStones();
                    addMarkPoints();
                    KsGpsSender ksGpsSender = BleSenderEngine.this.buildGpsSender();
                    dispatchKsNormal(ksGpsSender);
                }

                @Override
                public void onConnectedStateListener() {
                }

                @Override
                public void onDeviceStartListener() {

                }

                @Override
                public void onDeviceStopListener(KsDevice ksDevice) {
                    // A stop snapshot refreshes only the summary, sends a last frame and then the
                    // full session data. No point, milestone or mark is recorded.
                    BleSenderEngine.this.ksDevice = ksDevice;
                    connected = false;
                    running = false;
                    updateSummary();
                    KsGpsSender ksGpsSender = buildGpsSender();
                    dispatchKsNormal(ksGpsSender);
                    dispatchKsStop(getRunningData());
                }
            });
            bluetoothClient.setOnConnStateChangeListener(this);
        }
    }

    /**
     * Acts only when the second underscore-separated field of voice_range is "1" (the same test
     * that gates every spoken prompt here), the switch is on, and the stored control is open.
     */
    private void checkHeartRateControl() {
        speedAdjusting = false;
        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")
                && AppContext.get("switch_heart_rate_control", true)
                && heartControlSpeed != null && heartControlSpeed.isOpen()) {
            // A nonzero rate below the device minimum speeds up, but only while fewer than 20
            // identical readings have repeated. A rate above the maximum slows down. A rate of 0
            // never slows down because the enable check requires a nonzero maximum.
            if (currentHeartRate != 0 && currentHeartRate < ksDevice.getMinHeart()) {
                // 加速
                if (heartRateHistory.size() < 20) {
                    accelerate();
                }
            } else if (currentHeartRate > ksDevice.getMaxHeart()) {
                // 减速
                decelerate();
            }
        } else {
            Logger.i("KsBleSenderEngine", "Maybe You shut down the heart rate control switch, maybe this device is not support incline and speed.");
        }
    }

    /**
     * Requires bluetoothClient, which is set in init and nulled in onDisconnected.
     */
    public void continueConnect() {
        bluetoothClient.retryConnect();
    }

    /**
     * Lowers the speed by speedStep in tenths, truncating. For example, 8.0 km/h gives 75, which
     * is sent only if it is at least minSpeed × 10 (10 for 1.0 km/h). With speech, the command is
     * sent after the prompt finishes and the listener is then cleared, so it fires once.
     */
    private void decelerate() {
        Logger.i("KsBleSenderEngine", "decelerate()");
        int speed = (int) ((ksDevice.getSpeed() - speedStep) * 10);
        if (speed >= ksDevice.getMinSpeed() * 10.0) {
            inclineMode = "2";
            targetSpeed = speed;
            if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")) {
                TextToSpeecher.getInstance(context).setOnPlayCompleteListener(new TextToSpeecher.PlayCompleteListener() {
                    @Override
                    public void onPlayComplete() {
                        bluetoothClient.sendSpeedInclineMessage(inclineMode, targetSpeed);
                        speedAdjusting = true;
                        TextToSpeecher.getInstance(context).setOnPlayCompleteListener(null);
                    }
                });
                TextToSpeecher.getInstance(context).speechSportDecelerate();
            } else {
                bluetoothClient.sendSpeedInclineMessage(inclineMode, targetSpeed);
                speedAdjusting = true;
            }
        } else {
            Logger.e("KsBleSenderEngine", "the ks device min speed is " + ksDevice.getMinSpeed() + ", please check it.");
        }
    }

    /**
     * Mirrors decelerate with the upper bound. With speech enabled, the command waits for the
     * acceleration prompt to finish.
     */
    private void accelerate() {
        Logger.i("KsBleSenderEngine", "accelerate()");
        // Same tenths scale as decelerate. Example: 8.0 + 0.5 → 85, which must not exceed
        // maxSpeed × 10.
        int speed = (int) ((ksDevice.getSpeed() + speedStep) * 10);
        if (speed <= ksDevice.getMaxSpeed() * 10.0) {
            inclineMode = "2";
            targetSpeed = speed;
            Logger.e("KsBleSenderEngine", "当前速度:" + ksDevice.getSpeed() + ", 需要调整的速度为:" + speed);
            if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")) {
                TextToSpeecher.getInstance(context).setOnPlayCompleteListener(new TextToSpeecher.PlayCompleteListener() {
                    @Override
                    public void onPlayComplete() {
                        bluetoothClient.sendSpeedInclineMessage(inclineMode, targetSpeed);
                        speedAdjusting = true;
                        TextToSpeecher.getInstance(context).setOnPlayCompleteListener(null);
                    }
                });
                TextToSpeecher.getInstance(context).speechSportAccelerate();
            } else {
                if (bluetoothClient != null) {
                    bluetoothClient.sendSpeedInclineMessage(inclineMode, targetSpeed);
                    speedAdjusting = true;
                }
            }
        } else {
            Logger.e("KsBleSenderEngine", "the ks device max speed is " + ksDevice.getMaxSpeed() + ", please check it.");
        }
    }

    /**
     * Builds the 21.1 or 42.2 km record from targetPoint and ratio, the share of the last 10 m
     * segment that lies past the mark. Steps, climb and energy back off that share. Example: 30000
     * total steps, 20 segment steps and ratio 0.4 give 29992. Speed is km / dur × 3600, so 21.1 km
     * in 7200 s is 10.55 km/h.
     */
    private MarkPoint createMarkPoint(Point targetPoint, float ratio, boolean isHalf) {
        MarkPoint markPoint = new MarkPoint();
        Point lastPoint = gpsPoints.get(gpsPoints.size() - 1);
        markPoint.setLat(lastPoint.getLat() + ((targetPoint.getLat() - lastPoint.getLat()) * (1 - ratio)));
        markPoint.setLng(lastPoint.getLng() + ((targetPoint.getLng() - lastPoint.getLng()) * (1 - ratio)));
        markPoint.setKm(isHalf ? 21.1 : 42.2);
        markPoint.setDur(isHalf ? summary.getHm() : summary.getFm());
        markPoint.setTime(isHalf ? summary.getHm() : summary.getFm());
        markPoint.setSp(markPoint.getKm() / markPoint.getDur() * 3600.0);
        markPoint.setSteps((int) (ksDevice.getTotalSteps() - targetPoint.getPresteps() * ratio));
        markPoint.setStepf(targetPoint.getPretime() * (1 - ratio) == 0 ? 0 :
                (int) (markPoint.getSteps() / targetPoint.getPretime() * (1 - ratio)));
        int totalBpm = 0;
        int validPoint = 0;
        // Averages nonzero bpm over all points except the last one in the list.
        for (int i = 0; i < gpsPoints.size() - 1; i++) {
            if (gpsPoints.get(i).getBpm() != 0) {
                totalBpm += gpsPoints.get(i).getBpm();
                validPoint++;
            }
        }
        markPoint.setAvgbpm(validPoint != 0 ? (int) (totalBpm / (double) validPoint) : 0);
        markPoint.setClimb(totalClimb - targetPoint.getPrealt() * ratio);
        markPoint.setEnergy((float) (ksDevice.getTotalEnergy() - targetPoint.getPreenergy() * ratio));
        markPoint.setLocal_id(localId);
        return markPoint;
    }

    private void addMarkPoints() {
        // Every 5 milestones yield two marks, so markPoints.size() / 2 counts the 5 km blocks
        // already done. Example: 12 milestones and 2 marks give newCount = 2 − 1 = 1 and index 1,
        // producing the 10 km pair.
        int newCount = this.mileStonePoints.size() / 5 - markPoints.size() / 2;
        int index = markPoints.size() / 2;
        if (newCount > 0) {
            for (int i = 0; i < newCount; i++) {
                addCumulativeMarkPoint(index + i);
                addBlockMarkPoint(index + i);
            }
        }
    }

    /**
     * Cumulative mark (type 2) over the first (index + 1) × 5 milestones. Time comes from the last
     * of them. Example: 10 km in 3000 s is 12 km/h. A failed save is logged, but the mark is still
     * kept in memory.
     */
    private void addCumulativeMarkPoint(int index) {
        MarkPoint markPoint = new MarkPoint();
        markPoint.setKm(5.0 * (index + 1));
        int totalSteps = 0;
        int totalBpm = 0;
        double totalClimb = 0;
        float totalEnergy = 0;
        // Step frequency is steps × 60 / time, and avgbpm is the plain average over the
        // milestones, not weighted by duration.
        for (int j = 0; j < (index + 1) * 5; j++) {
            totalSteps += mileStonePoints.get(j).getSteps();
            totalBpm += mileStonePoints.get(j).getAvgbpm();
            totalClimb += mileStonePoints.get(j).getClimb();
            totalEnergy += mileStonePoints.get(j).getEnergy();
        }
        markPoint.setTime(mileStonePoints.get((index + 1) * 5 - 1).getTime());
        markPoint.setLat(mileStonePoints.get((index + 1) * 5 - 1).getLat());
        markPoint.setLng(mileStonePoints.get((index + 1) * 5 - 1).getLng());
        markPoint.setDur(markPoint.getTime());
        markPoint.setSp(markPoint.getKm() / markPoint.getDur() * 3600.0);
        markPoint.setSteps(totalSteps);
        markPoint.setStepf((int) (totalSteps * 60.0 / markPoint.getTime()));
        markPoint.setAvgbpm(totalBpm / ((index + 1) * 5));
        markPoint.setClimb(totalClimb);
        markPoint.setEnergy(totalEnergy);
        markPoint.setType(2);
        markPoint.setLocal_id(localId);
        Logger.e("KsBleSenderEngine", "markPoint to string2 : " + markPoint.toString());
        try {
            Logger.e("KsBleSenderEngine", "Id2: " + DbService.getInstance(context).saveMarkPoint(markPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
        markPoints.add(markPoint);
    }

    /**
     * Block mark (type 1) over only the five milestones of block index. Duration is their summed
     * dur, so 1500 s gives 5 / 1500 × 3600 = 12 km/h.
     */
    private void addBlockMarkPoint(int index) {
        MarkPoint markPoint = new MarkPoint();
        markPoint.setKm(5.0 * (index + 1));
        long totalDur = 0;
        int totalSteps = 0;
        double totalClimb = 0;
        int totalBpm = 0;
        float totalEnergy = 0;
        for (int j = 0; j < 5; j++) {
            totalSteps += mileStonePoints.get(index * 5 + j).getSteps();
            totalBpm += mileStonePoints.get(index * 5 + j).getAvgbpm();
            totalDur += mileStonePoints.get(index * 5 + j).getDur();
            totalClimb += mileStonePoints.get(index * 5 + j).getClimb();
            totalEnergy += mileStonePoints.get(index * 5 + j).getEnergy();
        }
        markPoint.setTime(mileStonePoints.get((index + 1) * 5 - 1).getTime());
        markPoint.setLat(mileStonePoints.get((index + 1) * 5 - 1).getLat());
        markPoint.setLng(mileStonePoints.get((index + 1) * 5 - 1).getLng());
        markPoint.setDur(totalDur);
        markPoint.setSp(5.0 / markPoint.getDur() * 3600.0);
        markPoint.setSteps(totalSteps);
        markPoint.setStepf((int) (totalSteps * 60.0 / totalDur));
        markPoint.setAvgbpm(totalBpm / 5);
        markPoint.setClimb(totalClimb);
        markPoint.setEnergy(totalEnergy);
        markPoint.setType(1);
        markPoint.setLocal_id(localId);
        Logger.e("KsBleSenderEngine", "markPoint to string1 : " + markPoint.toString());
        try {
            Logger.e("KsBleSenderEngine", "Id2: " + DbService.getInstance(context).saveMarkPoint(markPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
        markPoints.add(markPoint);
    }

    private void updateMileStones() {
        // Fires when the whole kilometres of distance exceed the milestone count. For example, 3.2
        // km with 2 milestones gives 3 > 2.
        if ((summary.getDist() * 1000 >= 1000 && mileStonePoints.size() == 0) ||
                (int) (summary.getDist() * 1000 / 1000.0) > mileStonePoints.size()) {
            float currentDist = summary.getDist();
            int counter = mileStonePoints.size();
            // Clears memory and the stored milestones, then regenerates all of them from
            // gpsPoints. The local list shadows the field, which is reached through this.
            mileStonePoints.clear();
            DbService.getInstance(context).clearAllCurrentGpsMileStonePointList(localId);
            List<MileStonePoint> mileStonePoints = MarathonPointHelper.generateMileStonePoints(this.gpsPoints, this.mileStonePoints, null);
            this.mileStonePoints.addAll(mileStonePoints);
            DbService.getInstance(context).saveGpsMileStonePointList(this.mileStonePoints);
            // Speaks only if the list grew and distance is within 30 m past the last whole
            // kilometre. For example, 3.02 km with 3 milestones is 20 m and is spoken; 3.05 km is
            // 50 m and stays silent.
            if (this.mileStonePoints.size() > 0 && this.mileStonePoints.size() > counter &&
                    currentDist * 1000 - (this.mileStonePoints.size() * 1000) <= 30) {
                MileStonePoint mp = this.mileStonePoints.get(this.mileStonePoints.size() - 1);
                // dist is the milestone time divided by whole kilometres. For example, 900 / 3 =
                // 300.
                long dist = mp.getTime() / mp.getKm().intValue();
                if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")) {
                    TextToSpeecher.getInstance(context).speechMileStoneTip(mp.getKm(), mp.getTime(), mp.getDur(), dist, currentHeartRate);
                }
            }
        }
    }

    /**
     * Copies the device totals into the summary, with distance rounded to two decimals, and saves
     * it on every snapshot.
     */
    private void updateSummary() {
        summary.setModel(ksDevice.getModel() + "");
        summary.setMaxsp(ksDevice.getMaxSpeed());
        summary.setMinsp(ksDevice.getMinSpeed());
        summary.setTuuid(ksDevice.getName());
        summary.setDist(Float.valueOf(FormatUtils.numberFormat(ksDevice.getTotalDist(), 2)));
        summary.setTime(ksDevice.getTotalTime());
        summary.setEnergy(ksDevice.getTotalEnergy());
        summary.setClimb(totalClimb);
        summary.setSteps(ksDevice.getTotalSteps());
        DbService.getInstance(context).saveSummary(summary);
    }

    private void recordGpsPoint() {
        // Target point count is distance in 10 m steps, so 0.257 km gives 25. Only one point is
        // added per call, so a large jump in distance is caught up over several snapshots.
        int currentPoint = (int) (summary.getDist() * 1000.0 / 10.0);// 每10米记录一个点
        if (currentPoint > 0) {
            if (gpsPoints.size() == 0 || gpsPoints.size() < currentPoint) {
                Point point = new Point();
                point.setDist((float) summary.getDist() * 1000);
                point.setPredist(gpsPoints.size() == 0 ? 0 : (point.getDist() - gpsPoints.get(gpsPoints.size() - 1).getDist()));
                // Once at least two points exist, a point whose distance did not advance is
                // dropped.
                if (!(gpsPoints.size() > 1 && point.getPredist() == 0)) {
                    /**
                     *  入库的是秒单位
                     */
                    point.setTime((float) (int) (summary.getTime()));
                    point.setPretime(gpsPoints.size() == 0 ? 0 : (point.getTime() - gpsPoints.get(gpsPoints.size() - 1).getTime()));
                    point.setPresp((float) ksDevice.getSpeed());
                    point.setSteps(summary.getSteps());
                    point.setPresteps(gpsPoints.size() == 0 ? 0 : (point.getSteps() - gpsPoints.get(gpsPoints.size() - 1).getSteps()));
                    // Steps per minute over the segment. For example, 15 steps in 6 s gives 150.
                    point.setPrestepf(gpsPoints.size() == 0 ? 0 : (int) ((point.getPresteps() / point.getPretime()) * 60));
                    // 海拔
                    point.setAlt((double) ksDevice.getIncline());
                    point.setBpm(currentHeartRate);
                    totalBpm += point.getBpm();
                    gpsPoints.add(point);
                    summary.setPoints(gpsPoints.size());
                    summary.setTotalBpm(totalBpm);
                    point.setLocal_id(localId);
                    totalClimb += ksDevice.incline2Climb(ksDevice.getIncline());
                    // total distance is in km, point distances are in meters
                    if (ksDevice.getTotalDist() >= 21.0975f && summary.getHm() == 0) {
                        // Overshoot past 21097.5 m divided by the segment length. Example: 21.1050
                        // km gives 7.5 m over a 10 m segment, a ratio of 0.75. The half-marathon
                        // time is total time − pretime × 0.75, so 7300 − 4 × 0.75 → 7297.
                        float extraRatio = (float) ((ksDevice.getTotalDist() * 1000.0 - 21097.5) / point.getPredist());
                        summary.setHm((long) ((long) ksDevice.getTotalTime() - point.getPretime() * extraRatio));
                        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")) {
                            TextToSpeecher.getInstance(context).speechSportHalfMarathon();
                        }
                        halfMarathonMarkPoint = createMarkPoint(point, extraRatio, true);
                        DbService.getInstance(context).saveMarkPoint(halfMarathonMarkPoint);
                    }
                    // Same derivation at 42195 m for the full-marathon time, guarded by getFm() ==
                    // 0.
                    if (ksDevice.getTotalDist() >= 42.195f && summary.getFm() == 0) {
                        float extraRatio = (float) ((ksDevice.getTotalDist() * 1000.0 - 42195) / point.getPredist());
                        summary.setFm((long) ((long) ksDevice.getTotalTime() - point.getPretime() * extraRatio));
                        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")) {
                            TextToSpeecher.getInstance(context).speechSportFullMarathon();
                        }
                        halfMarathonPoint = createMarkPoint(point, extraRatio, false);
                        DbService.getInstance(context).saveMarkPoint(halfMarathonPoint);
                    }
                    DbService.getInstance(context).saveGpsPoint(point);
                    DbService.getInstance(context).saveSummary(summary);
                    Logger.e("KsBleSenderEngine", point.toString());
                }
            }
        }
    }

    /**
     * Builds the live frame from device totals. Pace is 3600 / speed, so 10 km/h gives 360 s/km.
     * Average speed is dist / time × 3600, so 5 km in 1800 s gives 10. Average pace is 1800 / 5 =
     * 360. Step frequency is steps per minute, so 3000 steps in 1200 s gives 150. Each value falls
     * back to 0 on a zero divisor.
     */
    private KsGpsSender buildGpsSender() {
        KsGpsSender ksGpsSender = new KsGpsSender();
        ksGpsSender.totalTime = ksDevice.getTotalTime();
        ksGpsSender.totalDistance = ksDevice.getTotalDist();
        ksGpsSender.totalEnergy = ksDevice.getTotalEnergy();
        ksGpsSender.currentSpeed = ksDevice.getSpeed();
        ksGpsSender.currentPace = ksGpsSender.currentSpeed == 0 ? 0 : (int) (3600.0 / ksGpsSender.currentSpeed);
        ksGpsSender.averageSpeed = ksGpsSender.totalTime == 0 ? 0 : (ksDevice.getTotalDist() / ksDevice.getTotalTime() * 60.0 * 60.0);
        ksGpsSender.averagePace = ksDevice.getTotalDist() == 0 ? 0 : (int) ((float) ksDevice.getTotalTime() / ksDevice.getTotalDist());
        ksGpsSender.slope = ksDevice.getIncline();
        ksGpsSender.totalSteps = ksDevice.getTotalSteps();
        ksGpsSender.stepFrequent = ksDevice.getTotalTime() == 0 ? 0 : (int) (ksGpsSender.totalSteps / (ksDevice.getTotalTime() / (double) 60));
        ksGpsSender.bpm = currentHeartRate;
        ksGpsSender.climb = totalClimb;
        ksGpsSender.connected = connected;
        ksGpsSender.abnormal = ksDevice.isAbnormal();
        ksGpsSender.type = "2";
        return ksGpsSender;
    }

    @Override
    public SportData getRunningData() {
        // Copies markPoints so that the marathon marks never change the pair count addMarkPoints
        // relies on.
        List<MarkPoint> list = new ArrayList<>();
        list.addAll(markPoints);
        if (halfMarathonMarkPoint != null) {
            // By 21.0975 km, four 5 km pairs (8 entries) exist, so index 8 places the half mark
            // right after the 20 km pair.
            list.add(8, halfMarathonMarkPoint);
        }
        if (halfMarathonPoint != null) {
            // By 42.195 km there are 16 pair entries plus the inserted half mark, so index 17
            // places the full mark after the 40 km pair.
            list.add(17, halfMarathonPoint);
        }
        SportData sportData = new SportData();
        sportData.setSummary(summary);
        sportData.setMps(mileStonePoints);
        sportData.setLmps(list);
        sportData.setPoints(gpsPoints);
        return sportData;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onConnStageChange(int stage) {
        if (stage == 4) {
            running = true;
            AppContext.showToast("跑步机已恢复");
            if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")) {
                TextToSpeecher.getInstance(context).playSound(TextToSpeecher.SoundFactory.device_Connected);
            }
        } else if (stage == 2) {
            AppContext.showToast("跑步机已断开");
            if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")) {
                TextToSpeecher.getInstance(context).playSound(TextToSpeecher.SoundFactory.device_Disconnect);
            }
        }
        dispatchKsStateChanged(stage);
    }

    @Override
    public void onCreate() {
        EventBus.getDefault().register(this);
        // With lenient Calendar, hour 24 rolls over to 00:00 of the next day. Milliseconds are not
        // cleared, but the receiver divides by 1000, which drops them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        midnightMillis = calendar.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            startTimeMillis = sdf.parse(summary.getDate()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction((Intent.ACTION_TIME_CHANGED));
        // Uses the context set in init.
        context.registerReceiver(timeReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        onDisconnected();
    }

    public void onKsStop() {
        bluetoothClient.sendStopMessage();
    }

    /**
     * Removes the stored heart-control settings, stops the engine and unregisters EventBus and the
     * receiver. It deletes the cached record when the device distance is under 0.1 km. It then
     * detaches and disconnects both this client and the app-wide client and clears them.
     */
    public void onDisconnected() {
        AppContext.remove(context, "switch_heart_rate_control");
        AppContext.remove(context, "heart_control_speed");
        running = false;
        unRegisterCallBack();
        EventBus.getDefault().unregister(this);
        context.unregisterReceiver(timeReceiver);
        if (bluetoothClient != null && bluetoothClient.getParser().getKsDevice().getTotalDist() < 0.1) {
            DbService.getInstance(context).deleteCacheRecord(localId);
        }
        if (bluetoothClient != null) {
            bluetoothClient.setOnConnStateChangeListener(null);
            bluetoothClient.triggerDisconnect();
            bluetoothClient = null;
        }
        if (AppContext.getInstance().getBaseBluetoothClient() != null) {
            AppContext.getInstance().getBaseBluetoothClient().setOnConnStateChangeListener(null);
            AppContext.getInstance().getBaseBluetoothClient().triggerDisconnect();
            AppContext.getInstance().setBaseBluetoothClient(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateHeartEvent(Event.HeartRateEvent event) {
        Logger.e("KsBleSenderEngine", "ssss");
        if (event != null && !event.sHR.equals("--")) {
            currentHeartRate = Integer.valueOf(event.sHR);
            if (heartRateHistory.size() != 0 && currentHeartRate != heartRateHistory.get(heartRateHistory.size() - 1)) {
                heartRateHistory.clear();
            } else {
                heartRateHistory.add(currentHeartRate);
            }
            if (heartRateLost && AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")) {
                heartRateLost = false;
                TextToSpeecher.getInstance(context).playSound(TextToSpeecher.SoundFactory.hr_resume);
            }
            heartZone = currentHeartZone();
            lastHeartTime = System.currentTimeMillis();
            // A zone change restarts the hold timer and allows a new announcement. Once a zone
            // holds for more than 15 s, it is spoken once, only if it differs from the last spoken
            // zone, the device time is positive and heart control is off. Example: zone 2 entered
            // at 0 s and still held at 16 s is announced.
            if (heartZone != -1 && heartZone != lastHeartZone) {
                if (zoneChangeSince == 0) {
                    zoneChangeSince = lastHeartTime;
                }
                zoneChangeSince = lastHeartTime;
                lastHeartZone = heartZone;
                hrRangeAnnounced = false;
            } else if ((lastHeartTime - zoneChangeSince) > zoneChangeDelay && !hrRangeAnnounced) {
                if (lastAnnouncedZone != heartZone &&
                        AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1") &&
                        ksDevice.getTotalTime() > 0 && ((heartControlSpeed != null && !heartControlSpeed.isOpen())
                        || !AppContext.get("switch_heart_rate_control", true))) {
                    hrRangeAnnounced = true;
                    lastAnnouncedZone = heartZone;
                    TextToSpeecher.getInstance(context).speechSportHrRange(heartZone);
                }
            }
        } else {
            currentHeartRate = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateHeartRateLostEvent(Event.HeartRateLostEvent event) {
        if (event != null) {
            currentHeartRate = 0;
            heartRateLost = true;
            if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")) {
                TextToSpeecher.getInstance(context).playSound(TextToSpeecher.SoundFactory.hr_lost);
            }
        }
    }

    /**
     * Zones are half-open ranges over heartList[0..5], so the list needs 6 entries. Values outside
     * every range, a missing device, or a device without zones (not heart mode) give −1.
     */
    private int currentHeartZone() {
        if (ksDevice != null && ksDevice.getHeartList() != null) {
            int[] heartList = ksDevice.getHeartList();
            if (currentHeartRate >= heartList[0] && currentHeartRate < heartList[1]) {
                return 0;
            } else if (currentHeartRate >= heartList[1] && currentHeartRate < heartList[2]) {
                return 1;
            } else if (currentHeartRate >= heartList[2] && currentHeartRate < heartList[3]) {
                return 2;
            } else if (currentHeartRate >= heartList[3] && currentHeartRate < heartList[4]) {
                return 3;
            } else if (currentHeartRate >= heartList[4] && currentHeartRate < heartList[5]) {
                return 4;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Forwards mode and speed straight to the device, through the same call accelerate and
     * decelerate use with speed in tenths. Requires bluetoothClient.
     */
    public void sendData(String mode, int speed) {
        bluetoothClient.sendSpeedInclineMessage(mode, speed);
    }
}
