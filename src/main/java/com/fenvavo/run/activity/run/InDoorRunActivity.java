/*
 * Drives the indoor treadmill screen. The user picks a normal, target or heart-rate mode, connects
 * a treadmill over Bluetooth and a heart-rate sensor, then starts a run that opens InRunning. The
 * chosen mode lives in the static modeSelect, with targetMode filled from the
 * RunModeChooseActivity result (0x1002) and controlSpeed from the RunModeHeartRateActivity result
 * (0x1008); the scan screen's result (0x1001) picks up the app-wide bluetooth client from
 * AppContext. Treadmill status arrives through deviceListener, heart data through the EventBus
 * subscribers, and stop or disconnect broadcasts through stopReceiver, which drops the client.
 * onCreate binds views before resetting the mode and registering the receiver, because both write
 * into those views; onDestroy undoes the registrations and disconnects the client.
 */
package com.fenvavo.run.activity.run;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSON;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.activity.run.bluetooth.BaseBluetoothClient;
import com.fenvavo.run.activity.run.bluetooth.RxBleScanActivity;
import com.fenvavo.run.activity.setting.SettingKeepAliveActivity;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.HeartRateControlSpeed;
import com.fenvavo.run.entity.KsDevice;
import com.fenvavo.run.entity.TargetMode;
import com.fenvavo.run.heart.HeartDiscoverActivity;
import com.fenvavo.run.heart.HeartRateMonitor;
import com.fenvavo.run.utils.RunRecordManager;

import inmethod.android.bt.BTInfo;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 室内跑步界面
 */
public class InDoorRunActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InDoorRunActivity.class.getSimpleName();
    private TextView heartRateText,bleConnectText,tipText;
    private Button startRunButton;
    private ImageView treadmillImage;
    private String deviceName = "";
    private ImageView normalModeIcon,targetModeIcon,heartModeIcon;
    private TextView normalModeText,targetModeText,heartModeText;
    private HeartRateMonitor heartRateMonitor;
    /**
     * Static, so the value outlives this instance and is shared by every instance of the screen;
     * within this class it is only assigned normalCode, targetCode or heartCode, in
     * resetModeSelection, onActivityResult and the treadmill start handler.
     */
    public static int modeSelect = 0; //0 代表正常模式,1代表目标模式,2代表心率模式
    /**
     * Set only from a 0x1002 result and reset to null when the normal or heart mode is picked; it
     * is passed to InRunning.createIntent when the run starts, so it is null there unless target
     * mode was the last choice.
     */
    public TargetMode targetMode;
    private MaterialDialog.Builder dialogBuilder;
    /**
     * Mode codes assigned in the constructor; they match the values documented on modeSelect and
     * are compared against it when a run starts.
     */
    private final int normalCode, targetCode, heartCode;
    private HeartRateControlSpeed controlSpeed;
    /**
     * Created in onCreate, where its record check runs once as the screen opens.
     */
    private RunRecordManager runRecordChecker;
    // 跑步机蓝牙客户端
    private BaseBluetoothClient bluetoothClient;

    public InDoorRunActivity() {
        normalCode = 0;
        targetCode = 1;
        heartCode = 2;
    }

    /**
     * One builder is reused for every dialog. Title, theme, non-cancelable and positive text are
     * fixed when it is first built, so later calls only swap the content, the positive callback
     * and the negative button; every caller here passes the same tip title. A null listener gives
     * the positive button no callback.
     */
    private void showDialog(String title, String content, boolean hasNegativeBtn, final MaterialDialog.SingleButtonCallback listener) {
        if (dialogBuilder == null) {
            dialogBuilder = new MaterialDialog.Builder(this).title(title).theme(Theme.LIGHT).cancelable(false).positiveText(
                    getString(R.string.agree));
        }
        dialogBuilder.onPositive(listener);
        dialogBuilder.content(content);
        if (hasNegativeBtn) {
            dialogBuilder.negativeText(getString(R.string.disagree));
        } else {
            // Because the builder is shared, the negative text is cleared explicitly; otherwise a
            // dialog meant to have one button would keep the negative button from an earlier call.
            dialogBuilder.negativeText(null);
        }
        dialogBuilder.show();
    }
    /**
     * Builds the launch intent through the router under the "run.INDOORRUN" route name rather than
     * naming this class directly.
     */
    public static Intent createIntent() {
        return new RouteBuilder("run.INDOORRUN").toIntent();
    }

    /**
     * 显示保活dialog, 包含下次再说/立即设置/从不提醒3个选项
     */
    private void showKeepAliveDialog() {
        // 从不提醒为false, 表示尚未提醒过, 则需要提醒...
        if (AppContext.get("sp_show_alive", true)) {
            // Shown while "sp_show_alive" is still true, which is the default. The neutral button
            // only closes it, the positive one opens SettingKeepAliveActivity, and the negative
            // one writes false, so from then on this branch is skipped and the killed-run check
            // below runs instead.
            new AlertDialog.Builder(this).setTitle(R.string.setting_alive_title)
                    .setMessage(R.string.setting_alive_content)
                    .setNeutralButton(R.string.setting_alive_next_time, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.setting_alive_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(SettingKeepAliveActivity.createIntent());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.setting_alive_never_tip, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppContext.set("sp_show_alive", false);
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // 这部分检测是否上次跑步被系统杀死, 只会检测1次...
            boolean appIsKilled = AppContext.get("sp_app_killed", false);
            if (appIsKilled) {
                // This dialog cannot be cancelled, and its only button clears "sp_app_killed"
                // before opening the keep-alive settings. Once the user taps it, the warning is
                // not shown again until the flag is true again.
                new AlertDialog.Builder(this).setTitle(R.string.setting_alive_title)
                        .setMessage("系统检测到您上次跑步被系统杀死过，强烈建议您添加示例应用到系统防杀死白名单。")
                        .setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppContext.set("sp_app_killed", false);
                                startActivity(SettingKeepAliveActivity.createIntent());
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }

        }
    }
    /**
     * 注册停止广播
     */
    private void registerStopReceiver() {
        // All three actions go to the same stopReceiver, which tells them apart by their action
        // string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvavo.run.on_treadmill_stop_run_message");
        filter.addAction("com.fenvavo.run.on_treadmill_run_quit_unexpected_message");
        filter.addAction("com.fenvavo.run.on_user_dis_connect");
        // Priority only affects ordered broadcasts, where higher values are delivered first.
        filter.setPriority(1000);
        // Registered in onCreate and unregistered in onDestroy; the receiver writes to
        // bleConnectText, treadmillImage and tipText, so bindViews must already have run.
        registerReceiver(stopReceiver, filter);
    }
    /**
     * 绑定所有视图UI
     */
    private void bindViews() {
        // 心率
        heartRateText = findViewById(R.id.ble_heart_rate);
        // 连接状态
        bleConnectText = findViewById(R.id.ble_connect);
        // 提示
        tipText = findViewById(R.id.tip_bluetooth_remind);
        // 开始跑步
        startRunButton = findViewById(R.id.start_run);
        // 跑步机图片
        treadmillImage = findViewById(R.id.bg_treadmill);
        // 模式
        normalModeIcon = findViewById(R.id.iv_mode_normal);
        targetModeIcon = findViewById(R.id.iv_mode_target);
        heartModeIcon = findViewById(R.id.iv_mode_heart);
        // 模式文字
        normalModeText = findViewById(R.id.tv_mode_normal);
        targetModeText = findViewById(R.id.tv_mode_target);
        heartModeText = findViewById(R.id.tv_mode_heart);
        // 设置点击
        findViewById(R.id.item_mode_normal).setOnClickListener(this);
        findViewById(R.id.item_mode_target).setOnClickListener(this);
        findViewById(R.id.item_mode_heart).setOnClickListener(this);
        // Every click, including the start button and the sensor entry, is routed to this
        // activity's onClick switch.
        startRunButton.setOnClickListener(this);
        // 传感器模式
        findViewById(R.id.sensor).setOnClickListener(this);
    }
    /**
     * 清除选项为正常模式
     */
    private void resetModeSelection() {
        // Puts the screen back into normal mode. modeSelect, targetMode and the stored target_mode
        // value are reset together, and all three mode entries are recolored so only the normal
        // one looks selected; controlSpeed is left as it was.
        modeSelect = normalCode;
        if (targetMode != null) {
            targetMode = null;
        }
        AppContext.set("target_mode", 101);//正常模式
        normalModeText.setTextColor(getResources().getColor(R.color.primary_text));
        normalModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_default_pressed));
        targetModeText.setTextColor(getResources().getColor(R.color.black));
        targetModeText.setText(getResources().getText(R.string.mode_target));
        targetModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_target_normal));
        heartModeText.setTextColor(getResources().getColor(R.color.black));
        heartModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_heartrate_normal));
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_indoor_run;
    }
    /**
     * 心率数据
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void heartRateEvent(Event.HeartRateEvent event) {
        // A heart-rate event only updates the text while AppContext still holds a monitor; once
        // none is held, the text is blanked even if the event carries a value.
        if (event != null) {
            if (heartRateText != null) {
                if (AppContext.getInstance().getHeartRate()==null){
                    heartRateText.setText("");
                }else {
                    heartRateText.setText(getString(R.string.heart_rate, event.sHR));
                }
            }
        }
    }
    /**
     * 心率传感器
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void heartSensorEvent(Event.HeartSensorEvent event) {
        if (event != null) {
            // Code 4 carries a device in aBTInfo. A monitor is created in AppContext if none
            // exists. An existing monitor is only restarted when its stored address is null, empty
            // or differs from the event's, so repeated events for the same sensor do not restart
            // it.
            if (event.code == 4) {
                if (AppContext.getInstance().getHeartRate() == null) {
                    AppContext.getInstance().setHeartRate( new HeartRateMonitor(AppContext.getAppContext()));
                    heartRateMonitor = AppContext.getInstance().getHeartRate();
                    heartRateMonitor.setDeviceName(event.aBTInfo.getDeviceName());
                    heartRateMonitor.setDeviceAddress(event.aBTInfo.getDeviceAddress());
                    heartRateMonitor.onStart(event.aBTInfo);
                } else {
                    // The field is refreshed from AppContext so that it points at the shared
                    // monitor even after the code 2 branch nulled it.
                    heartRateMonitor = AppContext.getInstance().getHeartRate();
                    if (heartRateMonitor.getDeviceAddress() == null || heartRateMonitor.getDeviceAddress().isEmpty()
                            || !heartRateMonitor.getDeviceAddress().equals(event.aBTInfo.getDeviceAddress())) {
                        heartRateMonitor.setDeviceName(event.aBTInfo.getDeviceName());
                        heartRateMonitor.setDeviceAddress(event.aBTInfo.getDeviceAddress());
                        heartRateMonitor.onStart(event.aBTInfo);
                    }
                }
            } else if (event.code == 3) {
                // Code 3 makes sure a monitor exists, creating it in AppContext if needed, and
                // then starts a scan on the shared instance.
                if (AppContext.getInstance().getHeartRate() == null) {
                    AppContext.getInstance().setHeartRate( new HeartRateMonitor(AppContext.getAppContext()));
                    heartRateMonitor = AppContext.getInstance().getHeartRate();
                }
                AppContext.getInstance().getHeartRate().onScan();
            } else if (event.code == 2) {
                // Code 2 only drops this activity's reference and blanks the text. The monitor
                // held by AppContext stays in place, so start_run and heartRateEvent still see it.
                heartRateMonitor = null;
                heartRateText.setText("");
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored entirely, so the previous mode and connection
        // stay as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0x1002) {
                if (data != null) {
                    modeSelect = targetCode;
                    // Any OK result with data switches to target mode before the target fields are
                    // checked. The first non-zero field among time, distance and energy decides
                    // the label and the stored target_mode code.
                    targetMode = (TargetMode) data.getSerializableExtra("target_mode");
                    if (targetMode.getTargetTime() != 0) {
                        // The label shows the time divided by 60, so a target time of 1800 is
                        // shown as 30.
                        targetModeText.setText(getString(R.string.d_target_time, targetMode.getTargetTime() / 60));
                        targetModeText.setTextColor(getResources().getColor(R.color.primary_text));
                        targetModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_target_pressed));
                        normalModeText.setTextColor(getResources().getColor(R.color.black));
                        normalModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_default_normal));
                        heartModeText.setTextColor(getResources().getColor(R.color.black));
                        heartModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_heartrate_normal));
                        AppContext.set("target_mode", 202); //选中目标模式时间
                    } else if (targetMode.getTargetDistance() != 0) {

                        targetModeText.setText(getString(R.string.d_target_distance, targetMode.getTargetDistance()));
                        targetModeText.setTextColor(getResources().getColor(R.color.primary_text));
                        targetModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_target_pressed));
                        normalModeText.setTextColor(getResources().getColor(R.color.black));
                        normalModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_default_normal));
                        heartModeText.setTextColor(getResources().getColor(R.color.black));
                        heartModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_heartrate_normal));

                        AppContext.set("target_mode", 204); //选中目标模式距离

                    } else if (targetMode.getTargetEnergy() != 0) {

                        targetModeText.setText(getString(R.string.d_target_energy, targetMode.getTargetEnergy()));
                        targetModeText.setTextColor(getResources().getColor(R.color.primary_text));
                        targetModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_target_pressed));
                        normalModeText.setTextColor(getResources().getColor(R.color.black));
                        normalModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_default_normal));
                        heartModeText.setTextColor(getResources().getColor(R.color.black));
                        heartModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_heartrate_normal));
                        AppContext.set("target_mode", 203); //选中目标模式卡路里
                    } else if (targetMode.getNoneTarget() == 0) {
                    }
                }
                //添加蓝牙设备对象
            } else if (requestCode == 0x1001) {
                // The scan result carries no client. The connected client is read from AppContext,
                // and the device name shown in the status text comes from the parser's KsDevice.
                bluetoothClient = AppContext.getInstance().getBaseBluetoothClient();
                deviceName = bluetoothClient.getParser().getKsDevice().getName();
                // 设置监听
                bluetoothClient.setOnFetchDeviceListener(deviceListener);

                bleConnectText.setText(getString(R.string.s_device_connected, deviceName));
                treadmillImage.setBackground(getResources().getDrawable(R.drawable.ble_connect));
                // If heart mode was chosen before the treadmill was connected, its heart limits
                // and list are copied onto the new device here; the 0x1008 branch covers the
                // opposite order.
                if (controlSpeed != null) {
                    bluetoothClient.getParser().getKsDevice().setMinHeart(controlSpeed.getHeartSpeedMin());
                    bluetoothClient.getParser().getKsDevice().setMaxHeart(controlSpeed.getHeartSpeedMax());
                    bluetoothClient.getParser().getKsDevice().setHeartList(controlSpeed.getHeartList());
                }
            } else if (requestCode == 0x1008 && data != null) {
                // Choosing heart mode clears any target and recolors the entries so only the heart
                // one looks selected.
                modeSelect = heartCode;
                targetModeText.setTextColor(getResources().getColor(R.color.black));
                targetModeText.setText(getResources().getText(R.string.mode_target));
                targetModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_target_normal));
                if (targetMode != null) {
                    targetMode = null;
                }
                normalModeText.setTextColor(getResources().getColor(R.color.black));
                normalModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_default_normal));
                heartModeText.setTextColor(getResources().getColor(R.color.primary_text));
                heartModeIcon.setBackground(getResources().getDrawable(R.drawable.mode_heartrate_pressed));

                AppContext.set("target_mode", 205); //选中心率模式
                // target_mode keeps the 205 code unless a control speed came back and a treadmill
                // client is already present. In that case it becomes 206 and the limits are pushed
                // to the device at once.
                controlSpeed = (HeartRateControlSpeed) data.getSerializableExtra("control_speed");
                if (controlSpeed != null) {
                    if (bluetoothClient != null) {
                        AppContext.set("target_mode", 206); //选中通过蓝牙心率控制模式
                        bluetoothClient.getParser().getKsDevice().setMinHeart(controlSpeed.getHeartSpeedMin());
                        bluetoothClient.getParser().getKsDevice().setMaxHeart(controlSpeed.getHeartSpeedMax());
                        bluetoothClient.getParser().getKsDevice().setHeartList(controlSpeed.getHeartList());
                    }

                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // With a connected treadmill, leaving the screen needs confirmation, and the positive
        // button finishes through AppManager; without a connection, back behaves normally.
        if (bluetoothClient != null && bluetoothClient.isConnected()) {
            new MaterialDialog.Builder(this).theme(Theme.LIGHT).title(getString(R.string.tip)).content(
                    getString(R.string.tip_left_in_door_run))
                    .positiveText(R.string.agree)
                    .negativeText(R.string.disagree)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            AppManager.getAppManager().finishActivity();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sensor:  //传感器模式
                String title = getString(R.string.tip);
                // With a treadmill client present, a sensor run is refused and the dialog only
                // informs. Without one, agreeing opens SensorRunning.
                if (bluetoothClient != null) {
                    showDialog(title, "你已连接跑步机，请您手动断开蓝牙连接", false, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    });
                } else {
                    showDialog(title, "当前为传感器模式，请您随身携带手机，否则无法记录你的跑步数据", true, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startActivity(new Intent(InDoorRunActivity.this,SensorRunning.class));
                        }
                    });
                }
                break;
            case R.id.start_run:
                //标题
                title = getString(R.string.tip);
                Logger.e(TAG, "mode_select: " + modeSelect);
                boolean isConnect;
                // Heart mode first needs a heart monitor. With none in AppContext the check fails;
                // otherwise isDisconnect is called with the BTInfo parsed from the saved
                // "myDevices" JSON, or with null when nothing is saved. A false result shows the
                // prompt, and the break skips the treadmill checks.
                if (modeSelect == heartCode) {
                    isConnect = AppContext.getInstance().getHeartRate()==null?false:AppContext.getInstance().getHeartRate().isDisconnect(AppContext.getNoClearString("myDevices","").isEmpty() ? null : JSON.parseObject(AppContext.getNoClearString("myDevices",""), BTInfo.class));
                    if (!isConnect) {
                        showDialog(title, getString(R.string.connect_heartrate_first), true, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog which, DialogAction dialogAction) {
                                startActivity(HeartDiscoverActivity.createIntent());
                            }
                        });
                        break;
                    }
                }
                // 跑步前判断是否连接蓝牙设备
                if (bluetoothClient == null) {
                    // No treadmill client yet, so agreeing opens the scan screen for result
                    // 0x1001, the same request the toolbar menu uses.
                    showDialog(title, getString(R.string.connect_bluetooth_first), true, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startActivityForResult(RxBleScanActivity.createIntent(), 0x1001);
                        }
                    });
                } else {
                    // 连接成功后需要判断跑步机状态
                    KsDevice.Status ksDeviceStatus = bluetoothClient.getParser().getKsDevice().getStatus();
                    // The treadmill must be idle before a run. Sleep, running or a missing safety
                    // lock each only show a tip, with no positive callback.
                    if (ksDeviceStatus == KsDevice.Status.STATUS_DISRUN) {
                        showDialog(title, getString(R.string.tip_treadmill_sleep), true, null);
                    } else if (ksDeviceStatus == KsDevice.Status.STATUS_RUNNING) {
                        showDialog(title, getString(R.string.tip_treadmill_running), true, null);
                    } else if (ksDeviceStatus == KsDevice.Status.STATUS_SAFETY) {
                        showDialog(title, getString(R.string.tip_treadmill_none_safe_lock), true, null);
                    } else if (!bluetoothClient.getParser().getKsDevice().isNewModel()) { //老款改造手动点击运动
                        // Older models get no start message; the user starts the treadmill itself,
                        // and the running screen opens once deviceListener reports STATUS_START.
                        showDialog(title, getString(R.string.tip_treadmill_start_bybutton), false, null);
                    } else {
                        // 仅在待机状态时发送开始跑步
                        if (ksDeviceStatus == KsDevice.Status.STATUS_NORMAL) {
                            // On newer models a start is sent only from STATUS_NORMAL. Any other
                            // status, such as STATUS_STOP, falls through and nothing happens.
                            bluetoothClient.sendStartMessage();
                        }
                    }
                }
                break;
            case R.id.item_mode_normal:
                resetModeSelection();
                break;
            case R.id.item_mode_target:
                // The chosen target comes back through onActivityResult under request code 0x1002.
                startActivityForResult(RunModeChooseActivity.createIntent(), 0x1002);
                break;
            case R.id.item_mode_heart:
                 // Sends the "getRunningType" extra as "2" to the heart-rate mode screen, whose
                 // result comes back under 0x1008.
                 startActivityForResult(RunModeHeartRateActivity.createIntent()
                        .putExtra("getRunningType", "2"), 0x1008);
                break;
            default:
                break;
        }
    }
    /**
     * 跑步机状态监听器
     */
    private BaseBluetoothClient.DeviceListener deviceListener = new BaseBluetoothClient.DeviceListener() {
        /**
         * 蓝牙连接状态监听
         */
        @Override
        public void onConnectedStateListener() {
            // 暂时未用到
        }
        /**
         * 跑步机状态监听
         *
         * @param ksDevice 跑步机数据实体类
         */
        @Override
        public void onFetchStateListener(final KsDevice ksDevice) {
            // Every status update rewrites tipText except STATUS_START, which opens InRunning
            // instead; statuses not listed fall back to the sleep text.
            if (ksDevice.getStatus() == KsDevice.Status.STATUS_STOP) {
                tipText.setText(getString(R.string.treadmill_status_stop));
                Logger.e(TAG, "begin upload record...");
            } else if (ksDevice.getStatus() == KsDevice.Status.STATUS_START) { //手动点击
                Logger.e(TAG, "手动点跑步机开始");
                Log2.e(TAG,"接收到跑步状态是开始跑步！！！！进入到下一个界面");
                //跳转到运跑步机运动界面
                if (modeSelect == heartCode && AppContext.getInstance().getHeartRate() == null){
                    // If heart mode was selected but AppContext no longer holds a monitor, the run
                    // falls back to normal mode and controlSpeed is dropped before the intent is
                    // built, so the intent carries normal mode and no control speed.
                    modeSelect = normalCode;
                    controlSpeed = null;
                }
                // This is one of two paths into InRunning. onDeviceStartListener builds the same
                // intent but first caches controlSpeed in AppContext under "heart_control_speed",
                // which this path does not do.
                startActivity(
                        InRunning.createIntent(targetMode)
                                .putExtra("mode_select", modeSelect)
                                .putExtra("heart_control_speed", controlSpeed)
                                .setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            } else if (ksDevice.getStatus() == KsDevice.Status.STATUS_RUNNING) {//启动跑步机
                tipText.setText(getString(R.string.treadmill_status_running));
            } else if (ksDevice.getStatus() == KsDevice.Status.STATUS_NORMAL) {
                tipText.setText(getString(R.string.tip_sport_ready));
            } else if (ksDevice.getStatus() == KsDevice.Status.STATUS_DISRUN) {
                tipText.setText(getString(R.string.treadmill_status_sleep));
            } else if (ksDevice.getStatus() == KsDevice.Status.STATUS_SAFETY) { //安全锁未上
                tipText.setText(getString(R.string.treadmill_status_none_safelock));
            } else {
                tipText.setText(getString(R.string.treadmill_status_sleep));
            }
        }
        /**
         * 设备信息监听
         *
         * @param ksDevice 跑步机数据实体类
         */
        @Override
        public void onDeviceInfoListener(final KsDevice ksDevice) {
        }
        /**
         * 设备开始监听
         */
        @Override
        public void onDeviceStartListener() {
            //跳转到运跑步机运动界面
            // 数据缓存
            AppContext.set("heart_control_speed", controlSpeed);
            // 通知跳转界面, InRunning开跑
            startActivity(
                    InRunning.createIntent(targetMode)
                            .putExtra("mode_select", modeSelect)
                            .putExtra("heart_control_speed", controlSpeed)
                            .setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        }
        /**
         * 设备停止监听
         *
         * @param ksDevice 跑步机数据实体类
         */
        @Override
        public void onDeviceStopListener(final KsDevice ksDevice) {
        }
    };
    /**
     * 停止跑步广播
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        // The three actions differ only in the texts shown. Each one marks the treadmill as
        // disconnected, triggers a disconnect and clears both this field and the AppContext copy,
        // so the next start press goes back to the scan prompt.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fenvavo.run.on_treadmill_stop_run_message")) {
                bleConnectText.setText(getString(R.string.s_device_break, deviceName));
                treadmillImage.setBackground(getResources().getDrawable(R.drawable.ble_unconnect));
                tipText.setText(getString(R.string.tip_bluetooth_device_break_remind));
                if (bluetoothClient != null) {
                    bluetoothClient.triggerDisconnect();
                    bluetoothClient = null;
                    AppContext.getInstance().setBaseBluetoothClient(null);
                }
            } else if (intent.getAction().equals("com.fenvavo.run.on_treadmill_run_quit_unexpected_message")) {
                bleConnectText.setText(getString(R.string.s_device_break, deviceName));
                treadmillImage.setBackground(getResources().getDrawable(R.drawable.ble_unconnect));
                tipText.setText(getString(R.string.tip_running_quit_unexpected_remind));
                if (bluetoothClient != null) {
                    bluetoothClient.triggerDisconnect();
                    bluetoothClient = null;
                    AppContext.getInstance().setBaseBluetoothClient(null);
                }
            } else if (intent.getAction().equals("com.fenvavo.run.on_user_dis_connect")) {
                bleConnectText.setText(getString(R.string.tip_bluetooth_device_none));
                treadmillImage.setBackground(getResources().getDrawable(R.drawable.ble_unconnect));
                tipText.setText(getString(R.string.tip_bluetooth_device_remind));

                if (bluetoothClient != null) {
                    bluetoothClient.triggerDisconnect();
                    bluetoothClient = null;
                    AppContext.getInstance().setBaseBluetoothClient(null);
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so the heart-rate and sensor subscribers can receive events;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.treadmill));
        // bindViews must run first, because resetModeSelection, the receiver and the event
        // handlers all write into the views it looks up.
        bindViews();
        resetModeSelection();
        registerStopReceiver();
        // Shows at most one of the two keep-alive dialogs, depending on the stored flags.
        showKeepAliveDialog();
        runRecordChecker = new RunRecordManager(this);
        runRecordChecker.doRecordCheckResumeAction();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 配置菜单
        getMenuInflater().inflate(R.menu.device, menu);
        // The connect item opens the same scan screen as the start button, with request code
        // 0x1001, so the result lands in onActivityResult.
        menu.findItem(R.id.device_connect).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 跳转到扫描页面
                startActivityForResult(RxBleScanActivity.createIntent(), 0x1001);
                return true;
            }
        });

        // The heart item opens the discovery screen without requesting a result, so nothing from
        // it is read in onActivityResult.
        menu.findItem(R.id.device_heartbeat).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(HeartDiscoverActivity.createIntent());

                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消跑步界面的注册
        EventBus.getDefault().unregister(this);
        // Unregisters the receiver from onCreate. Disconnecting here also clears the shared
        // AppContext client, so the shared copy does not outlive this screen.
        unregisterReceiver(stopReceiver);
        if (bluetoothClient != null) {
            bluetoothClient.triggerDisconnect();
            bluetoothClient = null;
            AppContext.getInstance().setBaseBluetoothClient(null);
        }
    }
}
