/*
 * RunBaseActivity is an abstract screen for a live run: it starts and binds the run service, shows
 * time, distance and one selectable statistic, and handles pause, resume, finish and a
 * slide-to-unlock overlay. onCreate registers the GPS status checker and a broadcast receiver,
 * builds the label and value maps, then the views, and then hands over to the subclass through
 * onInitData and onReady. updateStats and updateSummaryDisplay write formatted strings into
 * valueMap and repaint the value view for the entry at dataTypePosition. Finishing goes through a
 * confirm dialog, and saveDayRecord writes the day row, reloads the summary and calls
 * onSummaryReady.
 */
package com.fenvavo.run.map;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.entity.RunEvent;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.service.BindCallback;
import com.fenvavo.run.service.GpsListenerManager;
import com.fenvavo.run.service.MainService;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.service.RunServiceConnection;
import com.fenvavo.run.service.ServiceBinder;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.GpsStatusChecker;
import com.fenvavo.run.utils.GpsStatusListener;
import com.fenvavo.run.view.LockScreenView;

import io.chgocn.plug.utils.LogUtils;
import io.chgocn.plug.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RunBaseActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The initial value is read from the app setting when the activity is constructed, before
     * onCreate, and defaults to 2, which is CALORIE in dataTypeOrder. It indexes that six-entry
     * list, so any value outside 0 to 5 makes every repaint throw.
     */
    public int dataTypePosition = AppContext.get(
            "OutRunningDataTypePosition", 2);
    public ImageView actionIcon;
    public Button pauseButton;
    public Button finishButton;

    public ImageView iconView;

    public RelativeLayout unlockLayout;
    protected GpsStatusChecker gpsChecker;
    protected ServiceBinder serviceBinder;
    protected SportData sportData;
    protected Summary summary;
    DayStats dayStats;
    long localId;
    private TextView timeView;
    private TextView distanceView;
    private TextView valueView;
    private TextView labelView;
    TextView hintView;
    LinearLayout bottomLayout;
    LockScreenView slider;
    View overlayView;
    ImageView arrowView;
    ApiCallback eventListener = new RecordListener(this, this);
    public static String TAG = RunBaseActivity.class.getSimpleName();
    private MainHandler handler = new MainHandler(this);
    /**
     * True while the run is active. The continue/pause button branches on it, pausing when true
     * and resuming when false.
     */
    protected boolean isRunning = true;
    public boolean autoStart = true;
    /**
     * Set once startService begins the service and cleared by stopRunService. onPause and onResume
     * check it to skip deactivate and onRunResume for a run that is already underway.
     */
    public boolean serviceStarted = false;
    long startTime = 0;
    protected long elapsedTime = 0;
    protected int state = 0;
    public static int DEFAULT_MODE = 1;
    private FrameLayout pauseOverlay;
    private Resources resources;
    /**
     * valueMap holds the formatted text for each DataType, and labelMap holds its caption. Both
     * are filled by initDataLabels, and only the entry chosen through dataTypeOrder is shown.
     */
    private Map<DataType, String> valueMap = new HashMap();
    private Map<DataType, String> labelMap = new HashMap();
    private ArrayList<DataType> dataTypeOrder = new ArrayList();

    protected GpsStatusListener gpsListener = new GpsListener(this);

    private RunServiceConnection serviceConnection = new ServiceConnectionImpl(
            this);
    private BindCallback bindCallback = new BindCallbackImpl(this);

    /**
     * Step frequency is steps divided by duration over 60; for example, duration 600 and 1500
     * steps give 1500 / 10 = 150. When duration is zero the value stays 0, so no division happens.
     * The value view is repainted for whichever type is selected, even when the selection is not a
     * step value.
     */
    private void updateStats(int duration, int steps) {
        this.timeView.setText(FormatUtils.formatTimeAndBold(
                duration,
                CommonUtils.getInstance().dip2px(this, 30.0F)));
        double frequentVal = 0D;
        if (duration != 0) {
            frequentVal = duration / 60D;
            frequentVal = steps / frequentVal;
        }
        this.valueMap.put(DataType.TOTALSTEPS, String.valueOf(steps));
        this.valueMap.put(DataType.STEP_FREQUENT, String.valueOf((int) frequentVal));
        this.valueView.setText(FormatUtils.toBold(
                this.valueMap.get(this.dataTypeOrder.get(this.dataTypePosition)),
                CommonUtils.getInstance().dip2px(this, 30.0F)));
    }

    /**
     * With sportData present, pace is time / 60 in integer division, then divided by distance:
     * 1830 and 5.0 give 30 / 5.0 = 6.0. Without it, elapsedTime and the event distance are used.
     * Speed is 3600 × distance / time, so 5 and 1800 give 10.00. Distance always comes from the
     * event. Energy is formatted to one decimal and parsed back, so onStatsUpdated receives the
     * rounded figure, with time fixed at 0.
     */
    private void updateSummaryDisplay(SportData sportData, RunEvent event) {
        String paceStr = FormatUtils.paceFormat(sportData != null ? sportData.getSummary().getTime()
                .intValue() / 60 / sportData.getSummary().getDist().floatValue()
                : this.elapsedTime / 60L / event.distanceKm);
        double speed = sportData != null ? 3600.0F
                * (sportData.getSummary().getDist().floatValue() / sportData.getSummary().getTime().intValue())
                : 3600D * (event.distanceKm / this.elapsedTime);
        String speedStr = FormatUtils.numberFormat(speed, 2);
        String energyStr = FormatUtils.numberFormat(event.energyKcal, 1);
        int climb = sportData != null ? (int) sportData.getSummary().getClimb().doubleValue() : (int) event.climbMeters;
        String climbStr = String.valueOf(climb);
        this.valueMap.put(DataType.AVERAGE_PACE, paceStr);
        this.valueMap.put(DataType.AVERAGE_SPEED, speedStr);
        this.valueMap.put(DataType.CALORIE, energyStr);
        this.valueMap.put(DataType.STARTATITUDE, climbStr);
        double distance = event.distanceKm;
        String distanceStr = getString(R.string.distance_format,
                FormatUtils.numberFormat(distance, 2));
        this.distanceView.setText(FormatUtils.filterBold(
                distanceStr,
                CommonUtils.getInstance().dip2px(this, 30.0F)));
        this.valueView.setText(FormatUtils.toBold(
                this.valueMap.get(this.dataTypeOrder.get(this.dataTypePosition)),
                CommonUtils.getInstance().dip2px(this, 30.0F)));
        onStatsUpdated(0L, distance, Float.valueOf(energyStr).floatValue());
    }

    /**
     * Stops the run in the service, saves the record only when asked, then unbinds and drops the
     * binder. A later call finds the binder null and only clears serviceStarted, which lets
     * startService run again.
     */
    final void stopRunService(boolean saveRecord) {
        if (this.serviceBinder != null) {
            if (this.serviceBinder.getMainService() != null) {
                this.serviceBinder.getMainService().stopRun();
                if (saveRecord) {
                    this.serviceBinder.getMainService().saveSportRecord(true);
                }
            }
            this.serviceBinder.unBindService();
            this.serviceBinder = null;
        }
        this.serviceStarted = false;
    }

    /**
     * Must run before initViews, because initViews reads both maps through dataTypeOrder. The six
     * add calls fill the empty list at positions 0 to 5 in the same order as the DataType enum.
     */
    private void initDataLabels() {
        this.labelMap.put(DataType.AVERAGE_PACE, getString(R.string.avg_pace));
        this.labelMap.put(DataType.AVERAGE_SPEED, getString(R.string.avg_speed));
        this.labelMap
                .put(DataType.CALORIE, getString(R.string.indoorrun_energy));
        this.labelMap
                .put(DataType.TOTALSTEPS, getString(R.string.indoorrun_step));
        this.labelMap.put(DataType.STEP_FREQUENT,
                getString(R.string.indoorrun_step_frequency));
        this.labelMap
                .put(DataType.STARTATITUDE, getString(R.string.indoorrun_sa));

        this.valueMap.put(DataType.AVERAGE_PACE, FormatUtils.paceFormatByTime(0.0F));
        this.valueMap.put(DataType.AVERAGE_SPEED, "0.00");
        this.valueMap.put(DataType.CALORIE, "0.0");
        this.valueMap.put(DataType.TOTALSTEPS, "0");
        this.valueMap.put(DataType.STEP_FREQUENT, "0");
        this.valueMap.put(DataType.STARTATITUDE, "0");

        this.dataTypeOrder.add(0, DataType.AVERAGE_PACE);
        this.dataTypeOrder.add(1, DataType.AVERAGE_SPEED);
        this.dataTypeOrder.add(2, DataType.CALORIE);
        this.dataTypeOrder.add(3, DataType.TOTALSTEPS);
        this.dataTypeOrder.add(4, DataType.STEP_FREQUENT);
        this.dataTypeOrder.add(5, DataType.STARTATITUDE);
    }

    protected abstract void onStatsUpdated(long time, double distance,
                                           float energy);

    /**
     * Speed range is taken only over points whose state is not 1, so at least one such point must
     * exist or get(0) throws. Step frequency is steps / (time / 60.0): 3000 and 1200 give 150.
     * Pace is time / distance truncated to an int: 1800 and 5 give "360". Lat and lng come from
     * the first raw point, whatever its state. The same values go to both summary objects, but max
     * and min speed go only to sportData's, and only this.summary is written to the database.
     */
    private void computeSummaryStats() {
        int i = 0;
        // points in state 1 are left out of the speed range
        List<Point> goodPoints = new ArrayList<Point>();
        int size = this.sportData.getPoints().size();
        while (i < size) {
            if (this.sportData.getPoints().get(i).getState().intValue() != 1) {
                goodPoints.add(this.sportData.getPoints().get(i));
            }
            i++;
        }

        double spMax = goodPoints.get(0).getPresp().floatValue();
        double spMin = goodPoints.get(0).getPresp().floatValue();
        for (int i2 = 0; i2 < goodPoints.size(); ++i2) {
            if (spMax < goodPoints.get(i2).getPresp().floatValue()) {
                spMax = goodPoints.get(i2).getPresp().floatValue();
            }

            if (spMin > goodPoints.get(i2).getPresp().floatValue()) {
                spMin = goodPoints.get(i2).getPresp().floatValue();
            }
        }

        this.sportData.getSummary().setMaxsp(spMax);
        this.sportData.getSummary().setMinsp(spMin);

        int stepf = (int) (this.sportData.getSummary().getSteps().intValue() / (this.sportData
                .getSummary().getTime().intValue() / 60.0));
        float pace = this.sportData.getSummary().getTime().intValue()
                / this.sportData.getSummary().getDist();
        float sp = 3600.0F * (this.sportData.getSummary().getDist() / this.sportData.getSummary().getTime().intValue());

        this.sportData.getSummary().setStepf(stepf);
        this.sportData.getSummary().setPace(String.valueOf((int) pace));
        this.sportData.getSummary().setSp(
                Double.valueOf(FormatUtils.numberFormat(sp, 2)));
        this.sportData.getSummary().setLat(sportData.getPoints().get(0).getLat());
        this.sportData.getSummary().setLng(sportData.getPoints().get(0).getLng());

        this.summary.setStepf(stepf);
        this.summary.setPace(String.valueOf((int) pace));
        this.summary.setSp(Double.valueOf(FormatUtils.numberFormat(sp, 2)));
        this.summary.setLat(sportData.getPoints().get(0).getLat());
        this.summary.setLng(sportData.getPoints().get(0).getLng());

        DbService.getInstance(this).saveSummary(this.summary);
    }

    /**
     * The day of month is zero-padded to two characters, so 7 becomes "07" and 15 stays "15". The
     * local id comes from the database using the summary date. After saving, localId is read back
     * and the summary reloaded by it, so onSummaryReady sees the stored row. sportData and
     * dayStats must both be set first.
     */
    final void saveDayRecord() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            this.dayStats.setDay("0" + day);
        } else {
            this.dayStats.setDay(String.valueOf(day));
        }
        this.dayStats.setType(this.sportData.getSummary().getType());
        this.dayStats.setDistance(FormatUtils.numberFormat(this.sportData.getSummary().getDist()
                        .floatValue(), 2)
        );

        float pace = (float) this.sportData.getSummary().getTime().intValue() / this.sportData.getSummary().getDist();
        this.dayStats.setPace(String.valueOf((int) pace));
        this.dayStats.setTime(String.valueOf(this.sportData.getSummary().getTime()));
        this.dayStats.setLocalid(DbService.getInstance(this)
                .getSportDataLocalId(this.sportData.getSummary().getDate()));
        this.dayStats.setStarttime(this.sportData.getSummary().getDate());
        this.dayStats.setTotalenergy(FormatUtils.numberFormat(this.sportData.getSummary()
                        .getEnergy().doubleValue(), 1)
        );
        DbService.getInstance(this).saveDayStats(this.dayStats);
        this.localId = this.dayStats.getLocalid();
        this.summary = DbService.getInstance(this).querySummaryByLocalId(this.localId);
        onSummaryReady();
    }

    /**
     * Takes the service's current data and runs the same confirmation as the finish button. Unlike
     * onClick, it assumes the binder and its service are present.
     */
    public void completeTargetTip() {
        this.sportData = this.serviceBinder.getMainService().getRunningData();
        saveAndUpload();
    }

    /**
     * A service reference that reports running is cleared first. Afterwards the reference is
     * either null or not running, so startService is reached in every case.
     */
    private void startGpsService() {
        Intent intent = new Intent(this, MainService.class);

        if (((AppContext) getApplicationContext()).getMainService() != null
                && ((AppContext) getApplicationContext()).getMainService()
                .isRunning()) {
            ((AppContext) getApplicationContext()).setMainService(null);
        }

        if ((((AppContext) getApplicationContext()).getMainService() == null)
                || (!((AppContext) getApplicationContext()).getMainService()
                .isRunning())) {
            startService(intent);
            LogUtils.e(TAG, "startGpsService() start service...");
        }
    }

    protected abstract void deactivate();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_outdoor;
    }

    protected abstract void onInitData(Bundle bundle);

    protected abstract void onDataUpdated(RunEvent event);

    /**
     * The time and distance views start at zero, and the value and label views show the entry at
     * dataTypePosition, so the maps must already be filled. The slider gets the handler and a
     * background alpha of 180 out of 255. Five views route their clicks to onClick.
     */
    protected void initViews() {
        this.timeView = findViewById(R.id.time);
        this.distanceView = findViewById(R.id.distance);
        this.hintView = findViewById(R.id.hint_view);
        this.valueView = findViewById(R.id.value);
        this.iconView = findViewById(R.id.more_data);
        this.labelView = findViewById(R.id.run_txt);

        this.timeView.setText(FormatUtils.formatTimeAndBold(0,
                CommonUtils.getInstance().dip2px(this, 30.0F)));
        this.distanceView.setText(FormatUtils.filterBold(
                "0.00\u516c\u91cc",
                CommonUtils.getInstance().dip2px(this, 30.0F)));
        this.valueView.setText(FormatUtils.toBold(
                this.valueMap.get(this.dataTypeOrder.get(this.dataTypePosition)),
                CommonUtils.getInstance().dip2px(this, 30.0F)));
        this.labelView.setText(this.labelMap.get(this.dataTypeOrder.get(this.dataTypePosition)));

        this.actionIcon = ((ImageView) findViewById(R.id.action_icon));
        this.arrowView = ((ImageView) findViewById(R.id.up_row));
        this.pauseButton = ((Button) findViewById(R.id.continue_run_button));
        this.finishButton = ((Button) findViewById(R.id.finish_run_button));
        this.pauseOverlay = ((FrameLayout) findViewById(R.id.outdoor_pause_overlay));
        this.bottomLayout = ((LinearLayout) findViewById(R.id.bottom_layout));
        this.slider = ((LockScreenView) findViewById(R.id.slider_relativeLayout));
        this.unlockLayout = ((RelativeLayout) findViewById(R.id.slide_relativeLayout));
        this.slider.setMainHandler(this.handler);
        this.slider.getBackground().setAlpha(180);
        this.overlayView = findViewById(R.id.gray_overlay);

        this.slider.setOnUnLockListener(new UnlockListener(this));

        this.pauseButton.setOnClickListener(this);
        this.unlockLayout.setOnClickListener(this);
        this.arrowView.setOnClickListener(this);
        this.actionIcon.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
    }

    protected abstract void onReady();

    protected abstract void onRunResume();

    protected abstract void onRunToggle();

    protected abstract void onSummaryReady();

    protected abstract void onRunSuspend();

    /**
     * The action icon and finish button need a bound service that reports running; otherwise a
     * toast is shown and nothing else happens. The continue/pause button uses isRunning to choose
     * between pausing and resuming, and shows a different toast when neither branch applies. The
     * slide area and arrow disable the slide area, hide the bottom bar and arrow, and show the
     * slider with the gray overlay.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_icon:
                if ((this.serviceBinder == null)
                        || (this.serviceBinder.getMainService() == null)
                        || (!this.serviceBinder.getMainService().isRunning())) {
                    AppContext.showToast(getResources().getString(
                            R.string.gps_start_fail));
                    return;
                }
                onRunToggle();
                break;
            case R.id.continue_run_button:
                if ((this.serviceBinder != null)
                        && (this.serviceBinder.getMainService() != null)
                        && (this.serviceBinder.getMainService().isRunning())
                        && (this.isRunning)) {
                    this.pauseButton.setText(this.resources
                            .getString(R.string.continue_run));
                    setTitle(getString(R.string.run_pause));
                    this.serviceBinder.getMainService().pauseRun();
                    this.pauseOverlay.setVisibility(View.VISIBLE);
                    this.isRunning = false;
                    break;
                }
                if ((this.serviceBinder != null)
                        && (this.serviceBinder.getMainService() != null)
                        && (this.serviceBinder.getMainService().isRunning())
                        && (!this.isRunning)) {
                    this.pauseButton.setText(this.resources
                            .getString(R.string.pause_run));
                    setTitle(getString(R.string.run_goon));
                    this.serviceBinder.getMainService().continueRun();
                    this.pauseOverlay.setVisibility(View.INVISIBLE);
                    this.isRunning = true;
                    break;
                }
                AppContext.showToast(getResources().getString(
                        R.string.gps_start_fail2));
                break;
            case R.id.finish_run_button:
                if ((this.serviceBinder == null)
                        || (this.serviceBinder.getMainService() == null)
                        || (!this.serviceBinder.getMainService().isRunning())) {
                    AppContext.showToast(getResources().getString(
                            R.string.gps_start_fail));
                    return;
                }
                this.sportData = this.serviceBinder.getMainService().getRunningData();
                saveAndUpload();
                break;
            case R.id.slide_relativeLayout:
            case R.id.up_row:
                this.arrowView.setVisibility(View.INVISIBLE);
                this.unlockLayout.setEnabled(false);
                this.bottomLayout.setVisibility(View.GONE);
                this.slider.setVisibility(View.VISIBLE);
                this.overlayView.setVisibility(View.VISIBLE);

                return;
            default:
                break;
        }
    }

    /**
     * Callers change dataTypePosition first and then call this, so that the caption and value
     * switch together to the new entry.
     */
    public void refreshLabels() {
        this.labelView.setText(this.labelMap.get(this.dataTypeOrder.get(this.dataTypePosition)));
        this.valueView.setText(FormatUtils.toBold(
                this.valueMap.get(this.dataTypeOrder.get(this.dataTypePosition)),
                CommonUtils.getInstance().dip2px(this, 30.0F)));
    }

    protected abstract void initLocation(Location location);

    protected abstract void onUiResume();

    /**
     * resources is cached before any click can use it. The GPS listener and status receiver are
     * registered, then the start-run broadcast is registered with priority 1000. initDataLabels
     * must precede initViews, and both must precede the subclass hooks. dayStats is created last,
     * so it is still null during onInitData and onReady.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resources = getResources();
        GpsListenerManager.getInstance(this).requestListener();
        this.gpsChecker = new GpsStatusChecker(this, this.gpsListener);
        this.gpsChecker.registerReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvavo.run.on_outdoor_start_run_message");
        filter.setPriority(1000);
        registerReceiver(this.actionReceiver, filter);
        initDataLabels();
        initViews();
        onInitData(savedInstanceState);
        onReady();

        this.dayStats = new DayStats();
    }


    /**
     * Field initializers run at construction, so this receiver already exists when onCreate
     * registers it, even though it is declared further down.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiverImpl(this);

    /**
     * The run is stopped without saving, through stopRunService(false). After the second
     * stopRunService call the binder is null, so the GPS checker and listener manager are released
     * while no service is bound.
     */
    protected void onDestroy() {
        unregisterReceiver(this.actionReceiver);
        deactivate();
        if ((this.serviceBinder != null)
                && (this.serviceBinder.getMainService() != null)) {
            LogUtils.e(TAG, "may be not destroy on normal");
            stopRunService(false);
        }
        this.gpsChecker.close();
        stopRunService(false);
        GpsListenerManager.getInstance(this).removeListener();
        GpsListenerManager.getInstance(this).destroy();
        if (this.serviceBinder != null) {
            this.serviceBinder.unBindService();
        }
        if (this.sportData != null)
            this.sportData = null;
        super.onDestroy();
    }

    /**
     * Each pause unregisters the GPS receiver and suspends the subclass. deactivate runs here only
     * while no service has been started, because startService already calls it once it binds.
     */
    protected void onPause() {
        this.gpsChecker.unRegisterReceiver();
        onRunSuspend();
        if (!this.serviceStarted) {
            deactivate();
        }
        super.onPause();
    }

    /**
     * Mirrors onPause: the receiver is registered again and the GPS status requested. onRunResume
     * runs only while serviceStarted is false.
     */
    protected void onResume() {
        super.onResume();
        this.gpsChecker.registerReceiver();
        this.gpsChecker.requestGpsStatus();
        onUiResume();
        if (!this.serviceStarted)
            onRunResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The float distance is compared with 0.1. For 0.05, the first dialog runs SaveAction on OK;
     * for 0.1 or more, the second runs UploadAction. Cancel does nothing, so the run continues.
     * sportData must be set by the caller.
     */
    public void saveAndUpload() {
        if (this.sportData.getSummary().getDist().floatValue() < 0.1D)
            new MaterialDialog.Builder(
                    this)
                    .theme(Theme.LIGHT)
                    .content(
                            getString(R.string.run_end_sure1))
                    .positiveText(R.string.ok).negativeText(R.string.cancel)
                    .onPositive(new SaveAction(this)).show();
        else
            new MaterialDialog.Builder(
                    this)
                    .theme(Theme.LIGHT)
                    .content(
                            getString(R.string.run_end_sure2))
                    .positiveText(R.string.ok).negativeText(R.string.cancel)
                    .onPositive(new UploadAction(this)).show();
    }

    /**
     * The flag is set before the service is started, so a repeated call skips everything. The
     * service is started, then bound with the connection and bind callbacks, and deactivate runs
     * last.
     */
    public void startService() {
        if (!this.serviceStarted) {
            this.serviceStarted = true;
            startGpsService();
            this.serviceBinder = new ServiceBinder(this);
            this.serviceBinder.bindService(this.serviceConnection,
                    this.bindCallback);
            this.deactivate();
        }
    }

    /**
     * Positions on screen come from dataTypeOrder rather than ordinal(), so reordering these
     * constants does not change what each position shows.
     */
    public static enum DataType {
        AVERAGE_PACE, AVERAGE_SPEED, CALORIE, TOTALSTEPS, STEP_FREQUENT, STARTATITUDE;
    }
}
