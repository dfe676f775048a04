/*
 * Runs a step-based workout session. A TimeEngine tick callback advances elapsed seconds and saves
 * the Summary. On every even second with new steps it builds a sample Point, estimating distance
 * from the step count and the capped user height. Each sample passes through addGpsPoint,
 * updateSummary (totals and half/full marathon marks), updateMileStones (per-km milestones and
 * voice tip), fillMarkPoints (5 km marks) and sendGpsSender. EventBus heart-rate events set
 * heartRate, which samples and zone prompts read. init must run before onCreate, which calls the
 * subclass initSummary before reading the Summary date; onDestroy drops sessions shorter than 90
 * m.
 */
package com.fenvavo.run.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.activity.LockScreenActivity;
import com.fenvavo.run.dao.MarkPoint;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.SportData;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.KsGpsSender;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.step.StepSensorService;
import com.fenvavo.run.utils.CalorieCalculator;
import com.fenvavo.run.utils.DeviceBrandUtils;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.MarathonPointHelper;
import com.fenvavo.run.utils.StepDistanceUtils;
import com.fenvavo.run.utils.TextToSpeecher;
import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 运动引擎基类,由子类创建本次运动的 Summary
 */

public abstract class SportEngine extends BaseSportEngine {
    protected boolean ready;
    protected boolean started;
    protected boolean running;                  // 跑步开始标识
    protected boolean paused;                   // 跑步暂停标识

    protected Summary summary;
    protected SportData sportData;

    protected Point currentPoint;               // 当前点信息
    protected StepSensorService stepCounter;
    protected TimeEngine timer;


    private int heartbeatCount;     // 当次跑步有心率的记录条数
    /**
     * Epoch millis of the next local midnight, fixed at construction; timeReceiver compares clock
     * ticks against it.
     */
    private long midnightMillis;

    protected long localId;//当前这次的ID
    // 记录心率播报区域
    private int heartZone = -1;
    /**
     * -1 means no zone. lastHeartZone holds the last announced zone, so a prompt fires only when
     * the zone changes.
     */
    private int lastHeartZone = -1;

    private Point startPoint;
    /**
     * Every sample of the session in time order. The last element is the newest, and the one
     * before it is what createMarkPoint interpolates from.
     */
    protected List<Point> points;

    private List<Point> spareList;
    /**
     * Copy of points, refreshed on each sample; sendGpsSender hands this list to listeners.
     */
    protected List<Point> recentPoints;
    /**
     * One entry per completed kilometre, rebuilt whole from points whenever a new kilometre is
     * reached.
     */
    protected List<MileStonePoint> mileStones;
    /**
     * Holds 5 km marks in pairs, lap (type 2) then segment (type 1), so size/2 is the number of 5
     * km blocks already marked.
     */
    protected List<MarkPoint> markPoints;
    /**
     * Set once, when distance first crosses the half or full marathon. It is kept out of
     * markPoints and inserted only by getRunningData.
     */
    private MarkPoint fullMarkPoint;
    private MarkPoint halfMarkPoint;
    /**
     * Start time parsed from the Summary date in onCreate; it stays 0 if parsing fails.
     */
    private long startTimeMillis;


    public SportEngine() {
        super();
        // 下一个零点的时间
        Calendar calendar = Calendar.getInstance();
        // Setting HOUR_OF_DAY to 24 rolls over to 00:00 of the next day in a lenient Calendar, so
        // at 15:20 the value becomes the following 00:00:00. Milliseconds keep their current
        // value.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        midnightMillis = calendar.getTimeInMillis();
        Logger.e("KoEngine", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(midnightMillis));
        startPoint = new Point();
        points = new ArrayList<Point>();
        spareList = new ArrayList<>();
        recentPoints = new ArrayList<Point>();
        mileStones = new ArrayList<MileStonePoint>();
        markPoints = new ArrayList<MarkPoint>();
    }

    /**
     * 创建半程/全程马拉松的 mark 点
     */
    private MarkPoint createMarkPoint(Point nearPoint, float timeAveragePerCount, boolean isHalf) {

        MarkPoint markPoint = new MarkPoint();


        Point startPoint = points.get(points.size() - 2);
        // percent is the share of the last segment that lies past the marathon distance. For a
        // previous point at 21,000 m and a nearPoint adding 200 m, the overshoot is 102.5 m and
        // percent is 0.5125, so the mark sits 48.75% of the way from the previous point.
        float percent = timeAveragePerCount;

        // Coordinates are set only when the previous stored point has sensor 0; otherwise the mark
        // point keeps default lat/lng.
        if (startPoint.getSensor() == 0) {
            markPoint.setLat(startPoint.getLat() + (nearPoint.getLat() - startPoint.getLat()) * (1.0f - percent));
            markPoint.setLng(startPoint.getLng() + (nearPoint.getLng() - startPoint.getLng()) * (1.0f - percent));
        }


        markPoint.setKm(isHalf ? 21.1 : 42.2);
        markPoint.setDur(isHalf ? summary.getHm() : summary.getFm());
        markPoint.setTime(isHalf ? summary.getHm() : summary.getFm());
        // Speed in km/h; for example 21.1 km over 7,200 s gives 10.55.
        markPoint.setSp(markPoint.getKm() / markPoint.getDur() * 3600);
        // Steps, climb and energy take the current totals minus the overshoot share of the last
        // segment's deltas.
        markPoint.setSteps((int) (steps - (nearPoint.getPresteps() * percent)));
        // Steps per pretime scaled by the share of the segment before the mark; the result is 0
        // when that share or pretime is zero.
        markPoint.setStepf(nearPoint.getPretime() * (1.0f - percent) == 0 ?
                0 : (int) (markPoint.getSteps() / nearPoint.getPretime() * (1.0f - percent)));


        int avgbpm = 0;
        int heartBeatCount = 0;
        // Averages the nonzero bpm values of all points except the newest; the result is 0 when
        // none had a heart rate.
        for (int i = 0; i < points.size() - 1; i++) {
            if (points.get(i).getBpm() != 0) {
                avgbpm += points.get(i).getBpm();
                heartBeatCount++;
            }
        }
        markPoint.setAvgbpm(heartBeatCount == 0 ? 0 : (int) (avgbpm / (double) heartBeatCount));
        markPoint.setClimb(climb - (nearPoint.getPrealt() * percent));
        markPoint.setEnergy(energy - (nearPoint.getPreenergy() * percent));
        markPoint.setLocal_id(localId);
        return markPoint;
    }


    /**
     * Drives the session from TimeEngine: onSleepTimesUp auto-pauses, and onTimeTick advances the
     * clock.
     */
    protected TimeEngine.TimeCallback timeCallback = new TimeEngine.TimeCallback() {

        @Override
        public void onSleepTimesUp() {
            // The guard keeps a sleep timeout during a pause from repeating the pause voice prompt
            // and state dispatch.
            if (!paused) {
                onPause();
            }
        }

        @Override
        public void onTimeTick(long value) {

            // While paused the clock is frozen, and listeners keep getting the same
            // elapsedSeconds, steps and heart rate.
            if (paused) {
                dispatchKsTime(elapsedSeconds + "", steps, heartRate);
            } else {
                steps = stepCounter.getTotalSteps();
                // value is the timer's milliseconds. The gap to elapsedSeconds is filled one
                // second at a time, so each second is saved and dispatched. For example,
                // elapsedSeconds 10 and value 12,400 give 2 iterations ending at 12; a gap of 0 or
                // less runs none.
                int distance = (int) (value / 1000) - elapsedSeconds;
                for (int i = 0; i < distance; i++) {
                    elapsedSeconds += 1;
                    summary.setSteps(steps);
                    summary.setTime(elapsedSeconds);
                    DbService.getInstance(context).saveSummary(summary);

                    dispatchKsTime(elapsedSeconds + "", steps, heartRate);

                }

                // Only the final second of this tick is tested, so pace advice runs when the
                // session time lands on a whole minute.
                if (summary.getTime() % 60 == 0) {
                    checkHeartRateSpeed();
                }

                // Samples at most on even seconds, and only when the step count has changed since
                // the last sample, so standing still adds no points.
                if (summary.getTime() % 2 == 0 && lastSteps != steps) {
                    recordSample();

                    lastSteps = steps;
                }

                // With the screen off, the lock screen activity is launched at seconds 3, 33, 63
                // and so on, unless it is already initialized. It is skipped on Huawei devices.
                if (screenOffState && elapsedSeconds % 30 == 3
                        && !LockScreenActivity.initialized) {
                    if (!DeviceBrandUtils.isHuawei()) {
                        context.startActivity(new Intent(context, LockScreenActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        }


    };


    /**
     * Latest bpm from HeartRateEvent; it is 0 when the signal is lost or the reading is "--".
     */
    private int heartRate = 0;
    protected int elapsedSeconds = 0;       // 运动时间 - 单位 秒
    protected int totalBpm = 0;             // 心率总数
    protected float totalDistance = 0f;     // 总距离  - 单位 米
    protected float energy = 0f;            // 能耗 - 单位  KCAL
    protected int steps = 0;                // 运动的步数
    /**
     * Sum of the accepted positive prealt values (see updateSummary).
     */
    protected double climb = 0;

    private boolean heartRateLost = false;
    /**
     * Starts at -1, so the first even-second tick always samples, even at 0 steps.
     */
    private int lastSteps = -1;


    /**
     * User height in metres, capped at 1.77, so 185 cm gives 1.77 and 170 cm gives 1.70. It is
     * read once, when the engine is constructed.
     */
    private double heightMeters = Double.valueOf(AppContext.getInstance().getUserInfo().getHeight()) / 100 > 1.77 ?
            1.77 : Double.valueOf(AppContext.getInstance().getUserInfo().getHeight()) / 100;


    /**
     * Seconds between the wall clock and the session clock, measured after a time or timezone
     * change; subtracted before the midnight test.
     */
    private long deltaTime = 0;//时间差

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                Logger.e("KoEngine", "当前时间:" + System.currentTimeMillis() / 1000 + ", 差值: " +
                        deltaTime + ", time24Millons/1000： " + midnightMillis / 1000);
                // The midnight distance is saved only on the tick whose adjusted second falls in
                // the minute that starts at the next midnight.
                long adjustedSeconds = System.currentTimeMillis() / 1000 - deltaTime;
                // If midnight is second M, ticks with an adjusted second from M through M+59 save.
                // ACTION_TIME_TICK arrives once a minute, so normally one tick matches.
                if (adjustedSeconds >= midnightMillis / 1000 && adjustedSeconds < midnightMillis / 1000 + 60) {
                    // Stores the distance in km to 2 decimals as JSON; for example 5,432 m becomes
                    // {"midnight":5.43}.
                    summary.setExtra("{\"midnight\":" + Double.valueOf(FormatUtils.numberFormat(totalDistance / 1000f, 2)) + "}");
                    DbService.getInstance(context).saveSummary(summary);
                }
            } else if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)
                    || intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                // For example, 3,700 s since start with 3,600 s elapsed gives 100.
                deltaTime = (System.currentTimeMillis() / 1000 - startTimeMillis / 1000) - elapsedSeconds;
                Logger.e("KoEngine", "intent.getAction(): " + intent.getAction() + ", deltaTime: " + deltaTime);
            }
        }
    };


    @Override
    public com.fenvavo.run.entity.SportData getRunningData() {
        // Marks go into a copy so markPoints stays in pairs. Index 8 follows four 5 km pairs (up
        // to 20 km), and index 17 follows eight pairs plus the half mark (up to 40 km). points and
        // mileStones are handed over as the live lists.
        List<MarkPoint> list = new ArrayList<>();
        list.addAll(markPoints);
        if (halfMarkPoint != null) list.add(8, halfMarkPoint);
        if (fullMarkPoint != null) list.add(17, fullMarkPoint);
        com.fenvavo.run.entity.SportData sportData = new com.fenvavo.run.entity.SportData();
        sportData.setSummary(summary);
        sportData.setPoints(points);
        sportData.setMps(mileStones);
        sportData.setLmps(list);
        return sportData;
    }

    /****************************************************************************************
     * 数据初始化定义区
     */
    @Override
    public void init(Context context) {
        // Must run before onCreate, which uses the timer and stepCounter created here.
        super.init(context);
        this.context = context;
        timer = new TimeEngine();
        timer.init(context);
        stepCounter = new StepSensorService();
        stepCounter.init(context);
    }


    /**
     * Activity 获取服务状态
     */
    @Override
    public boolean isRunning() {
        return this.running;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);

        startForegroundNotification();
        // The Summary must exist before the date parse below and before timer ticks, which write
        // to it.
        initSummary();

        setAppForeground();

        timer.registerCallBack(getCallbacks());
        timer.registerTimeCallBack(timeCallback);

        timer.onCreate();
        stepCounter.onCreate();
        running = true;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        try {
            // On ParseException, startTimeMillis keeps 0.
            startTimeMillis = df.parse(summary.getDate()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        AppContext.getAppContext().registerReceiver(timeReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppContext.remove(context,"target_mode");
        //距离不足90米则删除本次跑步记录
        if (totalDistance < 90) {
            DbService.getInstance(context).deleteCacheRecord(localId);
        }
        timer.unRegisterCallBack();
        timer.unRegisterTimeCallBack();
        timer.onDestroy();
        stepCounter.onDestroy();
        running = false;

        AppContext.getAppContext().unregisterReceiver(timeReceiver);
        ((Service) context).stopForeground(true);
    }


    public void onPause() {
        // Flags the most recent point with state 1 while paused; onResume puts it back to 0.
        if (currentPoint != null) {
            currentPoint.setState(1);
        }
        paused = true;
        timer.onPause();
        stepCounter.onPause();
        // voice_range is an underscore-separated flag string. A first field of "1" enables sport
        // voice prompts, and the second field controls heart-rate pace advice (see
        // checkHeartRateSpeed).
        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
            TextToSpeecher.getInstance(context).speechSportPause();
        }
        // 1 means paused; onResume dispatches 0.
        dispatchKsStateChanged(1);
    }


    public void onResume() {
        paused = false;
        timer.onResume();
        stepCounter.onResume();
        if (currentPoint != null) {
            currentPoint.setState(0);
        }
        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
            TextToSpeecher.getInstance(context).speechSportContinue();
        }
        dispatchKsStateChanged(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateHeartEvent(Event.HeartRateEvent event) {
        // "--" means no reading, and heartRate is reset to 0.
        if (event != null && !event.sHR.equals("--")) {
            heartRate = Integer.valueOf(event.sHR);
            // 心率信号恢复
            if (heartRateLost && AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
                heartRateLost = false;
                if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
                    TextToSpeecher.getInstance(context).playSound(TextToSpeecher.SoundFactory.hr_resume);
                }
            }
            heartZone = getHeartRateZone();
            // 心率区间变化时播报
            if (heartZone != -1 && heartZone != lastHeartZone
                    && AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
                lastHeartZone = heartZone;
                if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
                    TextToSpeecher.getInstance(context).speechSportHrRange(heartZone);
                }
            }
        } else {
            heartRate = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateHeartRateLostEvent(Event.HeartRateLostEvent event) {
        // Sets the lost flag, so the next valid reading plays the recovery sound.
        if (event != null) {
            heartRate = 0;
            heartRateLost = true;
            if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
                TextToSpeecher.getInstance(context).playSound(TextToSpeecher.SoundFactory.hr_lost);
            }
        }
    }

    /**
     * 创建启动session
     */
    protected abstract void initSummary();


    private void addGpsPoint(Point point) {
        // Called with a point built against the previous last sample. A zero-distance sample skips
        // updateSummary, so summary totals change only when distance grows.
        points.add(point);
        lastSteps = steps;

        if (point.getBpm() != 0) heartbeatCount++;

        DbService.getInstance(context).saveGpsPoint(point);
        recentPoints.clear();
        recentPoints.addAll(points);
        currentPoint = point;
        totalDistance += point.getPredist();
        if (point.getPredist() != 0f) {
            updateSummary(point);
        }
    }

    /**
     * 更新运动状态栏 Summary 数据
     */
    private void updateSummary(Point point) {
        // Fires once per session, because Hm stays nonzero afterwards. Totals going from 21,000 to
        // 21,200 m with pretime 60 s at elapsed 7,260 give a fraction of 0.5125 and Hm = 7,260 −
        // 30.75, which becomes 7,229 s.
        if (totalDistance >= 21.0975f * 1000 && summary.getHm() == 0 && point.getPredist() != 0) {
            float timeAveragePerCount = (totalDistance - 21.0975f * 1000) / point.getPredist();
            summary.setHm((long) (int) (elapsedSeconds - (point.getPretime() * timeAveragePerCount)));
            DbService.getInstance(context).saveSummary(summary);
            // Hm is saved first because createMarkPoint copies it into the mark's dur and time.
            halfMarkPoint = createMarkPoint(point, timeAveragePerCount, true);
            DbService.getInstance(context).saveMarkPoint(halfMarkPoint);

        }
        // Same crossing check at 42,195 m, writing Fm and fullMarkPoint.
        if (totalDistance >= 42.195f * 1000 && summary.getFm() == 0 && point.getPredist() != 0) {
            float timeAveragePerCount = (totalDistance - 42.195f * 1000) / point.getPredist();
            summary.setFm((long) (int) (elapsedSeconds - (point.getPretime() * timeAveragePerCount)));
            DbService.getInstance(context).saveSummary(summary);
            fullMarkPoint = createMarkPoint(point, timeAveragePerCount, false);
            DbService.getInstance(context).saveMarkPoint(fullMarkPoint);
        }


        // Energy is recomputed from total km. A missing weight falls back to 60 when the gender is
        // "男" and to 45 otherwise.
        energy = CalorieCalculator.calculateCalories(TextUtils.isEmpty(AppContext.getInstance().getUserInfo().getWeight()) ?
                        ("男".equals(AppContext.getInstance().getUserInfo().getGender())) ? "60" :
                                "45" :
                AppContext.getInstance().getUserInfo().getWeight(), totalDistance / 1000);
        // Climb counts only rising segments not flagged paused whose rise is at most 3% of the
        // distance. For example, 2 over 100 m counts, while 5 over 100 m is dropped.
        if (point.getState() != 1 && point.getPrealt() > 0) {
            if (point.getPrealt() / point.getPredist() <= 0.03) {
                climb += point.getPrealt();
            }
        }
        totalBpm += point.getBpm();

        summary.setEnergy(Double.valueOf(FormatUtils.numberFormat(energy, 1)));
        summary.setDist(Float.valueOf(FormatUtils.numberFormat(totalDistance / 1000, 2)));
        summary.setPoints(points.size());
        summary.setSteps(steps);
        summary.setClimb(Double.valueOf(FormatUtils.numberFormat(climb, 1)));
        summary.setTotalBpm(totalBpm);
        DbService.getInstance(context).saveSummary(summary);
    }

    /**
     * Builds the type 1 mark for the index-th 5 km block from milestones index*5 to index*5+4. For
     * example, index 1 sums km 6 to 10 and takes its time and position from milestone 9.
     */
    private void createMileMarkPoint(int index) {
        MarkPoint markPoint = new MarkPoint();
        markPoint.setKm((index + 1) * 5.0);
        int steps = 0;
        int heartRate = 0;
        long time = 0;
        double climb = 0;
        float energy = 0;
        for (int i = 0; i < 5; i++) {
            steps += mileStones.get(index * 5 + i).getSteps();
            heartRate += mileStones.get(index * 5 + i).getAvgbpm();
            time += mileStones.get(index * 5 + i).getDur();
            climb += mileStones.get(index * 5 + i).getClimb();
            energy += mileStones.get(index * 5 + i).getEnergy();
        }
        markPoint.setTime(mileStones.get((index + 1) * 5 - 1).getTime());
        markPoint.setLat(mileStones.get((index + 1) * 5 - 1).getLat());
        markPoint.setLng(mileStones.get((index + 1) * 5 - 1).getLng());
        markPoint.setDur(time);
        markPoint.setSp(Double.valueOf(FormatUtils.numberFormat((5.0 / (markPoint.getDur()) * 3600), 2)));
        markPoint.setSteps(steps);
        // Steps per minute; for example 5,000 steps over 1,500 s gives 200.
        markPoint.setStepf((int) (steps * 60L / time));
        // Plain mean of the five per-km averages.
        markPoint.setAvgbpm(heartRate / 5);
        markPoint.setClimb(Double.valueOf(FormatUtils.numberFormat(climb, 1)));
        markPoint.setEnergy(Float.valueOf(FormatUtils.numberFormat(energy, 1)));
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

    private void recordSample() {
        // Order matters. The point must be in points before milestones are rebuilt from it,
        // milestones must exist before fillMarkPoints reads them, and the sender reports the
        // updated totals.
        Point point = createSamplePoint();
        addGpsPoint(point);
        updateMileStones();
        fillMarkPoints();
        sendGpsSender();
    }

    /**
     * Type 2 mark, cumulative from the start to the end of the index-th 5 km block. Index 1 sums
     * milestones 0 to 9 for 10 km, and dur is the time of milestone 9.
     */
    private void createLapMarkPoint(int index) {
        MarkPoint markPoint = new MarkPoint();
        markPoint.setKm((index + 1) * 5.0);
        double climb = 0;
        float energy = 0;
        int steps = 0;
        int heartRate = 0;
        for (int i = 0; i < (index + 1) * 5; i++) {
            steps += mileStones.get(i).getSteps();
            heartRate += mileStones.get(i).getAvgbpm();
            climb += mileStones.get(i).getClimb();
            energy += mileStones.get(i).getEnergy();
        }
        markPoint.setTime(mileStones.get((index + 1) * 5 - 1).getTime());
        markPoint.setLat(mileStones.get((index + 1) * 5 - 1).getLat());
        markPoint.setLng(mileStones.get((index + 1) * 5 - 1).getLng());
        markPoint.setDur(markPoint.getTime());
        markPoint.setSp(Double.valueOf(FormatUtils.numberFormat(markPoint.getKm() / markPoint.getDur() * 3600, 2)));
        markPoint.setSteps(steps);
        markPoint.setStepf((int) (steps * 60L / markPoint.getTime()));
        // Mean of the per-km averages over all (index+1)*5 milestones.
        markPoint.setAvgbpm(heartRate / ((index + 1) * 5));
        markPoint.setClimb(Double.valueOf(FormatUtils.numberFormat(climb, 1)));
        markPoint.setEnergy(Float.valueOf(FormatUtils.numberFormat(energy, 1)));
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

    private Point createSamplePoint() {
        // Built before addGpsPoint adds it, so the last element of points is still the previous
        // sample, and dist is the total before this segment.
        Point point = new Point();
        point.setLocal_id(localId);
        point.setBpm(heartRate);
        if (point.getBpm() != 0) heartbeatCount++;
        point.setSteps(steps);
        // Per-segment deltas are 0 for the first point.
        point.setPresteps(points.size() == 0 ? 0 : (steps - points.get(points.size() - 1).getSteps()));
        // Segment distance is derived from the segment's steps and the capped height, rounded to 2
        // decimals.
        point.setPredist(Float.valueOf(FormatUtils.numberFormat(StepDistanceUtils.stepToDist(point.getPresteps(), heightMeters), 2)));
        point.setDist(totalDistance);
        point.setSteps(steps);
        point.setTime((float) elapsedSeconds);
        point.setPretime(points.size() == 0 ? 0 : (point.getTime() - points.get(points.size() - 1).getTime()));
        // Cadence in steps per minute; for example 30 steps over 20 s gives 90.
        point.setPrestepf(point.getPretime() == 0 ? 0 : (int) (point.getPresteps() / (point.getPretime() / 60)));
        point.setPreenergy(Float.valueOf(FormatUtils.numberFormat(CalorieCalculator.calculateCalories(TextUtils.isEmpty(AppContext.getInstance().getUserInfo().getWeight()) ?
                ("男".equals(AppContext.getInstance().getUserInfo().getGender())) ? "60" :
                        "45" :
                AppContext.getInstance().getUserInfo().getWeight(), point.getPredist() / 1000), 2)));
        // Speed in km/h; for example 50 m over 20 s gives 0.05 / (20/3600) = 9.0.
        point.setPresp(point.getPretime() != 0 ? Float.valueOf(FormatUtils.numberFormat((point.getPredist() / 1000 / (point.getPretime() / 60 / 60)), 2)) : 0.0f);
        return point;
    }

    /**
     * 获取心率区间 0-4, 不在任何区间内返回 -1
     */
    private int getHeartRateZone() {
        if (AppContext.getInstance().getHeartRateControlSpeed() != null) {
            int[] zones = AppContext.getInstance().getHeartRateControlSpeed().getHeartList();
            // Each zone is half-open, [zones[i], zones[i+1]), so a rate below zones[0] or at least
            // zones[5] returns -1.
            if (heartRate >= zones[0] && heartRate < zones[1]) {
                return 0;
            } else if (heartRate >= zones[1] && heartRate < zones[2]) {
                return 1;
            } else if (heartRate >= zones[2] && heartRate < zones[3]) {
                return 2;
            } else if (heartRate >= zones[3] && heartRate < zones[4]) {
                return 3;
            } else if (heartRate >= zones[4] && heartRate < zones[5]) {
                return 4;
            }
        }
        return -1;
    }

    private void checkHeartRateSpeed() {
        if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[1].equals("1")
                && AppContext.get("switch_heart_rate_control", true) && AppContext.getInstance().getHeartRateControlSpeed() != null) {
            // This branch needs the second voice_range field, the switch_heart_rate_control
            // preference (default true) and pace settings. A rate of 0 never asks to speed up,
            // while a rate above the maximum asks to slow down.
            if (heartRate != 0 && heartRate < AppContext.getInstance().getHeartRateControlSpeed().getHeartSpeedMin()) {
                TextToSpeecher.getInstance(context).speechSportPleaseAccelerate();//语音加速
            } else if (heartRate > AppContext.getInstance().getHeartRateControlSpeed().getHeartSpeedMax()) {
                TextToSpeecher.getInstance(context).speechSportPleaseDecelerate(); //语音减速
            }
        } else {
            Logger.i("KoEngine", "Maybe You shut down the heart rate control switch, maybe this device is not support incline and speed.");
        }
    }


    // 用于补发5公里 mark点
    private void fillMarkPoints() {
        // Compares completed 5 km blocks with marked pairs and creates the missing ones in order.
        // For example, 11 milestones give 2 blocks; with one pair already marked, only block 1 (5
        // to 10 km) is added.
        int gpsIdSum = mileStones.size() / 5;
        int markPointIdSum = markPoints.size() / 2;
        int diffIdSum = gpsIdSum - markPointIdSum;
        int baseId = markPoints.size() / 2;
        if (diffIdSum > 0) {
            for (int i = 0; i < diffIdSum; i++) {
                createLapMarkPoint(baseId + i);
                createMileMarkPoint(baseId + i);
            }
        }
    }


    // 保存公里数据
    private void updateMileStones() {
        // Rebuilds when the first kilometre is reached or when whole km exceed the stored
        // milestones; for example 3,050 m with 2 milestones rebuilds to 3.
        if (totalDistance >= 1000.0 && mileStones.size() == 0
                || (int) (totalDistance / 1000.0) > mileStones.size()) {
            int oldMileSize = mileStones.size();
            // The list and the stored rows are both cleared and regenerated from all points, so
            // milestones are not appended one by one.
            mileStones.clear();
            DbService.getInstance(context).clearAllCurrentGpsMileStonePointList(localId);
            List<MileStonePoint> deltaMilestones = MarathonPointHelper.generateMileStonePoints(points, mileStones, null);
            mileStones.addAll(deltaMilestones);
            DbService.getInstance(context).saveGpsMileStonePointList(mileStones);
            // 播报
            if (mileStones.size() > 0 && mileStones.size() > oldMileSize &&
                    totalDistance - mileStones.size() * 1000 <= 30) {
                MileStonePoint mileStonePoint = mileStones.get(mileStones.size() - 1);
                // Milestone time divided by its whole km; for example 1,500 at km 5 gives 300.
                long avgTimePerKm = mileStonePoint.getTime() / mileStonePoint.getKm().intValue();
                if (AppContext.getInstance().getUserConfig().getVoice_range().split("_")[0].equals("1")) {
                    TextToSpeecher.getInstance(context).speechMileStoneTip(
                            mileStonePoint.getKm(),
                            mileStonePoint.getTime(),
                            mileStonePoint.getDur(),
                            avgTimePerKm,
                            heartRate
                    );//历程里程播报
                }
            }
        }
    }

    private void sendGpsSender() {
        Log2.d("KoEngine", "onGenerateSender()");

        if (recentPoints.size() > 0) {
            // 构建sender
            KsGpsSender sender = new KsGpsSender();
            sender.currentPoint = recentPoints.get(recentPoints.size() - 1);
            sender.points = recentPoints;
            sender.mileStonePoints = mileStones;
            Point p = points.get(points.size() - 1);
            sender.currentSpeed = p.getPresp();
            // Pace in s/km from km/h; for example 10 km/h gives 360.
            sender.currentPace = p.getPresp() == 0 ? 0 : (int) (3600 / p.getPresp());
            sender.bpm = p.getBpm();
            sender.climb = climb;
            sender.totalEnergy = energy;
            sender.totalDistance = totalDistance / 1000;
            sender.totalTime = elapsedSeconds;
            sender.totalSteps = steps;
            sender.averageSpeed = sender.totalTime == 0 ? 0 : (totalDistance / 1000.0 / elapsedSeconds * 60.0 * 60.0);
            // Seconds per km; for example 1,800 s over 5 km gives 360.
            sender.averagePace = sender.totalDistance == 0 ? 0 : (int) (sender.totalTime / sender.totalDistance);
            sender.slope = p.getAlt();
            sender.stepFrequent = sender.totalTime != 0 ? (int) (sender.totalSteps / (sender.totalTime / 60.0)) : 0;
            // Same type string that RunEngine2 passes to Summary.newInstance.
            sender.type = "6";
            dispatchKsNormal(sender);
        }
    }


}
