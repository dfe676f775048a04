/*
 * Runs a live running session: onCreate reads the intent extras and the user config, builds the
 * ten selectable preview metrics, binds the views and lets the subclass set up through initRun. It
 * then runs a three-second countdown, and when that ends it starts and binds the service chosen by
 * getRunningType. Service callbacks are handed to the UI thread, where hooks such as
 * onSenderUpdated and updatePreview refresh the time, the distance, the selected metric and the
 * goal progress. The callback is registered in onResume and unregistered in onPause, and onResume
 * rebuilds a sender from the service's stored data so a returning screen catches up at once.
 * Finishing goes through finishWithDialog, which pulls the latest data, offers to discard runs
 * under 0.1 distance, and otherwise stops the service and opens the result screen.
 */
package com.fenvavo.run.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.plan.PlanPagerActivity;
import com.fenvavo.run.activity.run.DataSwitchPopup;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.UserConfig;
import com.fenvavo.run.entity.KsGpsSender;
import com.fenvavo.run.entity.RunningPreviewOptional;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.entity.TargetMode;
import com.fenvavo.run.service.base.BaseServiceCallBack;
import com.fenvavo.run.service.base.KIService;
import com.fenvavo.run.service.base.KoService;
import com.fenvavo.run.service.base.KsService;
import com.fenvavo.run.service.base.RunAidlInterface;
import com.fenvavo.run.service.base.ServiceConnector;
import com.fenvavo.run.utils.TextToSpeecher;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.RunRecordManager;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.view.LockScreenView;
import com.fenvavo.run.view.RunModeHeartRateView;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;

/**
 * Subclasses supply initRun, onSenderUpdated and getRunningType, and their layout must contain
 * every id looked up in initViews and R.id.root, because each found view is used without a null
 * check.
 */
public abstract class BaseRunning extends BaseActivity implements View.OnClickListener {

    protected RoundProgressBar progressBar;
    protected RelativeLayout roundProgressLayout, drawerLayout, countDownLayout;
    private LinearLayout controllerLayout;
    protected RunModeHeartRateView heartRateView;
    protected TextView progressText;
    protected ImageView drawerIcon;
    protected TextView previewTime;
    protected TextView previewDistance;
    protected TextView previewContent;
    protected TextView previewItemName;
    protected LockScreenView lockScreenView;
    protected TextView countDownText;
    /**
     * Index into optionalOrder of the metric shown in the preview box. It is read from AppContext
     * with a default of 8, which is CALORIE in the order built by initOptionals, and it is written
     * back whenever a drawer item is picked. It must stay within 0..9 because every preview
     * refresh calls optionalOrder.get with it.
     */
    protected int optionalItemPosition = AppContext.get("optionalItemPosition", 8);

    private Button pauseButton;
    private ImageButton toolbarLockButton;
    private Subscription subscription;
    private DataSwitchPopup<RunningPreviewOptional> previewPopup;
    /**
     * targetReached stops updatePreview from checking the goal again once it has been hit;
     * heartRateMode decides whether heartRateView is shown and fed; connected is cleared on
     * service states 2 and 3 and set on state 4.
     */
    protected boolean targetReached = false, heartRateMode = false, connected = true;
    /**
     * paused decides whether the pause button calls onPause or onResume on the service; outdoor is
     * true only for running type "1", and it picks the altitude label and icon and enables the
     * speed-extreme processing in finishRunning.
     */
    private boolean paused = false, outdoor = true;
    /**
     * Loaded per running type from userConfig in initData; when true TextToSpeecher speaks the
     * start, goal and finish messages, and when false the silent-music loop methods are called
     * instead.
     */
    private boolean voiceOn;
    /**
     * Stays null until the countdown ends and startService creates it, and stopService sets it
     * back to null; isServiceRunning, onClick, onPause and onResume check it before use.
     */
    protected ServiceConnector service;
    protected TargetMode targetMode;
    /**
     * Set to true just before a confirmed finish or discard stops the service.
     */
    protected boolean stopRequested = false;
    /**
     * Set to true on service state 3 and to false on state 4.
     */
    protected boolean reconnectRequired = true;
    /**
     * Animates the reconnect title. Message 0 shows one dot, 1 shows two, any other what shows
     * three. Each step queues the next one a second later, wrapping back to 0. It loops until
     * removeCallbacksAndMessages(null) runs on state 3 or 4, or in onDestroy.
     */
    protected Handler reconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    setTitle("正在重连.");
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    setTitle("正在重连..");
                    sendEmptyMessageDelayed(2, 1000);
                    break;
                default:
                    setTitle("正在重连...");
                    sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };
    /**
     * The service calls these methods, possibly off the main thread. Every method except
     * onKsLocation posts its work with runOnUiThread, because the fields and views it touches
     * belong to the UI thread. onKsLocation calls onLocationChanged directly, so an override runs
     * on whatever thread delivered the call.
     */
    private BaseServiceCallBack serviceCallback = new BaseServiceCallBack.Stub() {

        @Override
        public void onKsResume(final SportData data) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRunResume(data);
                }
            });
        }

        @Override
        public void onKsTime(final String time, final int steps, final int heartRate) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTimeUpdate(time, steps, heartRate);
                }
            });
        }

        @Override
        public void onKsStop(final SportData data) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The stop data is only logged; onRunStopped receives no arguments.
                    Logger.e("BaseRunning", " " + data.toString());
                    onRunStopped();
                }
            });
        }

        @Override
        public void onKsStateChanged(int state) throws RemoteException {
            // 1: paused, 0: resumed, 2: error, 3: disconnected, 4: connected
            if (state == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Toggles rather than assigns, so paused matches the service only while
                        // state 1 and state 0 callbacks alternate, starting from false.
                        paused = !paused;
                        pauseButton.setText(getString(R.string.keep_on));
                        setTitle(getString(R.string.run_paused));
                    }
                });
            } else if (state == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paused = !paused;
                        pauseButton.setText(getString(R.string.pause));
                        setTitle(getString(R.string.running));
                    }
                });
            } else if (state == 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connected = false;
                        // Starts the reconnect-title animation at one dot; it keeps cycling until
                        // a state 3 or 4 callback or onDestroy clears the handler.
                        reconnectHandler.sendEmptyMessage(0);
                    }
                });
            } else if (state == 3) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connected = false;
                        reconnectRequired = true;
                        // Stops the dot animation before the static reconnect title replaces it,
                        // so a queued message cannot overwrite that title a second later.
                        reconnectHandler.removeCallbacksAndMessages(null);
                        showReconnectTitle();
                    }
                });
            } else if (state == 4) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connected = true;
                        reconnectRequired = false;
                        // Stops the dot animation and restores the running title once the
                        // connection is back.
                        reconnectHandler.removeCallbacksAndMessages(null);
                        setTitle(getString(R.string.running));
                    }
                });
            }
        }

        @Override
        public void onKsNormal(final KsGpsSender sender) throws RemoteException {
            Logger.e("BaseRunning", sender.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The subclass hook runs before the shared preview and goal refresh for each
                    // update.
                    onSenderUpdated(sender);
                    updatePreview(sender);
                }
            });
        }

        @Override
        public void onKsLocation(double latitudeGPS, double longitudeGPS) throws RemoteException {
            onLocationChanged(latitudeGPS, longitudeGPS);
        }

        @Override
        public void onKsGpsSignalChanged(final int newLevel) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onGpsSignalChanged(newLevel);
                }
            });
        }
    };

    /**
     * Empty hook; subclasses override it to react to GPS fixes, and it is not wrapped in
     * runOnUiThread.
     */
    protected void onLocationChanged(double latitude, double longitude) {

    }

    /**
     * Empty hook called on the UI thread with each new GPS signal level.
     */
    protected void onGpsSignalChanged(int newLevel) {

    }

    /**
     * Runs once binding completes. If the bound service reports that it is not running yet, its
     * onCreate is called so the session starts from the UI side. The connector is then published
     * to AppContext, and it is cleared there when the remote call throws.
     */
    protected ServiceConnector.ServiceConnectedListener serviceConnection = new ServiceConnector.ServiceConnectedListener() {
        @Override
        public void onServiceConnected(RunAidlInterface bindService) {
            Logger.e("BaseRunning", "service connected...");
            try {
                if (service != null && bindService != null && !bindService.isRunning()) {
                    Logger.e("BaseRunning", "start from ui");
                    bindService.onCreate();
                }

                AppContext.getInstance().setServiceConnector(service);
            } catch (RemoteException e) {
                AppContext.getInstance().setServiceConnector(null);
                e.printStackTrace();
            }
        }
    };

    /**
     * Called from onCreate after initData, initOptionals and initViews and before the countdown,
     * so targetMode and the views are ready but service is still null.
     */
    protected abstract void initRun(Bundle savedInstanceState);

    /**
     * Called on the UI thread for every onKsNormal update and for the sender that onResume
     * rebuilds; in the callback path it runs before updatePreview, and in onResume after it.
     */
    protected abstract void onSenderUpdated(KsGpsSender sender);

    /**
     * Empty hook, called on the UI thread when the service sends onKsResume with the current data.
     */
    protected void onRunResume(SportData data) {

    }

    /**
     * Empty hook, called on the UI thread with the formatted time, step count and heart rate on
     * each time tick.
     */
    protected void onTimeUpdate(String time, int steps, int heartRate) {

    }

    /**
     * 用户按下“结束”按钮
     */
    protected void confirmFinish(boolean isNormal) {
        // Does nothing while the service is absent or not running, for example during the
        // countdown or after a stop; isNormal is passed on as the confirm flag.
        if (isServiceRunning()) {
            Log2.e("BaseRunning", "按下结束按钮");
            finishWithDialog(isNormal, null);
        }
    }

    /**
     * Built lazily on the first finish attempt of a run under 0.1 distance and reused after that;
     * its content and callback depend on no arguments.
     */
    protected MaterialDialog illegalDataDialog;

    /**
     * 运动结束
     *
     * @param confirm 是否先弹出确认框
     * @param msg     确认框的提示文字，为空时使用默认提示
     */
    protected void finishWithDialog(final boolean confirm, String msg) {
        // Refreshes runningData from the service first. If that call fails, nothing is finished.
        try {
            // runningData keeps this snapshot, and finishRunning relies on it afterwards.
            runningData = service.getBaseService().getRunningData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        // A distance below 0.1 offers to discard the run instead of saving it: 0.05 shows the
        // discard dialog, while 0.1 goes on to the normal path. Choosing cancel only dismisses the
        // dialog, and the run continues.
        if (runningData.getSummary().getDist().floatValue() < 0.1) {
            if (illegalDataDialog == null)

                illegalDataDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                        .content(getString(R.string.tip_upload_illegal_data)).positiveText(R.string.agree)
                        .negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // Discarding stops the service and closes the screen without
                                // building any result.
                                stopRequested = true;
                                stopService();
                                Log2.e("BaseRunning", "关闭界面");
                                AppManager.getAppManager().finishActivity();

                            }
                        }).build();
            illegalDataDialog.show();
        } else if (confirm) {
            // A null message falls back to the default upload prompt.
            if (msg == null)
                msg = getString(R.string.tip_upload_legal_data);
            new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                    .content(msg)
                    .positiveText(R.string.agree).negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // A confirmed finish marks the stop as requested and then saves and
                            // shows the result.
                            stopRequested = true;
                            dialog.dismiss();
                            finishRunning();
                        }
                    }).show();
        } else {
            // Without confirmation the run is finished at once.
            finishRunning();
        }
    }

    /**
     * optionalOrder maps a drawer position to a metric, optionalValues holds each metric's latest
     * formatted text, optionalNames holds its label, and previewOptionals holds the drawer rows.
     * The rows follow the same order as optionalOrder, so one popup position indexes all of them.
     */
    protected ArrayList<Optional> optionalOrder = new ArrayList<Optional>();
    protected Map<Optional, String> optionalValues = new HashMap<Optional, String>();
    protected Map<Optional, String> optionalNames = new HashMap<Optional, String>();
    protected List<RunningPreviewOptional> previewOptionals = new ArrayList<RunningPreviewOptional>();

    /**
     * Keys for the metric maps; drawer positions come from optionalOrder, not from the enum
     * ordinal.
     */
    public enum Optional {
        CURRENT_SPEED,
        CURRENT_PACE,
        AVERAGE_SPEED,
        AVERAGE_PACE,
        CLIMB,
        SLOPE,
        TOTALSTEPS,
        STEP_FREQUENT,
        CALORIE,
        BPM
    }

    /**
     * Fills all four collections in the same index order. It must run after initData because the
     * SLOPE label and icon depend on outdoor, and before initViews because that method reads these
     * values. A new metric has to be added at the same index in each collection.
     */
    private void initOptionals() {
        optionalNames.put(Optional.CURRENT_SPEED, getString(R.string.current_speed));
        optionalNames.put(Optional.CURRENT_PACE, getString(R.string.current_pace));
        optionalNames.put(Optional.AVERAGE_SPEED, getString(R.string.average_speed));
        optionalNames.put(Optional.AVERAGE_PACE, getString(R.string.average_pace));
        optionalNames.put(Optional.CLIMB, getString(R.string.climb));
        // Outdoor runs label this metric as altitude; other runs label it as slope.
        optionalNames.put(Optional.SLOPE, outdoor ? getString(R.string.alt) : getString(R.string.slope));
        optionalNames.put(Optional.TOTALSTEPS, getString(R.string.total_steps));
        optionalNames.put(Optional.STEP_FREQUENT, getString(R.string.step_frequent));
        optionalNames.put(Optional.CALORIE, getString(R.string.consume));
        optionalNames.put(Optional.BPM, getString(R.string.bpm));

        // Placeholder values shown before the first update arrives, so the preview box has text as
        // soon as initViews runs.
        optionalValues.put(Optional.CURRENT_SPEED, "0.00");
        optionalValues.put(Optional.CURRENT_PACE, FormatUtils.paceFormatByTime(0.0F));
        optionalValues.put(Optional.AVERAGE_SPEED, "0.00");
        optionalValues.put(Optional.AVERAGE_PACE, FormatUtils.paceFormatByTime(0.0F));
        optionalValues.put(Optional.CLIMB, "0");
        optionalValues.put(Optional.SLOPE, "0");
        optionalValues.put(Optional.TOTALSTEPS, "0");
        optionalValues.put(Optional.STEP_FREQUENT, "0");
        optionalValues.put(Optional.CALORIE, "0.0");
        optionalValues.put(Optional.BPM, "0");

        // Explicit ascending indices on an empty list give the same result as appending; a
        // position's index is what the drawer click and optionalItemPosition use.
        optionalOrder.add(0, Optional.CURRENT_SPEED);
        optionalOrder.add(1, Optional.CURRENT_PACE);
        optionalOrder.add(2, Optional.AVERAGE_SPEED);
        optionalOrder.add(3, Optional.AVERAGE_PACE);
        optionalOrder.add(4, Optional.CLIMB);
        optionalOrder.add(5, Optional.SLOPE);
        optionalOrder.add(6, Optional.TOTALSTEPS);
        optionalOrder.add(7, Optional.STEP_FREQUENT);
        optionalOrder.add(8, Optional.CALORIE);
        optionalOrder.add(9, Optional.BPM);

        RunningPreviewOptional op1 = new RunningPreviewOptional(R.drawable.ic_current_speed,
                getString(R.string.current_speed));
        RunningPreviewOptional op2 = new RunningPreviewOptional(R.drawable.ic_current_pace,
                getString(R.string.current_pace));
        RunningPreviewOptional op3 = new RunningPreviewOptional(R.drawable.ic_average_speed,
                getString(R.string.average_speed));
        RunningPreviewOptional op4 = new RunningPreviewOptional(R.drawable.ic_average_pace,
                getString(R.string.average_pace));
        RunningPreviewOptional op5 = new RunningPreviewOptional(R.drawable.ic_climb, getString(R.string.climb));
        // The same outdoor check picks both the icon and the label, so they stay consistent with
        // optionalNames.
        RunningPreviewOptional op6 = new RunningPreviewOptional(outdoor ? R.drawable.ic_alt : R.drawable.ic_slope,
                outdoor ? getString(R.string.alt) : getString(R.string.slope));
        RunningPreviewOptional op7 = new RunningPreviewOptional(R.drawable.ic_step, getString(R.string.step));
        RunningPreviewOptional op8 = new RunningPreviewOptional(R.drawable.ic_step_frequent,
                getString(R.string.step_frequent));
        RunningPreviewOptional op9 = new RunningPreviewOptional(R.drawable.ic_consume, getString(R.string.consume));
        RunningPreviewOptional op10 = new RunningPreviewOptional(R.drawable.ic_bpm, getString(R.string.bpm));

        previewOptionals.add(op1);
        previewOptionals.add(op2);
        previewOptionals.add(op3);
        previewOptionals.add(op4);
        previewOptionals.add(op5);
        previewOptionals.add(op6);
        previewOptionals.add(op7);
        previewOptionals.add(op8);
        previewOptionals.add(op9);
        previewOptionals.add(op10);
    }

    /**
     * Called only when the countdown completes. Until then previewPopup is null, and drawerLayout
     * stays disabled, so its click never reaches the drawer case in onClick.
     */
    private void initDrawer() {

        // ------------弹出框-----------------//
        previewPopup = new DataSwitchPopup<RunningPreviewOptional>(BaseRunning.this, drawerIcon, previewOptionals) {

            @Override
            public void setConvertView(RunningPreviewOptional item, CommonViewHolder holder,
                                       final int position) {
                holder.setText(R.id.data_switch_name, item.getOptionalName());
                // 当前item布局
                ImageView icon = holder.getView(R.id.data_switch_icon);
                icon.setImageResource(item.getOptionalIconId());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Persists the choice, so the next session opens on the same metric.
                        optionalItemPosition = position;
                        AppContext.set("optionalItemPosition", optionalItemPosition);
                        previewPopup.popupWindow.dismiss();
                        // Restores the normal drawer icon that onClick swapped for the pressed
                        // one.
                        drawerIcon.setBackgroundResource(R.drawable.ic_preview_drawer);
                        // Shows the label and the latest stored value for the picked position
                        // without waiting for the next service update.
                        previewItemName.setText(optionalNames.get(optionalOrder.get(position)));
                        previewContent.setText(
                                FormatUtils.toBold(optionalValues.get(optionalOrder.get(position)), CommonUtils.getInstance().dip2px(BaseRunning.this, 30)));
                    }

                });

            }
        };

    }

    /**
     * Type 0 compares against the target time, type 1 against the distance, and any other type
     * against the energy. For example, a distance target of 5 with a value of 2.3 gives
     * (int)(2.3/5*100) = 46, shown as 46%. The cast truncates, so 4.99 of 5 shows 99% until the
     * value reaches the target. updateTargetProgress only passes a type whose target is non-zero,
     * which keeps the division away from zero.
     */
    protected void updateGoalProgress(float value, int type) {
        float target;
        if (type == 0) {
            target = (float) targetMode.getTargetTime();
        } else if (type == 1) {
            target = (float) targetMode.getTargetDistance();
        } else {
            target = targetMode.getTargetEnergy();
        }

        if (value < target) {
            int progress = (int) (value / target * 100);
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
            progressText.postInvalidate();
        } else {
            // Reaching the goal shows the finish confirmation (or the short-run dialog); the run
            // keeps going until the user agrees. Setting targetReached afterwards keeps later
            // updates from calling this again.
            finishWithDialog(true, null);
            progressBar.setProgress(100);
            progressText.setText("100%");
            progressText.postInvalidate();
            targetReached = true;
            if (voiceOn)
                TextToSpeecher.getInstance(BaseRunning.this).speechGoalFinished();
            AppContext.showToast("目标已完成");
            Log2.e("BaseRunning", "finish target,begin upload...");
        }

    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target on to the result screen,
     * and the running screen is then closed through AppManager.
     */
    private void startResultActivity(DayStats stats) {
        Intent intent = RunResultActivity.createIntent(stats).putExtra("new_record", true)
                .setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Only the first non-zero target is tracked, checked in the order time, distance, energy; with
     * no targetMode nothing happens.
     */
    private void updateTargetProgress(KsGpsSender sender) {
        if (targetMode != null && targetMode.getTargetTime() != 0) {
            updateGoalProgress(sender.totalTime, 0);
        } else if (targetMode != null && targetMode.getTargetDistance() != 0) {
            updateGoalProgress((float) sender.totalDistance, 1);
        } else if (targetMode != null && targetMode.getTargetEnergy() != 0) {
            updateGoalProgress((float) sender.totalEnergy, 2);
        }
    }

    /**
     * Rewrites every metric on each update even though only one is shown, so switching metrics in
     * the drawer shows a current value at once. The time, distance and selected value are drawn
     * bold at 30 dp converted to pixels.
     */
    protected void updatePreview(KsGpsSender sender) {
        previewTime.setText(FormatUtils.formatTimeAndBold(sender.totalTime,
                CommonUtils.getInstance().dip2px(this, 30)));
        previewDistance.setText(FormatUtils.filterBold(getString(R.string.s_kilometre,
                FormatUtils.numberFormat(sender.totalDistance, 2)), CommonUtils.getInstance().dip2px(this, 30)));

        optionalValues.put(Optional.CURRENT_SPEED, FormatUtils.numberFormat(sender.currentSpeed, 2));
        optionalValues.put(Optional.CURRENT_PACE, FormatUtils.paceFormatByTime(sender.currentPace));
        optionalValues.put(Optional.AVERAGE_SPEED, FormatUtils.numberFormat(sender.averageSpeed, 2));
        optionalValues.put(Optional.AVERAGE_PACE, FormatUtils.paceFormatByTime(sender.averagePace));
        optionalValues.put(Optional.CLIMB, String.valueOf((int) sender.climb));
        optionalValues.put(Optional.SLOPE, FormatUtils.numberFormat(sender.slope, 1));
        optionalValues.put(Optional.TOTALSTEPS, String.valueOf(sender.totalSteps));
        optionalValues.put(Optional.STEP_FREQUENT, String.valueOf(sender.stepFrequent));
        optionalValues.put(Optional.CALORIE, FormatUtils.numberFormat(sender.totalEnergy, 1));
        optionalValues.put(Optional.BPM, String.valueOf(sender.bpm));
        // Shows the value of the metric selected by optionalItemPosition.
        previewContent.setText(FormatUtils.toBold(optionalValues.get(optionalOrder.get(optionalItemPosition)), CommonUtils.getInstance().dip2px(this, 30)));
        // The goal is checked only until it has been reached once.
        if (!targetReached)
            updateTargetProgress(sender);
        if (heartRateMode) {
            heartRateView.invalidate(String.valueOf(sender.bpm));
        }
    }

    protected UserConfig userConfig;

    /**
     * Must run first in onCreate, since initOptionals reads outdoor and initViews reads targetMode
     * and heartRateMode. The running type stored in AppContext here is reset to "1" in onDestroy.
     * A missing target extra leaves targetMode null, which hides the progress ring. Heart-rate
     * mode needs mode_select equal to 2 and an existing heart-rate object.
     */
    protected void initData() {
        setTitle(getString(R.string.running));
        AppContext.getInstance().setRunningType(getRunningType());
        outdoor = getRunningType().equals("1");
        targetMode = (TargetMode) getExtra("com.fenvavo.run.extra.TARGET");
        heartRateMode = getIntExtra("mode_select") == 2 && AppContext.getInstance().getHeartRate() != null;
        userConfig = AppContext.getInstance().getUserConfig();
        voiceOn = userConfig.getVoiceSwitch(getRunningType());
        runDataProcessor = new RunRecordManager(this);
    }

    /**
     * Each id must exist in the subclass layout. The toolbar navigation button serves as the lock
     * button and stays disabled until the countdown completes.
     */
    protected void initViews() {
        previewTime = findViewById(R.id.preview_time);
        previewDistance = findViewById(R.id.preview_distance);
        previewContent = findViewById(R.id.optional_preview_item_content);
        previewItemName = findViewById(R.id.optional_preview_item_name);
        drawerIcon = findViewById(R.id.iv_drawer);
        drawerLayout = findViewById(R.id.layout_drawer);
        roundProgressLayout = findViewById(R.id.layout_round_progress);
        progressBar = findViewById(R.id.progressbar);
        progressText = findViewById(R.id.tv_progress);
        heartRateView = findViewById(R.id.heart_mode);
        controllerLayout = findViewById(R.id.btn_running_controller);
        pauseButton = findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        lockScreenView = findViewById(R.id.lock_screen);
        toolbarLockButton = (ImageButton) getToolbarNavigationView();
        countDownText = findViewById(R.id.count_down);
        countDownLayout = findViewById(R.id.count_down_bg);
        toolbarLockButton.setEnabled(false);
        drawerLayout.setOnClickListener(this);
        // A Handler created here on the UI thread binds to the main looper, so the lock view's
        // posts run on the UI thread.
        lockScreenView.setMainHandler(new Handler());
        // 180 out of 255 leaves the lock overlay partly see-through.
        lockScreenView.getBackground().setAlpha(180);
        // Unlocking restores what the home option in onOptionsItemSelected hides: the drawer, the
        // lock button and the controls.
        lockScreenView.setOnUnLockListener(new LockScreenView.UnlockListener() {
            @Override
            public void onSuccess() {
                drawerLayout.setEnabled(true);
                toolbarLockButton.setVisibility(View.VISIBLE);
                lockScreenView.resetSliderView();
                controllerLayout.setVisibility(View.VISIBLE);
                lockScreenView.setVisibility(View.INVISIBLE);
            }
        });
        toolbarLockButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock));
        previewTime.setText(FormatUtils.formatTimeAndBold(0, CommonUtils.getInstance().dip2px(this, 30)));
        previewDistance.setText(FormatUtils.filterBold("0.00公里", CommonUtils.getInstance().dip2px(this, 30)));
        // Requires initOptionals to have run, otherwise optionalOrder is empty and get throws.
        previewContent.setText(FormatUtils.toBold(optionalValues.get(optionalOrder.get(optionalItemPosition)), CommonUtils.getInstance().dip2px(this, 30)));
        previewItemName.setText(optionalNames.get(optionalOrder.get(optionalItemPosition)));
        roundProgressLayout.setVisibility(targetMode == null ? View.GONE : View.VISIBLE);
        heartRateView.setVisibility(heartRateMode ? View.VISIBLE : View.GONE);
        // Running types ending in "2" have no pause button.
        findViewById(R.id.btn_pause).setVisibility(getRunningType().endsWith("2") ? View.GONE : View.VISIBLE);
    }

    /**
     * Overridable; called on service state 3 after the dot animation stops.
     */
    protected void showReconnectTitle() {
        setTitle("点击重连");
    }

    protected void onRunStopped() {

    }

    protected abstract String getRunningType();

    /**
     * By default the finish button asks for confirmation; subclasses can override it.
     */
    protected void onFinishClick() {
        confirmFinish(true);
    }

    /**
     * Destroys the shared heart-rate object and clears it from AppContext; it is called from
     * stopService.
     */
    protected void releaseHeartRate() {
        if (AppContext.getInstance().getHeartRate() != null) {
            AppContext.getInstance().getHeartRate().onDestroy();
            AppContext.getInstance().setHeartRate(null);
        }
    }

    /**
     * Returns false when there is no connector, no bound service, or the remote call throws.
     */
    protected boolean isServiceRunning() {
        boolean running = false;
        try {
            running = service != null && service.getBaseService() != null && service.getBaseService().isRunning();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return running;
    }

    protected SportData runningData;
    private RunRecordManager runDataProcessor;

    /**
     * Expects runningData to have been refreshed by finishWithDialog. It stops the service first,
     * then either speaks the finish message or stops the silent loop. For outdoor runs it adds
     * speed extremes, fills in the remaining summary details, and opens the result screen with the
     * generated DayStats.
     */
    protected void finishRunning() {
        stopService();
        if (voiceOn)
            TextToSpeecher.getInstance(BaseRunning.this).speechSportFinish();
        else
            TextToSpeecher.getInstance(BaseRunning.this).stopLoopSilentMusic();
        if (outdoor) {
            runDataProcessor.maxAndMinSpeed(runningData);
        }
        runDataProcessor.setSummaryOtherDetail(runningData);
        startResultActivity(runDataProcessor.generateDayStats(runningData.getSummary()));
    }

    /**
     * Back first closes an open metric popup. Otherwise only non-outdoor runs show the quit
     * dialog, and super.onBackPressed is never called, so back alone does not leave an outdoor
     * run. Quitting finishes the activity, and onDestroy then stops the service.
     */
    @Override
    public void onBackPressed() {
        if (previewPopup != null && previewPopup.popupWindow.isShowing()) {
            previewPopup.popupWindow.dismiss();
            drawerIcon.setBackgroundResource(R.drawable.ic_preview_drawer);
        } else {
            if (!outdoor) {
                new MaterialDialog.Builder(this).theme(Theme.LIGHT).title(getString(R.string.warn))
                        .content(getString(R.string.tip_running_quit_unexpectedly)).positiveText(R.string.agree)
                        .negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                AppManager.getAppManager().finishActivity();
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause:
                try {
                    // Pauses when paused is false and resumes when it is true; with no running
                    // service, nothing is sent. The button text and title change only when the
                    // matching state callback arrives.
                    if (service != null && service.getBaseService() != null && service.getBaseService().isRunning()
                            && !paused)
                        service.getBaseService().onPause();
                    else if (service != null && service.getBaseService() != null && service.getBaseService().isRunning()
                            && paused)
                        service.getBaseService().onResume();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_finish:
                onFinishClick();
                break;
            // Shows the popup non-focusable and centred on the root view, starts its slide
            // animation and shows the pressed icon; the case then falls through to default, which
            // only breaks.
            case R.id.layout_drawer:
                previewPopup.popupWindow.setFocusable(false);
                previewPopup.popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
                previewPopup.contentView.startAnimation((previewPopup.slideAnimation));
                drawerIcon.setBackgroundResource(R.drawable.ic_data_switch_pressed);
            default:
                break;
        }
    }

    /**
     * Closes any open plan pager first, then runs the setup steps in the order their dependencies
     * require, with the countdown last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().finishActivity(PlanPagerActivity.class);
        initData();
        initOptionals();
        initViews();
        initRun(savedInstanceState);
        startCountDown();
    }

    /**
     * The interval emits 0 to 3 once a second, mapped to 3, 2, 1, 0, and take(4) completes after
     * the 0 has been shown, about three seconds in. Completion starts the service, hides the
     * countdown, enables the lock button and drawer, and builds the popup. onDestroy unsubscribes,
     * so leaving during the countdown never starts the service.
     */
    private void startCountDown() {
        drawerLayout.setEnabled(false);
        if (countDownText.getVisibility() == View.GONE) {
            countDownText.setVisibility(View.VISIBLE);
        }
        subscription = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        // For example, tick 0 shows 3, and tick 3 shows 0.
                        return (3 - aLong.intValue());
                    }
                }).take(4).subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // With voice on, the start message is spoken; otherwise the silent loop
                        // begins.
                        if (voiceOn)
                            TextToSpeecher.getInstance(BaseRunning.this).speechSportStart();
                        else
                            TextToSpeecher.getInstance(BaseRunning.this).playLoopSilentMusic();
                        BaseRunning.this.startService();
                        BaseRunning.this.countDownLayout.setVisibility(View.GONE);
                        toolbarLockButton.setEnabled(true);
                        drawerLayout.setEnabled(true);
                        initDrawer();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("BaseRunning", e.getMessage());
                    }

                    @Override
                    public void onNext(Integer integer) {
                        Logger.e("BaseRunning", integer + " ");
                        countDownText.setText(String.valueOf(integer));
                        // Each number shrinks from full to half size about its centre over 1000
                        // ms, matching the one-second tick.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(1000);
                        countDownText.startAnimation(scaleAnimation);
                    }
                });
    }

    /**
     * The voice item's icon reflects voiceOn. A click flips it, shows a toast naming outdoor
     * running for type "1" and treadmill otherwise, and saves the choice for this running type in
     * userConfig. Turning voice off starts the silent loop; turning it on does not stop the loop
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.voice, menu);
        final MenuItem voice = menu.findItem(R.id.menu_voice);
        voice.setIcon(
                voiceOn ? getResources().getDrawable(R.drawable.menu_voice_open) : getResources().getDrawable(R.drawable.menu_voice_close));
        voice.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                voiceOn = !voiceOn;
                String runningTypeStr = "";
                if (getRunningType().equals("1")) {
                    runningTypeStr = getString(R.string.outdoor_run);
                } else {
                    runningTypeStr = getString(R.string.treadmill);
                }
                AppContext.showToast(
                        voiceOn ? getString(R.string.voice_on, runningTypeStr) : getString(R.string.voice_off, runningTypeStr));
                voice.setIcon(
                        voiceOn ? getResources().getDrawable(R.drawable.menu_voice_open) : getResources().getDrawable(R.drawable.menu_voice_close));
                userConfig.setVoiceSwitch(getRunningType(), voiceOn);
                AppContext.getInstance().saveUserConfig(userConfig);
                if (!voiceOn)
                    TextToSpeecher.getInstance(BaseRunning.this).playLoopSilentMusic();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unsubscribes the countdown, resets the shared running type to "1" and stops the reconnect
     * animation. stopService does nothing if the service was already stopped, for example by
     * finishRunning.
     */
    @Override
    protected void onDestroy() {
        if (subscription != null)
            subscription.unsubscribe();
        AppContext.getInstance().setRunningType("1");
        reconnectHandler.removeCallbacksAndMessages(null);
        stopService();

        super.onDestroy();
    }


    /**
     * The home button locks the screen: it disables the drawer, hides the lock button and
     * controls, and shows the lock overlay until the unlock listener reverses this.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.setEnabled(false);
                toolbarLockButton.setVisibility(View.INVISIBLE);
                controllerLayout.setVisibility(View.GONE);
                lockScreenView.setVisibility(View.VISIBLE);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Unregisters the callback only while the service is running; onResume registers it again and
     * catches up from the stored data.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (service != null && service.getBaseService() != null && service.getBaseService().isRunning())
                service.unRegisterCallback();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first resume the service is still null because of the countdown, so nothing happens.
     * Later it re-registers the callback and, if any points exist, rebuilds a sender from the
     * stored data using the last point as the current one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (service != null && service.getBaseService() != null && service.getBaseService().isRunning()) {
                service.registerCallback(serviceCallback);
                SportData runningData = service.getRunningData();
                if (runningData != null && runningData.getPoints().size() > 0) {
                    KsGpsSender sender = new KsGpsSender();
                    sender.currentPoint = runningData.getPoints().get(runningData.getPoints().size() - 1);
                    sender.points = runningData.getPoints();
                    sender.mileStonePoints = runningData.getMps();
                    Point p = runningData.getPoints().get(runningData.getPoints().size() - 1);
                    sender.currentSpeed = p.getPresp().floatValue();
                    // Pace is 3600 divided by the speed: 10 gives 360. A speed of 0 gives 0
                    // instead of dividing by zero.
                    sender.currentPace = p.getPresp().floatValue() == 0 ? 0 : (int) (3600.0F / p.getPresp().floatValue());

                    sender.bpm = p.getBpm();
                    sender.climb = runningData.getSummary().getClimb();

                    sender.totalEnergy = runningData.getSummary().getEnergy();
                    sender.totalDistance = runningData.getSummary().getDist().floatValue();

                    sender.totalTime = runningData.getSummary().getTime();
                    sender.totalSteps = runningData.getSummary().getSteps();
                    // For example, a distance of 5 over a time of 1800 gives 5/1800*3600 = 10.
                    sender.averageSpeed = sender.totalTime == 0 ? 0
                            : sender.totalDistance / sender.totalTime * 60.0 * 60.0;
                    // For example, 1800 divided by a distance of 5 gives 360; a zero distance
                    // gives 0.
                    sender.averagePace = (int) (sender.totalDistance == 0 ? 0 : sender.totalTime / sender.totalDistance);

                    // The slope slot receives the last point's altitude.
                    sender.slope = p.getAlt();
                    // Steps per minute: 3000 steps over 1200 gives 3000/(1200/60) = 150.
                    sender.stepFrequent = sender.totalTime == 0 ? 0
                            : (int) (sender.totalSteps / (sender.totalTime / 60.0));

                    sender.type = getRunningType();

                    // Here the preview refreshes before the subclass hook, the reverse of the
                    // callback path.
                    updatePreview(sender);
                    onSenderUpdated(sender);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a fresh connector, then starts and binds the service class for running
     * type "1", "2" or "6". Starting it as well as binding it lets it outlive the binding. Any
     * other type leaves service non-null but unbound.
     */
    public void startService() {
        service = new ServiceConnector(this);
        switch (getRunningType()) {
            case "1":
                startService(new Intent(this, KoService.class));
                service.bindService(serviceCallback, serviceConnection, KoService.class);
                break;
            case "2":
                startService(new Intent(this, KIService.class));
                service.bindService(serviceCallback, serviceConnection, KIService.class);
                break;
            case "6":
                startService(new Intent(this, KsService.class));
                service.bindService(serviceCallback, serviceConnection, KsService.class);

            default:
                break;
        }
    }

    /**
     * Tells the bound service to shut down, unbinds, clears service and releases the heart-rate
     * object. A second call does nothing because service is already null.
     */
    public void stopService() {
        if (service != null) {
            if (service.getBaseService() != null) {
                try {
                    service.getBaseService().onDestroy();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            service.unBindService();
            service = null;
            releaseHeartRate();
        }
    }

}
