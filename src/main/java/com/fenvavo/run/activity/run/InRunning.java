/*
 * Runs the indoor treadmill screen on top of BaseRunning: it shows live incline and speed from the
 * Bluetooth sender, and opens a full-screen popup with three preset incline or speed values that
 * can be sent to the treadmill or edited on a seek bar and saved into userConfig. initRun builds
 * the presets from userConfig. initData fetches the connected KsDevice and registers a Bluetooth
 * state receiver. initViews builds the popup and wires the buttons, whose handlers then share
 * device, controlParams and selectedIndex. The stop and finish handlers use the summary distance,
 * the connection state and the device status to finish directly, ask for confirmation, or stop the
 * service.
 */
package com.fenvavo.run.activity.run;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.entity.ControlParameter;
import com.fenvavo.run.entity.HeartRateControlSpeed;
import com.fenvavo.run.entity.KsDevice;
import com.fenvavo.run.entity.KsGpsSender;
import com.fenvavo.run.entity.TargetMode;
import com.fenvavo.run.map.BaseRunning;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.view.CircleProgress;
import com.fenvavo.run.view.SceneAnimator;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.util.Log2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class InRunning extends BaseRunning {

    /**
     * Edit panel of the popup. It slides in from the right over the preset grid when a row's
     * progress load completes, and slides back out after saving.
     */
    private LinearLayout modifyLayout;
    private RecyclerView controlList;
    private RecyclerAdapter<ControlParameter> controlAdapter;

    private TextView saveTitleView;
    private TextView saveStartView;
    private TextView saveEndView;
    private TextView chooseSizeView;
    private SeekBar seekBar;
    private CircleProgress saveProgress;
    private TextView controlTitleView;
    private KsDevice device;
    private CircleProgress chooseProgress;

    /**
     * The list given to controlAdapter. showControlMode clears it and refills it in place from
     * inclineParams or speedParams, so the grid always shows the mode opened last. addAll copies
     * references, so its items are the preset objects themselves.
     */
    private List<ControlParameter> controlParams;
    /**
     * Three incline presets. Index 0 to 2 matches userConfig's incline0 to incline2 and the index
     * passed to setIncline on save.
     */
    private List<ControlParameter> inclineParams;
    /**
     * Three speed presets. Each value is a one-decimal km/h string, while userConfig keeps the
     * same speed in tenths.
     */
    private List<ControlParameter> speedParams;
    /**
     * Row whose progress load completed last. The seek bar and save handlers read and write the
     * adapter item at this index, so it must point into the list currently shown.
     */
    private int selectedIndex;
    public LinearLayout controlLayout;

    protected View popupView;
    public PopupWindow popupWindow;

    private TranslateAnimation modifyEnterAnim;
    private TranslateAnimation modifyExitAnim;

    private TranslateAnimation controlEnterAnim;
    private TranslateAnimation controlExitAnim;

    public TranslateAnimation controlShowAnim;
    private TranslateAnimation controlHideAnim;

    /**
     * Dismisses the popup once controlHideAnim ends, so the panel finishes sliding away before the
     * window closes.
     */
    private Animation.AnimationListener dismissListener;
    private CircleProgress.ProgressClickListener saveClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_in;
    }

    @Override
    protected void initRun(Bundle savedInstanceState) {
        inclineParams = new ArrayList<>();

        ControlParameter inclineParameter1 = new ControlParameter();
        inclineParameter1.setType("1");
        inclineParameter1.setColorResInt(R.drawable.bg_control_green);
        inclineParameter1.setValue(userConfig.getIncline0() + ".0");

        ControlParameter inclineParameter2 = new ControlParameter();
        inclineParameter2.setType("1");
        inclineParameter2.setColorResInt(R.drawable.bg_control_yellow);
        inclineParameter2.setValue(userConfig.getIncline1() + ".0");

        ControlParameter inclineParameter3 = new ControlParameter();
        inclineParameter3.setType("1");
        inclineParameter3.setColorResInt(R.drawable.bg_control_red);
        inclineParameter3.setValue(userConfig.getIncline2() + ".0");

        inclineParams.add(inclineParameter1);
        inclineParams.add(inclineParameter2);
        inclineParams.add(inclineParameter3);

        speedParams = new ArrayList<>();
        ControlParameter speedParameter1 = new ControlParameter();
        speedParameter1.setType("2");
        speedParameter1.setColorResInt(R.drawable.bg_control_green);
        speedParameter1.setValue(FormatUtils.numberFormat(userConfig.getSpeed0() / 10.0, 1));

        ControlParameter speedParameter2 = new ControlParameter();
        speedParameter2.setType("2");
        speedParameter2.setColorResInt(R.drawable.bg_control_yellow);
        speedParameter2.setValue(FormatUtils.numberFormat(userConfig.getSpeed1() / 10.0, 1));

        ControlParameter speedParameter3 = new ControlParameter();
        speedParameter3.setType("2");
        speedParameter3.setColorResInt(R.drawable.bg_control_red);
        speedParameter3.setValue(FormatUtils.numberFormat(userConfig.getSpeed2() / 10.0, 1));

        speedParams.add(speedParameter1);
        speedParams.add(speedParameter2);
        speedParams.add(speedParameter3);
        // The scene animator started here is stopped and dropped in releaseHeartRate.
        sportDialog = new SceneAnimator(this);
        sportDialog.start();
        Logger.e("InRunning", device.toString());
    }


    private SceneAnimator sportDialog;


    @Override
    protected void onSenderUpdated(KsGpsSender ks) {
        Logger.e("InRunning", "onKsNormal()");
        // Both buttons show the sender's values to one decimal, with "%" for slope and " km/h" for
        // speed.
        inclineButton.setText(FormatUtils.numberFormat(ks.slope, 1) + "%");
        speedButton.setText(FormatUtils.numberFormat(ks.currentSpeed, 1) + " km/h");
        //异常只提示一次
        if (ks.abnormal && abnormalReported.compareAndSet(true, false)) {
            startCountDown();
        }
    }

    /**
     * True until the first abnormal report has been shown.
     */
    private AtomicBoolean abnormalReported = new AtomicBoolean(true);

    private void startCountDown() {
        // Advises restarting the treadmill by hand. The single positive button dismisses the
        // dialog and finishes the current activity through AppManager.
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .content("检测到您的跑步机存在异常，建议手动将跑步机重新启动。")
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        AppManager.getAppManager().finishActivity();
                    }
                })
                .show();
    }

    private boolean heartRateOn = true;

    private TextView heartRateSwitchView;
    /**
     * Tracks the adapter state from bluetoothStateReceiver, starting at true. The toolbar
     * reconnect, showReconnectTitle and onFinishClick all check it.
     */
    private boolean bluetoothEnabled = true;

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private Handler handler = new Handler();
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing EXTRA_STATE falls back to 0, which matches neither case, so the
                // broadcast is ignored.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF://蓝牙关闭
                        bluetoothEnabled = false;
                        setTitle("请开启蓝牙");
                        break;
                    case BluetoothAdapter.STATE_ON://蓝牙开启
                        bluetoothEnabled = true;
                        // When Bluetooth turns on, the reconnect handler gets message 0 first.
                        // continueConnect follows 500 ms later on the main handler, and a
                        // RemoteException from it is only printed.
                        reconnectHandler.sendEmptyMessage(0);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    service.getBaseService().continueConnect();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        break;
                }
            }
        }
    };

    /**
     * Builds the launch intent through the "run.IN" route, carrying the chosen target mode.
     */
    public static Intent createIntent(TargetMode targetMode) {
        return new RouteBuilder("run.IN")
                .targetMode(targetMode)
                .toIntent();
    }

    private void initOptionals() {
        popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_control, null, true);
        // -1 for width and height is MATCH_PARENT, so the popup covers the screen and popupRoot
        // can catch taps on the blank area. It is created focusable, but both buttons set it
        // non-focusable before showing it.
        popupWindow = new PopupWindow(popupView, -1, -1, true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        controlLayout = popupView.findViewById(R.id.popup_control);
        // Giving the panel and the seek bar area a click listener makes them clickable. Taps on
        // them are consumed there and never reach popupRoot's close handler.
        controlLayout.setOnClickListener(this);
        modifyLayout = popupView.findViewById(R.id.popup_modify);

        popupView.findViewById(R.id.rl_seekBar).setOnClickListener(this);
        controlList = popupView.findViewById(R.id.list);
        // Three columns, so the three presets of a mode sit in one row.
        controlList.setLayoutManager(new GridLayoutManager(this, 3));
        controlParams = new ArrayList<>();
        controlAdapter = new RecyclerAdapter<ControlParameter>(this, controlParams, R.layout.item_indoor_control) {
            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                final int finalPosition = position;
                // The row's parameter and position are captured as finals for the click and load
                // listeners below.
                final ControlParameter parameter = mDatas.get(position);
                CircleProgress progressView = holder.getView(R.id.progress);

                progressView.setOnProgressClickListener(new CircleProgress.ProgressClickListener() {
                    @Override
                    public void onProgressClick(View view) {
                        try {
                            // For incline, a value like "3.0" is checked against the device
                            // maximum and sent as 3 with type "1". For speed, "6.5" becomes
                            // (int)(6.5 * 10) = 65, is compared with maxSpeed * 10, and is sent as
                            // 65. A value above the limit only shows a toast, and the panel still
                            // closes below.
                            if (parameter.getType().equals("1")) {
                                if (Double.valueOf(parameter.getValue().split("%")[0]) <= device.getMaxIncline()) {
                                    service.getBaseService().sendData(parameter.getType(), Double.valueOf(parameter.getValue()).intValue());
                                    inclineButton.setText(parameter.getValue());
                                } else {
                                    AppContext.showToast("当前设备不支持该坡度，请重新自定义。");
                                }
                            } else {
                                if ((int) (Double.valueOf(parameter.getValue()) * 10) <= device.getMaxSpeed() * 10) {
                                    service.getBaseService().sendData(parameter.getType(), (int) (Double.valueOf(parameter.getValue()) * 10));
                                    speedButton.setText(parameter.getValue() + "km/h");
                                } else {
                                    AppContext.showToast("当前设备不支持该速度，请重新自定义。");
                                }
                            }

                            // Runs whether or not a value was sent. The panel slides down, and
                            // dismissListener closes the popup when the slide ends.
                            controlLayout.startAnimation(controlHideAnim);
                            controlHideAnim.setAnimationListener(dismissListener);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });

                progressView.setOnLoadCompletedListener(new CircleProgress.LoadCompletedListener() {
                    @Override
                    public void onLoadCompleted(View view) {
                        //显示修改的动画
                        selectedIndex = finalPosition;
                        controlLayout.startAnimation(controlExitAnim);
                        modifyLayout.startAnimation(modifyEnterAnim);
                        // The listener is replaced on every load completion, so it always captures
                        // the row that triggered it. That row's progress is reset and its value is
                        // loaded into the seek bar and preview as the grid slides left.
                        controlExitAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                modifyLayout.setVisibility(View.VISIBLE);
                                progressView.setProgress(0);
                                if (parameter.getType().equals("1")) {
                                    // Incline progress equals the value, so "3.0" gives 3. Speed
                                    // progress is measured in tenths above the minimum: with
                                    // minSpeed 1.0, "6.5" gives (6.5 - 1.0) * 10 = 55.
                                    seekBar.setProgress(Double.valueOf(parameter.getValue()).intValue());
                                } else {
                                    seekBar.setProgress((int) ((Double.valueOf(parameter.getValue()) - device.getMinSpeed()) * 10));
                                }
                                chooseSizeView.setBackgroundResource(parameter.getColorResInt());
                                chooseSizeView.setText(parameter.getValue());
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The grid is hidden only after its exit slide has finished.
                                controlLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                });
                holder.getView(R.id.tv_size).setBackgroundResource(parameter.getColorResInt());
                holder.setText(R.id.tv_size, parameter.getValue());
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_indoor_control;
            }
        };
        controlList.setAdapter(controlAdapter);

        controlTitleView = popupView.findViewById(R.id.tv_control_title);
        saveTitleView = popupView.findViewById(R.id.tv_save_title);
        saveStartView = popupView.findViewById(R.id.tv_save_start);
        saveEndView = popupView.findViewById(R.id.tv_save_end);

        chooseSizeView = popupView.findViewById(R.id.tv_choose_size);
        chooseProgress = popupView.findViewById(R.id.choose_progress);

        saveProgress = popupView.findViewById(R.id.save_progress);


        seekBar = popupView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This reverses the mapping used when loading. Incline progress 4 shows "4.0".
                // Speed progress 55 with minSpeed 1.0 shows 55 / 10.0 + 1.0 = "6.5". The size
                // check skips the update while the list is empty.
                if (controlAdapter.getDatas().size() != 0) {
                    if (controlAdapter.getDatas().get(selectedIndex).getType().equals("1")) {
                        chooseSizeView.setText(progress + ".0");
                    } else {
                        chooseSizeView.setText(FormatUtils.numberFormat(progress / 10.0 + device.getMinSpeed(), 1));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // When a drag starts, the bar snaps to the selected item's saved value. That fires
                // onProgressChanged, so the preview restarts from the saved value.
                if (controlAdapter.getDatas().get(selectedIndex).getType().equals("1")) {
                    seekBar.setProgress(Double.valueOf(controlAdapter.getDatas().get(selectedIndex).getValue()).intValue());
                } else {
                    seekBar.setProgress((int) ((Double.valueOf(controlAdapter.getDatas().get(selectedIndex).getValue()) - device.getMinSpeed()) * 10));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dismissListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        // Saving writes the previewed text back into the selected item and into userConfig, then
        // persists userConfig. Incline "4.0" is stored as 4 and speed "6.5" as 65 tenths, at the
        // same index the preset came from.
        saveClickListener = new CircleProgress.ProgressClickListener() {
            @Override
            public void onProgressClick(View view) {
                switch (view.getId()) {
                    case R.id.save_progress:
                        controlAdapter.getDatas().get(selectedIndex).setValue(chooseSizeView.getText().toString());
                        if (controlAdapter.getDatas().get(selectedIndex).getType().equals("1")) {
                            userConfig.setIncline(selectedIndex, Double.valueOf(chooseSizeView.getText().toString()).intValue());
                            AppContext.getInstance().saveUserConfig(userConfig);
                        } else {
                            userConfig.setSpeed(selectedIndex, (int) (Double.valueOf(chooseSizeView.getText().toString()) * 10));
                            AppContext.getInstance().saveUserConfig(userConfig);
                        }

                        controlLayout.startAnimation(controlEnterAnim);
                        modifyLayout.startAnimation(modifyExitAnim);

                        // When the edit panel starts leaving, the grid becomes visible and the
                        // adapter is refreshed, so the saved value shows as the grid slides in.
                        // The edit panel is hidden once its slide ends.
                        modifyExitAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                controlLayout.setVisibility(View.VISIBLE);
                                controlAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                modifyLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        };
        saveProgress.setOnProgressClickListener(saveClickListener);


        // Slides the grid up from one of its own heights below into place over 200 ms.
        // setFillAfter keeps the end position.
        controlShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        controlShowAnim.setFillAfter(true);
        controlShowAnim.setDuration(200);


        // Slides the grid down by its own height over 200 ms. setFillAfter keeps it off-screen
        // until dismissListener closes the popup.
        controlHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        controlHideAnim.setFillAfter(true);
        controlHideAnim.setDuration(200);


        // The edit panel enters from one width to the right, and modifyExitAnim sends it back
        // there, each over 500 ms.
        modifyEnterAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        modifyEnterAnim.setDuration(500);

        modifyExitAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        modifyExitAnim.setDuration(500);

        // The grid leaves to the left and returns from the left over the same 500 ms, so the two
        // panels move side by side.
        controlEnterAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        controlEnterAnim.setDuration(500);


        controlExitAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        controlExitAnim.setDuration(500);

        RelativeLayout popupRoot = popupView.findViewById(R.id.popup_root);
        //popupRoot整个布局的点击作为关闭的机制
        popupRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上面的空白部分，关闭popWindow
                if (controlLayout.isShown()&&!modifyLayout.isShown()) {
                    controlLayout.startAnimation(controlHideAnim);
                    controlHideAnim.setAnimationListener(dismissListener);
                }
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();

        //获取当前连接的设备
        device = AppContext.getInstance().getBaseBluetoothClient().getParser().getKsDevice();

        IntentFilter bluetoothStateFilter = new IntentFilter();
        bluetoothStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, bluetoothStateFilter);

    }

    /**
     * Show the current incline and speed and open the popup in mode "1" or "2".
     */
    private Button speedButton, inclineButton;

    @Override
    protected void initViews() {
        super.initViews();
        initOptionals();

        // A toolbar tap retries the connection only when it is disconnected, Bluetooth is on and
        // reconnectRequired is set. reconnectRequired is then cleared, so further taps do nothing
        // until it is set true again.
        getToolbar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (connected) {
                    return;
                }
                if (!bluetoothEnabled) {
                    return;
                }
                if (!reconnectRequired) {
                    //invalid operation
                    return;
                }
                // try reconnect
                reconnectHandler.sendEmptyMessage(0);
                try {
                    service.getBaseService().continueConnect();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                reconnectRequired = false;
            }
        });
        heartRateSwitchView = findViewById(R.id.turnOn);
        inclineButton = findViewById(R.id.btn_incline);
        inclineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens only when the device supports incline and speed control.
                // Otherwise a toast says the function is unsupported.
                boolean supportInclineAndSpeed = device.isSupportInclineAndSpeed();
                if (supportInclineAndSpeed) {
                    popupWindow.setFocusable(false);
                    popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
                    showControlMode("1");
                } else {
                    AppContext.showToast("当前设备不支持该功能");
                }
            }
        });
        speedButton = findViewById(R.id.btn_speed);
        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean supportInclineAndSpeed = device.isSupportInclineAndSpeed();
                if (supportInclineAndSpeed) {
                    popupWindow.setFocusable(false);

                    popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
                    showControlMode("2");
                } else {
                    AppContext.showToast("当前设备不支持该功能");
                }

            }
        });

        // The heart-rate speed-control settings passed in the launch intent may be absent.
        HeartRateControlSpeed heartRateControlSpeed = (HeartRateControlSpeed) getIntent().getSerializableExtra("heart_control_speed");
        /**
         * 1.如果该设备支持启动跑步机，而且有数据的传向，就显示
         * 2.如果支持启动跑步机，但是没有开启参数的下发，就改为不支持
         */
        if (device.isSupportInclineAndSpeed() && heartRateControlSpeed != null && heartRateControlSpeed.isOpen()) {
            heartRateSwitchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // heartRateOn starts true. Each tap stores the opposite state under
                    // "switch_heart_rate_control", updates the label, then flips the flag.
                    if (heartRateOn) {
                        AppContext.set("switch_heart_rate_control", false);
                        heartRateSwitchView.setText("控速：关");
                    } else {
                        AppContext.set("switch_heart_rate_control", true);
                        heartRateSwitchView.setText("控速：开");
                    }
                    heartRateOn = !heartRateOn;
                }
            });
        } else {
            heartRateSwitchView.setText("控速：不支持");
        }
        // Visibility depends only on the passed settings being enabled. On an unsupported device
        // the switch can therefore still show the unsupported label.
        if (heartRateControlSpeed != null && heartRateControlSpeed.isOpen()) {
            heartRateSwitchView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void showReconnectTitle() {
        if (bluetoothEnabled) {
            super.showReconnectTitle();
        } else {
            setTitle("请开启蓝牙");
        }
    }

    @Override
    protected void onRunStopped() {
        Logger.e("InRunning", "onKsStop()");
        try {
            runningData = service.getBaseService().getRunningData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        // A summary distance under 0.1 counts as too little to keep. If the user already confirmed
        // a stop, or the client is disconnected, the activity just finishes. Otherwise the user is
        // asked first, and confirming stops the service before finishing. A larger distance goes
        // to finishRunning.
        if (runningData.getSummary().getDist() < 0.1) {
            if (stopRequested || !AppContext.getInstance().getBaseBluetoothClient().isConnected()) {
                AppManager.getAppManager().finishActivity();
            } else {
                new MaterialDialog.Builder(this)
                        .theme(Theme.LIGHT)
                        .content(getString(R.string.tip_upload_illegal_data))
                        .positiveText(R.string.agree)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                stopService();
                                AppManager.getAppManager().finishActivity();
                            }
                        })
                        .show();
            }
        } else {
            finishRunning();
        }
    }

    @Override
    protected String getRunningType() {
        return "2";
    }

    @Override
    protected void onFinishClick() {
        if (isServiceRunning()) {
            Log2.e("InRunning", "主动结束");
            if (AppContext.getInstance().getBaseBluetoothClient() == null || !AppContext.getInstance().getBaseBluetoothClient().isConnected() || !bluetoothEnabled) {
                //连接失败，只能使用常规的手机里程，手机计时数据数据处理
                finishWithDialog(true, null);
                return;
            } else {
                KsDevice parser = AppContext.getInstance().getBaseBluetoothClient().getParser().getKsDevice();
                if (parser.getStatus() != KsDevice.Status.STATUS_NORMAL) {
                    if (!AppContext.getInstance().getBaseBluetoothClient().getParser().getKsDevice().isNewModel()) {
                        new MaterialDialog.Builder(this)
                                .theme(Theme.LIGHT)
                                .title(getString(R.string.tip))
                                .content(getString(R.string.tip_treadmill_stop_bybutton))
                                .positiveText(R.string.agree)
                                .show();
                    } else {
                        try {
                            runningData = service.getBaseService().getRunningData();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The short-distance dialog is built once and reused. Confirming sets
                        // stopRequested before calling onStop, so the following onRunStopped
                        // finishes without asking again.
                        if (runningData.getSummary().getDist() < 0.1) {
                            if (illegalDataDialog == null) {
                                illegalDataDialog = new MaterialDialog.Builder(this)
                                        .theme(Theme.LIGHT)
                                        .content(getString(R.string.tip_upload_illegal_data))
                                        .positiveText(R.string.agree)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();
                                                // This is set before onStop so that onRunStopped later
                                                // closes the activity directly instead of asking
                                                // again.
                                                stopRequested = true;
                                                try {
                                                    service.getBaseService().onStop();
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                        .build();
                            }
                            illegalDataDialog.show();
                        } else {
                            // Over the distance threshold, confirming only tells the service to
                            // stop. Saving is left to the later onRunStopped and finishRunning.
                            new MaterialDialog.Builder(this)
                                    .theme(Theme.LIGHT)
                                    .content(getString(R.string.tip_upload_legal_data))
                                    .positiveText(R.string.agree)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                            try {
                                                service.getBaseService().onStop();
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
                } else {
                    finishWithDialog(true, null);
                }
            }
        } else {
            // When the service is not running, a null service gets a toast suggesting the user
            // kill the app from the background to keep the record. Otherwise
            // finishWithDialog(false, null) is used.
            if (service == null) {
                AppContext.showToast("服务被杀死，建议从后台主动杀死保存记录");
            } else {
                finishWithDialog(false, null);
            }
        }
    }

    /**
     * Fills the shared grid with one mode's presets and sets the seek bar range and end labels
     * from the device, then slides the grid in.
     */
    private void showControlMode(String mode) {
        if (mode.equals("1")) {
            controlTitleView.setText("请选择坡度（%）");
            saveTitleView.setText("自定义常用坡度");
            controlParams.clear();
            controlParams.addAll(inclineParams);
            controlAdapter.notifyDataSetChanged();
            // Incline progress runs from 0 to maxIncline and equals the value itself. minIncline
            // is shown only as the start label.
            seekBar.setMax(device.getMaxIncline());
            saveStartView.setText(String.valueOf(device.getMinIncline()));
            saveEndView.setText(String.valueOf(device.getMaxIncline()));
        } else {
            controlTitleView.setText("请选择速度（km/h）");
            saveTitleView.setText("自定义常用速度");
            controlParams.clear();
            controlParams.addAll(speedParams);
            controlAdapter.notifyDataSetChanged();
            // Speed progress counts tenths above minSpeed. For example, with minSpeed 1.0 and
            // maxSpeed 12.0 the maximum is (12.0 - 1.0) * 10 = 110.
            seekBar.setMax((int) ((device.getMaxSpeed() - device.getMinSpeed()) * 10));
            saveStartView.setText(String.valueOf(device.getMinSpeed()));
            saveEndView.setText(String.valueOf(device.getMaxSpeed()));
        }
        controlLayout.startAnimation(controlShowAnim);
    }

    @Override
    protected void releaseHeartRate() {
        super.releaseHeartRate();
        if (AppContext.getInstance().getBaseBluetoothClient() != null) {
            AppContext.getInstance().getBaseBluetoothClient().setOnConnStateChangeListener(null);
            AppContext.getInstance().getBaseBluetoothClient().triggerDisconnect();
            AppContext.getInstance().setBaseBluetoothClient(null);
        }
        if (sportDialog != null) {
            sportDialog.ondestory();
            sportDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent("com.fenvavo.run.on_treadmill_stop_run_message"));
        if (null != bluetoothStateReceiver) {
            unregisterReceiver(bluetoothStateReceiver);
        }
    }
}
