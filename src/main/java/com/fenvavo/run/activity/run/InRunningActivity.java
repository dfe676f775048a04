/*
 * Drives the indoor treadmill running screen. onCreate fills the metric label and value maps,
 * binds the views, builds the metric popup, binds the treadmill service with the connection and
 * listener objects, and starts the three-step countdown plus a background thread. During the run,
 * updateDisplay writes treadmill readings into valueMap and the on-screen texts, and
 * updateProgress moves the ring toward whichever single target is set. Stopping passes a distance
 * check and confirmation dialogs. upload then saves DayStats and the Summary locally, fills in
 * derived averages and sends the record through ApiClient. sportData, summary and dayStats are
 * shared across these steps, and onDestroy releases the service.
 */
package com.fenvavo.run.activity.run;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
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
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.entity.ActionItem;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.entity.TargetMode;
import com.fenvavo.run.entity.TreadmillSender;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.service.SportDataListener;
import com.fenvavo.run.service.SportServiceConnection;
import com.fenvavo.run.service.TreadmillConnection;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.TextToSpeecher;
import com.fenvavo.run.view.CountdownThread;
import com.fenvavo.run.view.LockScreenView;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InRunningActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = InRunningActivity.class.getSimpleName();

    private ImageView iconView;
    private RoundProgressBar progressBar;
    private TextView percentText;
    private TextView timeText;
    private TextView distanceText;
    TextView labelText;
    TextView valueText;
    LockScreenView unlockSlider;
    ImageView lockButton;
    View maskView;
    Button stopButton;
    RelativeLayout popupButtonLayout;
    ImageView voiceIcon;
    LinearLayout controlPanel;
    private RelativeLayout bottomLayout;

    FrameLayout countdownLayout;
    TextView countdownText;


    private TargetMode targetMode;
    private Summary summary;
    private RelativeLayout targetLayout;
    boolean started = false;
    DayStats dayStats;
    SportData sportData;
    Long localId;
    TreadmillConnection treadmillConnection;

    private List<ActionItem> menuItems;
    /**
     * Created during field initialisation with this activity as its context, so every upload()
     * reuses the same callback instance.
     */
    private ApiCallback uploadCallback = new UploadCallback(this, this);
    /**
     * Index into dataTypeOrder of the metric shown in the large value field, read from the stored
     * preference and defaulting to 2 (CALORIE). It must stay within 0..8, because
     * dataTypeOrder.get is called with it directly.
     */
    int dataTypePosition = AppContext.get("InRunningDataTypePosition", 2);
    DataSwitchPopup<ActionItem> popup;
    boolean enabled = true;
    /**
     * Set to true by updateProgress once the time, distance or energy target is met; it is never
     * reset here.
     */
    boolean targetReached = false;//标记是否达到目标
    /**
     * Keyed by DataType: valueMap holds the latest formatted reading, labelMap the caption, and
     * dataTypeOrder turns a position index into a DataType. All three are filled in initDataLabels
     * before any view reads them.
     */
    Map<DataType, String> valueMap = new HashMap<>();
    Map<DataType, String> labelMap = new HashMap<>();
    ArrayList<DataType> dataTypeOrder = new ArrayList<>();
    private SportServiceConnection connection = new SportServiceConnectionImpl(this);
    private SportDataListener serviceListener = new SportDataListenerImpl(this);


    /**
     * Builds the route intent for this screen with the target attached; a null target gives a free
     * run with the target ring hidden.
     */
    public static Intent createIntent(TargetMode targetMode) {
        return new RouteBuilder("run.INRUNNING").targetMode(targetMode).toIntent();
    }


    /**
     * 保存DayStats对象
     */
    private void saveSportData(SportData sportData) {
        // Day of the month is stored as two characters, so day 7 becomes "07" and day 15 stays
        // "15".
        int day = Calendar.getInstance().get(Calendar.DATE);
        if (day < 10) {
            dayStats.setDay("0" + day);
        } else {
            dayStats.setDay(String.valueOf(day));
        }
        dayStats.setType(sportData.getSummary().getType());//运动类型
        dayStats.setDistance(FormatUtils.numberFormat(sportData.getSummary().getDist(), 2));//距离
        long totalTime = sportData.getSummary().getTime();
        // Average pace is total time divided by distance, truncated to an int, e.g. time 1500 over
        // distance 5.0 gives 300.
        float pace = (float) totalTime / sportData.getSummary().getDist();// 平均配速
        dayStats.setPace(String.valueOf((int) pace));
        dayStats.setTime(String.valueOf(sportData.getSummary().getTime()));
        // The local id is looked up by the summary's start date before saving, and after the save
        // it is read back from dayStats to load the matching Summary row. updateMode and
        // updateSummary both need that summary, so this order must hold.
        dayStats.setLocalid(DbService.getInstance(this).getSportDataLocalId(sportData.getSummary().getDate()));
        dayStats.setStarttime(sportData.getSummary().getDate());//运动时间
        dayStats.setTotalenergy(FormatUtils.numberFormat(sportData.getSummary().getEnergy().doubleValue(), 1));
        DbService.getInstance(this).saveDayStats(dayStats);
        localId = dayStats.getLocalid();
        summary = DbService.getInstance(this).querySummaryByLocalId(localId);
        updateMode();
    }


    /**
     * Converts one treadmill reading into display strings: numeric metrics go into valueMap, and
     * only the metric at dataTypePosition is written to valueText, alongside the time and distance
     * fields.
     */
    private void updateDisplay(TreadmillSender sender) {

        String currentSpeed = FormatUtils.numberFormat(sender.currentSpeed, 2);
        // Average speed is distance per second scaled to per hour, e.g. 1.5 over 900 gives 6.00. A
        // zero total time yields 0.00 instead of a division by zero.
        String averageSpeed = FormatUtils.numberFormat(sender.totalTime != 0
                ? sender.totalDistance / sender.totalTime * 3600.0F : 0.0F, 2);
        String calorie = FormatUtils.numberFormat(sender.totalEnergy, 1);


        // Pace values are cast to int before formatting, so fractional seconds are dropped.
        valueMap.put(DataType.CURRENT_PACE, FormatUtils.paceFormatByTime((int) sender.currentPace));
        valueMap.put(DataType.AVERAGE_PACE, FormatUtils.paceFormatByTime((int) sender.averagePace));
        valueMap.put(DataType.CALORIE, calorie);
        valueMap.put(DataType.CURRENT_SPEED, currentSpeed);
        valueMap.put(DataType.AVERAGE_SPEED, averageSpeed);
        valueMap.put(DataType.SLOPE, String.valueOf(sender.slope));
        valueMap.put(DataType.TOTALSTEPS, String.valueOf(sender.totalStep));
        valueMap.put(DataType.STEP_FREQUENT, String.valueOf(sender.stepFrequent));
        valueMap.put(DataType.BPM, String.valueOf(sender.bpm));


        timeText.setText(FormatUtils.formatTimeAndBold(sender.totalTime, CommonUtils.getInstance().dip2px(this, 30)));
        distanceText.setText(FormatUtils.filterBold(getString(R.string.US_kilometer, FormatUtils.numberFormat(sender.totalDistance, 2)), CommonUtils.getInstance().dip2px(this, 30)));
        valueText.setText(FormatUtils.toBold(valueMap.get(dataTypeOrder.get(dataTypePosition)), CommonUtils.getInstance().dip2px(this, 30)));
    }


    /**
     * Only one target drives the ring, checked in the order time, then distance, then energy; the
     * first non-zero target wins. With no target mode, or all targets zero, nothing changes. Below
     * the target, the percentage is truncated, e.g. 900 of 1800 gives 50. At or past it, the ring
     * shows 100, targetReached is set, and the goal message is spoken if the voice_indoor
     * preference (default true) is on, followed by a toast.
     */
    private void updateProgress(SportData sportData) {
        if (sportData != null) {
            Log.e(TAG, "treadmill time: " + sportData.getSummary().getTime());
            if (targetMode == null || targetMode.getTargetTime() == 0) {
                if (targetMode == null || targetMode.getTargetDistance() == 0) {
                    if (targetMode == null || targetMode.getTargetEnergy() == 0) {
                        //什么都不做
                    } else {
                        //能量
                        if (sportData.getSummary().getEnergy() < targetMode.getTargetEnergy()) {
                            // Energy is divided as float, so 150 of a 300 target gives 50 rather
                            // than 0.
                            int progress = (int) (sportData.getSummary().getEnergy() / (float) targetMode.getTargetEnergy() * 100.0);
                            progressBar.setProgress(progress);
                            percentText.setText(progress + "%");
                            Log.e(TAG, "progress: " + progress);
                        } else {
                            progressBar.setProgress(100);
                            percentText.setText("100%");
                            targetReached = true;
                            if (AppContext.get("voice_indoor", true)) {
                                TextToSpeecher.getInstance(InRunningActivity.this).speechGoalFinished();
                            }
                            Log.e(TAG, "finish target,begin upload...");
                            AppContext.showToast("目标已完成");
                        }
                    }
                } else {
                    //距离
                    if (sportData.getSummary().getDist() < targetMode.getTargetDistance()) {
                        int progress = (int) (sportData.getSummary().getDist() / targetMode.getTargetDistance() * 100);
                        progressBar.setProgress(progress);
                        percentText.setText(progress + "%");
                        Log.e(TAG, "progress: " + progress);
                    } else {
                        progressBar.setProgress(100);
                        percentText.setText("100%");
                        targetReached = true;
                        if (AppContext.get("voice_indoor", true)) {
                            TextToSpeecher.getInstance(InRunningActivity.this).speechGoalFinished();
                        }
                        Log.e(TAG, "finish target,begin upload...");
                        AppContext.showToast("目标已完成");
                    }
                }
            } else {
                //时间
                Log.e(TAG, "treadmill time: " + sportData.getSummary().getTime() + "target time: " + targetMode.getTargetTime());
                if (sportData.getSummary().getTime() < targetMode.getTargetTime()) {
                    int progress = (int) ((float) sportData.getSummary().getTime() / targetMode.getTargetTime() * 100);
                    progressBar.setProgress(progress);
                    percentText.setText(progress + "%");
                    Log.e(TAG, "progress: " + progress);
                } else {
                    progressBar.setProgress(100);
                    percentText.setText("100%");
                    targetReached = true;
                    if (AppContext.get("voice_indoor", true))
                        TextToSpeecher.getInstance(InRunningActivity.this).speechGoalFinished();
                    Log.e(TAG, "finish target,begin upload...");
                    AppContext.showToast("目标已完成");
                }
            }
        }
    }

    /**
     * A new TreadmillConnection is created on each call and bound with the shared connection and
     * listener fields, so readings reach this screen through those two objects.
     */
    private void startTreadmillService() {
        Log.e(TAG, "start treadmill service");
        treadmillConnection = new TreadmillConnection(this);
        treadmillConnection.bindService(connection, serviceListener);
    }

    /**
     * Asks the service to tear itself down before unbinding, then clears the field, so a repeated
     * call does nothing.
     */
    private void stopTreadmillService() {
        if (treadmillConnection != null) {
            if (treadmillConnection.getTreadmillService() != null) {
                treadmillConnection.getTreadmillService().onDestroy();
            }
            treadmillConnection.unBindService();
            treadmillConnection = null;
        }
    }

    /**
     * Requires initDataLabels to have run first: the value and label fields are filled from the
     * maps via dataTypeOrder, which would be empty otherwise.
     */
    private void initViews() {
        iconView = findViewById(R.id.record_icon);
        lockButton = findViewById(R.id.btn_lock);
        progressBar = findViewById(R.id.progress_bar);
        timeText = findViewById(R.id.time_text);
        distanceText = findViewById(R.id.distance_text);
        labelText = findViewById(R.id.label_text);
        voiceIcon = findViewById(R.id.voice_icon);
        valueText = findViewById(R.id.value_text);
        percentText = findViewById(R.id.percent_text);
        progressBar.setProgress(0);
        percentText.setText("0%");
        stopButton = findViewById(R.id.btn_stop_running);
        popupButtonLayout = findViewById(R.id.popup_button_layout);


        // Time and distance start at zero, shown in bold at 30dp.
        timeText.setText(FormatUtils.formatTimeAndBold(0, CommonUtils.getInstance().dip2px(this, 30)));
        distanceText.setText(FormatUtils.filterBold("0.00公里", CommonUtils.getInstance().dip2px(this, 30)));
        valueText.setText(FormatUtils.toBold(valueMap.get(dataTypeOrder.get(dataTypePosition)), CommonUtils.getInstance().dip2px(this, 30)));
        labelText.setText(labelMap.get(dataTypeOrder.get(dataTypePosition)));

        findViewById(R.id.btn_stop_running).setOnClickListener(this);

        bottomLayout = findViewById(R.id.bottom_layout);
        controlPanel = findViewById(R.id.control_panel);
        unlockSlider = findViewById(R.id.unlockSlider);
        targetLayout = findViewById(R.id.target_layout);
        // The target progress area is only visible when a target mode was passed in.
        targetLayout.setVisibility(targetMode == null ? View.INVISIBLE : View.VISIBLE);


        // The Handler is created here on the main thread during onCreate, so messages from the
        // slider are handled on the UI thread. An alpha of 180 out of 255 makes the slider
        // background partly transparent.
        unlockSlider.setMainHandler(new Handler());
        unlockSlider.getBackground().setAlpha(180);
        maskView = findViewById(R.id.mask_view);
        unlockSlider.setOnUnLockListener(new SliderUnlockListener(this));

        lockButton.setOnClickListener(this);
        findViewById(R.id.popup_button_layout).setOnClickListener(this);

    }

    /**
     * menuItems must exist before the popup is built, because the popup receives the list at
     * construction and is anchored to voiceIcon.
     */
    private void initPopup() {

        this.initMenuItems();
        popup = new ActionMenuPopup(this, this, voiceIcon, menuItems);

    }

    /**
     * Items are added in the same order as dataTypeOrder, so index i in menuItems and in
     * dataTypeOrder refer to the same metric.
     */
    private void initMenuItems() {
        menuItems = new ArrayList<>();
        ActionItem itemTsPace = new ActionItem(R.drawable.bg_dialog_numpad_background, getString(R.string.US_realtime_rate_item));
        ActionItem itemAvgPace = new ActionItem(R.drawable.dialog_numpad_setting_background, getString(R.string.US_avg_rate_item));
        ActionItem itemCal = new ActionItem(R.drawable.bg_dialog_off_line, getString(R.string.US_sendcmd_calorie_item));
        ActionItem itemTreadmillSpeed = new ActionItem(R.drawable.ic_speed, getString(R.string.US_treadmill_speed_item));
        ActionItem itemAvgTreadmillSpeed = new ActionItem(R.drawable.ic_average_speed, getString(R.string.US_average_speed_item));
        ActionItem itemSlope = new ActionItem(R.drawable.ic_slope, getString(R.string.US_slope_item));
        ActionItem itemStepCount = new ActionItem(R.drawable.ic_step_count, getString(R.string.US_kStepCount_item));
        ActionItem itemStepFrequent = new ActionItem(R.drawable.ic_step_frequent, getString(R.string.US_current_step_frequent_item));
        ActionItem itemBpm = new ActionItem(R.drawable.ic_bpm, getString(R.string.US_report_heart_rate_chart_y_item));
        menuItems.add(itemTsPace);
        menuItems.add(itemAvgPace);
        menuItems.add(itemCal);
        menuItems.add(itemTreadmillSpeed);
        menuItems.add(itemAvgTreadmillSpeed);
        menuItems.add(itemSlope);
        menuItems.add(itemStepCount);
        menuItems.add(itemStepFrequent);
        menuItems.add(itemBpm);
    }

    /**
     * Seeds every metric with a zero placeholder so the screen has text to show before the first
     * treadmill reading arrives.
     */
    private void initDataLabels() {
        labelMap.put(DataType.CURRENT_PACE, getString(R.string.US_realtime_rate));
        labelMap.put(DataType.AVERAGE_PACE, getString(R.string.US_avg_rate));
        labelMap.put(DataType.CALORIE, getString(R.string.US_sendcmd_calorie));
        labelMap.put(DataType.CURRENT_SPEED, getString(R.string.US_treadmill_speed));
        labelMap.put(DataType.AVERAGE_SPEED, getString(R.string.US_average_speed));
        labelMap.put(DataType.SLOPE, getString(R.string.US_slope));
        labelMap.put(DataType.TOTALSTEPS, getString(R.string.US_kStepCount));
        labelMap.put(DataType.STEP_FREQUENT, getString(R.string.US_current_step_frequent));
        labelMap.put(DataType.BPM, getString(R.string.US_report_heart_rate_chart_y));
        valueMap.put(DataType.CURRENT_PACE, FormatUtils.paceFormatByTime(0.0F));
        valueMap.put(DataType.AVERAGE_PACE, FormatUtils.paceFormatByTime(0.0F));
        valueMap.put(DataType.CALORIE, "0.0");
        valueMap.put(DataType.CURRENT_SPEED, "0.00");
        valueMap.put(DataType.AVERAGE_SPEED, "0.00");
        valueMap.put(DataType.SLOPE, "0");
        valueMap.put(DataType.TOTALSTEPS, "0");
        valueMap.put(DataType.STEP_FREQUENT, "0");
        valueMap.put(DataType.BPM, "0");

        // Positions 0..8 here follow the declaration order of DataType; dataTypePosition indexes
        // this list.
        dataTypeOrder.add(0, DataType.CURRENT_PACE);
        dataTypeOrder.add(1, DataType.AVERAGE_PACE);
        dataTypeOrder.add(2, DataType.CALORIE);
        dataTypeOrder.add(3, DataType.CURRENT_SPEED);
        dataTypeOrder.add(4, DataType.AVERAGE_SPEED);
        dataTypeOrder.add(5, DataType.SLOPE);
        dataTypeOrder.add(6, DataType.TOTALSTEPS);
        dataTypeOrder.add(7, DataType.STEP_FREQUENT);
        dataTypeOrder.add(8, DataType.BPM);
    }


    /**
     * Fills in the derived averages on both the uploaded sportData and the stored Summary, then
     * saves the Summary again. It depends on saveSportData having loaded summary.
     */
    private void updateSummary() {
        double minutes = (sportData.getSummary().getTime()) / 60.0;
        int stepsCount = sportData.getSummary().getSteps();
        // Cadence is steps per minute, truncated, e.g. 1700 steps in 600 seconds (10 minutes)
        // gives 170.
        int cadence = (int) (stepsCount / minutes);// 平均步频
        float totalTime = (float) sportData.getSummary().getTime();
        float pace = totalTime / sportData.getSummary().getDist();// 平均配速
        // Average speed is distance over time times 3600, e.g. 3.0 over 1200 gives 9.0, which is
        // then rounded to two decimals through a formatted string.
        float speed = 3600 * (sportData.getSummary().getDist() / sportData.getSummary().getTime());// 平均速度

        // 更新sportData中summary的信息
        sportData.getSummary().setStepf(cadence);// 频率
        sportData.getSummary().setPace(String.valueOf((int) pace));// 配速
        sportData.getSummary().setSp(Double.valueOf(FormatUtils.numberFormat(speed, 2)));// 速度
        // Takes coordinates from the first track point, so points must be non-empty or get(0)
        // throws.
        sportData.getSummary().setLat(sportData.getPoints().get(0).getLat());// 纬度
        sportData.getSummary().setLng(sportData.getPoints().get(0).getLng());// 经度

        // 更新summary中的信息
        summary.setStepf(cadence);
        summary.setPace(String.valueOf((int) pace));
        summary.setSp(Double.valueOf(FormatUtils.numberFormat(speed, 2)));
        // The stored Summary uses the last saved lat/lng preference strings, defaulting to 0.0,
        // rather than the track point.
        summary.setLat(Double.valueOf(AppContext.getNoClearString("lat", "0.0")));
        summary.setLng(Double.valueOf(AppContext.getNoClearString("lng", "0.0")));
        DbService.getInstance(this).saveSummary(summary);
        Log.e(TAG, "再次保存summary");
    }

    private void startBackgroundTask() {
        CountdownThread thread = new CountdownThread(this);
        thread.start();
    }


    /**
     * The animator runs once plus two repeats of 1000 ms each, three passes in all, which matches
     * the starting text "3". The attached listeners update the countdown on each pass and end.
     */
    private void startCountdownAnimation() {
        countdownText = findViewById(R.id.countdown_text);
        countdownLayout = findViewById(R.id.countdown_layout);

        countdownText.setText("3");
        ObjectAnimator animator = ObjectAnimator.ofFloat(countdownText, "xz", 8, 1).setDuration(1000);
        animator.addUpdateListener(new CountdownUpdateListener(this));
        animator.addListener(new CountdownAnimatorListener(this));
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(2);
        animator.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inrunning;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.US_running));
        // The target must be read before initViews, which sets the target layout's visibility from
        // it, and before updateMode uses it.
        targetMode = (TargetMode) getExtra("com.fenvavo.run.extra.TARGET");
        dayStats = new DayStats();
        initDataLabels();
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvavo.run.on_treadmill_running_message");
        filter.setPriority(1000);
        // Order matters: the popup must exist before onBackPressed and onClick use it, and the
        // service is bound before the countdown and background thread start.
        initPopup();
        startTreadmillService();
        startCountdownAnimation();
        startBackgroundTask();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open metric popup and restores the voice icon; only when no popup
        // is showing does it ask to confirm leaving the run.
        if (popup.popupWindow.isShowing()) {
            popup.popupWindow.dismiss();
            voiceIcon.setBackgroundResource(R.drawable.bg_voice_off);
        } else {
            new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .title(getString(R.string.US_exit_dialog_confirm_title))
                    .content(getString(R.string.US_really_exit_running))
                    .positiveText(R.string.US_OK)
                    .negativeText(R.string.US_cancel)
                    .onPositive(new ExitConfirmCallback(this))
                    .show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Locking disables the voice icon, hides the controls and shows the unlock slider over
            // a mask; SliderUnlockListener handles the reverse.
            case R.id.btn_lock:
                voiceIcon.setEnabled(false);
                lockButton.setVisibility(View.INVISIBLE);
                controlPanel.setVisibility(View.GONE);
                unlockSlider.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_stop_running:
                // With a connected serial client, an old-model treadmill only gets the
                // firmware-upgrade dialog. Otherwise the current data is taken from the bound
                // service and confirmed for upload. Without a connection, the run ends from the
                // sportData field, which must already be set.
                if (AppContext.getInstance().getSppClient() != null && AppContext.getInstance().getSppClient().isConnect()) {
                    if (AppContext.getInstance().getDataParser() != null && AppContext.getInstance().getDataParser().isOldModel()) {
                        new MaterialDialog.Builder(this)
                                .theme(Theme.LIGHT)
                                .title(getString(R.string.ID_US_CONNECT_ERROR))
                                .content(getString(R.string.US_old_model_fw_upgrade))
                                .positiveText(R.string.US_OK)
                                .show();
                        break;
                    }
                    if (treadmillConnection != null && treadmillConnection.getTreadmillService() != null) {
                        sportData = treadmillConnection.getTreadmillService().getRunningSportData();
                        saveAndUploadWithBtn(sportData);
                    }
                    break;
                }
                saveAndUploadWithoutCommand();
                break;
            case R.id.popup_button_layout:
                popup.popupWindow.setFocusable(false);
                // The popup is shown centred over fitness_layout, non-focusable, and slides in;
                // the voice icon switches to its "on" background while it is open.
                popup.popupWindow.showAtLocation((View) findViewById(R.id.fitness_layout), Gravity.CENTER, 0, 0);
                popup.contentView.startAnimation(popup.slideAnimation);
                voiceIcon.setBackgroundResource(R.drawable.bg_voice_on);
                break;
        }
    }


    public void handlerSendCommand(byte[] data, int type) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_in_running, menu);
        MenuItem menuItem = menu.findItem(R.id.voice_switch);
        // The icon reflects the voice_indoor preference, default on; VoiceToggleListener handles
        // the toggle.
        menuItem.setIcon(AppContext.get("voice_indoor", true) ? getResources().getDrawable(R.drawable.ic_audio) : getResources().getDrawable(R.drawable.ic_audio_off));
        menuItem.setOnMenuItemClickListener(new VoiceToggleListener(this, menuItem));
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Mode codes follow the same priority as updateProgress: time target 202, distance 204, energy
     * 203, no target 201. Both summary and sportData must be non-null.
     */
    protected void updateMode() {
        if (targetMode != null && targetMode.getTargetTime() != 0) {
            summary.setMode(202);
            sportData.getSummary().setMode(202);
        } else if (targetMode != null && targetMode.getTargetDistance() != 0) {
            summary.setMode(204);
            sportData.getSummary().setMode(204);
        } else if (targetMode != null && targetMode.getTargetEnergy() != 0) {
            summary.setMode(203);
            sportData.getSummary().setMode(203);
        } else {
            summary.setMode(201);
            sportData.getSummary().setMode(201);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is released before the stop broadcast goes out.
        stopTreadmillService();
        sendBroadcast(new Intent("com.fenvavo.run.on_treadmill_stop_run_message"));
    }


    /**
     * Keeps the passed data as the current record. Under 0.1 distance it offers to discard through
     * a dialog that cannot be cancelled by tapping outside. Otherwise it uploads right away, with
     * no confirmation.
     */
    public void saveAndUpload(SportData sportData) {
        Log.e(TAG, "save and upload record...");
        this.sportData = sportData;
        if (sportData.getSummary().getDist() < 0.1) {
            new MaterialDialog.Builder(this).theme(Theme.LIGHT).content(getString(R.string.US_discard_challenge_content)).cancelable(false).positiveText(R.string.US_OK).negativeText(R.string.US_no).onPositive(new DiscardRecordCallback(this)).show();
        } else {
            upload();
        }
    }

    /**
     * 用户点击跑步停止键
     */
    public void saveAndUploadWithBtn(SportData sportData) {
        Log.e(TAG, "save and upload record...");
        // Unlike saveAndUpload, this does not store sportData itself; the stop button path assigns
        // the field before calling it.
        if (sportData.getSummary().getDist() < 0.1) {
            new MaterialDialog.Builder(this).theme(Theme.LIGHT).content(getString(R.string.US_discard_challenge_content)).cancelable(false).positiveText(R.string.US_OK).negativeText(R.string.US_no).onPositive(new DiscardRecordWithBtnCallback(this)).show();
        } else {
            new MaterialDialog.Builder(this).theme(Theme.LIGHT).content(getString(R.string.US_upload_challenge_content)).positiveText(R.string.US_OK).negativeText(R.string.US_no).onPositive(new UploadRecordWithBtnCallback(this)).show();
        }
    }

    /**
     * 跑步机未连接时结束跑步
     */
    public void saveAndUploadWithoutCommand() {
        Log.e(TAG, "save and upload record...");
        if (sportData.getSummary().getDist() < 0.1) {
            new MaterialDialog.Builder(this).theme(Theme.LIGHT).content(getString(R.string.US_discard_challenge_content)).cancelable(false).positiveText(R.string.US_OK).negativeText(R.string.US_no).onPositive(new DiscardRecordNoCmdCallback(this)).show();
        } else {
            new MaterialDialog.Builder(this).theme(Theme.LIGHT).content(getString(R.string.US_upload_without_command_content)).positiveText(R.string.US_OK).negativeText(R.string.US_no).onPositive(new UploadRecordNoCmdCallback(this)).show();
        }
    }

    /**
     * Steps run in order: the finish announcement, saving DayStats (which loads summary), deriving
     * the averages, the stop broadcast, a progress indicator, then the asynchronous upload handled
     * by uploadCallback.
     */
    public void upload() {

        if (AppContext.get("voice_indoor", true)) {
            TextToSpeecher.getInstance(InRunningActivity.this).speechSportFinish();
        }
        saveSportData(sportData);
        updateSummary();
        sendBroadcast(new Intent("com.fenvavo.run.on_treadmill_stop_run_message"));
        showProgress(R.string.US_running_data_uploading);
        Log.e(TAG, sportData.toString());
        ApiClient.uploadRecord(sportData).enqueue(uploadCallback);
    }

    /**
     * Declaration order here is mirrored by dataTypeOrder and menuItems.
     */
    public enum DataType {
        CURRENT_PACE, AVERAGE_PACE, CALORIE, CURRENT_SPEED, AVERAGE_SPEED, SLOPE, TOTALSTEPS, STEP_FREQUENT, BPM;
    }
}
