/*
 * Lets the user pick a run mode (normal, target or heart-rate) on a map screen that tracks the
 * current position, then launches the running screen with that choice. onCreate registers for
 * EventBus events, binds the views, starts GpsNewEngine with gpsCallback, checks that the GPS
 * provider is on, shows the keep-alive dialog and resets to normal mode. The mode lives in the
 * static runMode plus targetMode, controlSpeed and the "target_mode" app setting; onClick and
 * onActivityResult change them. The start button runs a permission check, then
 * confirmPoorGpsThenStart, then startOutRunning. Heart-sensor events create or reuse one
 * HeartRateMonitor held in AppContext, and heart-rate mode needs that monitor before a run can
 * start.
 */
package com.fenvavo.run.activity.run;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.setting.SettingKeepAliveActivity;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.engine.GpsNewEngine;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.HeartRateControlSpeed;
import com.fenvavo.run.entity.TargetMode;
import com.fenvavo.run.heart.HeartDiscoverActivity;
import com.fenvavo.run.heart.HeartRateMonitor;
import com.fenvavo.run.map.MapBaseActivity;
import com.fenvavo.run.utils.RunRecordManager;

import inmethod.android.bt.BTInfo;

import io.chgocn.plug.util.AppManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OutDoorRunActivity extends MapBaseActivity implements View.OnClickListener{
    /**
     * Static, so the last chosen mode is shared by all instances of this screen and kept for the
     * life of the process; it holds 0, 1 or 2, matching the constants below.
     */
    public static int runMode = 0;
    /**
     * Set only when the target chooser returns a result, and set back to null by normal and
     * heart-rate mode; it is passed to OutRunning.createIntent even when null.
     */
    public TargetMode targetMode;

    // Run modes
    private final int RUN_MODE_NORMAL = 0;
    private final int RUN_MODE_TARGET = 1;
    private final int RUN_MODE_HEART_RATE = 2;

    private TextView gpsLocation, tipGpsLocation, bleHeartRate;
    private ImageView modeNormalIcon, modeTargetIcon, modeHeartIcon;
    private TextView modeNormalText, modeTargetText, modeHeartText;
    private Button startRunButton;
    /**
     * Filled only from the heart-rate chooser's "control_speed" extra, so it may be null; it is
     * still stored and forwarded when a run starts.
     */
    private HeartRateControlSpeed controlSpeed;

    private LocationManager locationManager;
    private MaterialDialog gpsDialog;
    private HeartRateMonitor heartRateDevice;

    /**
     * Created lazily on the first showConfirmDialog call and reused after that.
     */
    private MaterialDialog.Builder dialogBuilder;
    private RunRecordManager recordResumeHelper;

    public static Intent createIntent() {
        return new RouteBuilder("run.OUTDOORRUN").toIntent();
    }

    /**
     * The builder is built only once, so the title, light theme, non-cancelable flag and positive
     * text all come from the first call. The content and the positive callback are replaced on
     * every call.
     */
    private void showConfirmDialog(String title, String content, boolean showNegative, MaterialDialog.SingleButtonCallback callback) {
        if (null == dialogBuilder) {
            dialogBuilder = new MaterialDialog.Builder(this).title(title).theme(Theme.LIGHT).cancelable(false).positiveText(getString(R.string.agree));
        }
        dialogBuilder.onPositive(callback);
        dialogBuilder.content(content);
        if (showNegative) {
            dialogBuilder.negativeText(getString(R.string.disagree));
        }
        dialogBuilder.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_outdoor_run;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so the @Subscribe handlers below can receive heart events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.outdoor_run));
        // Must run before resetToNormalMode, which writes to the views bound here.
        bindViews();

        // The callback is registered before gpsEngine.onCreate() is called. The gpsEngine field
        // itself is set up when the activity is constructed, so it already exists at this point.
        gpsEngine.init(this);
        gpsEngine.registerGpsCallBack(gpsCallback);
        gpsEngine.onCreate();

        // The GPS dialog and the keep-alive dialog may both be shown. Cancelling the GPS dialog
        // ends this screen.
        checkGpsEnabled();
        showKeepAliveDialog();
        resetToNormalMode();

        // Runs last, after the mode state has been reset to normal.
        recordResumeHelper = new RunRecordManager(this);
        recordResumeHelper.doRecordCheckResumeAction();
    }

    private void showKeepAliveDialog() {
        // "sp_show_alive" defaults to true, so this dialog appears on every visit until the user
        // taps the never-again button. When it is off, the second dialog appears only if
        // "sp_app_killed" is true.
        if (AppContext.get("sp_show_alive", true)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.setting_alive_title)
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
        }else if (AppContext.get("sp_app_killed",false)){
            // This dialog has one button and cannot be cancelled. The button clears
            // "sp_app_killed" so the dialog does not repeat, then opens the keep-alive settings.
            new AlertDialog.Builder(this).setTitle(R.string.setting_alive_title).setMessage("系统检测到您上次跑步被系统杀死过，强烈建议您添加示例跑步到系统防杀死白名单。").setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppContext.set("sp_app_killed",false);
                    startActivity(SettingKeepAliveActivity.createIntent());
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        }
    }

    private void bindViews() {
        gpsLocation = findViewById(R.id.gps_location);
        tipGpsLocation = findViewById(R.id.tip_gps_location);
        bleHeartRate = findViewById(R.id.ble_heart_rate);
        startRunButton = findViewById(R.id.start_run);
        modeNormalIcon = findViewById(R.id.iv_mode_normal);
        modeTargetIcon = findViewById(R.id.iv_mode_target);
        modeHeartIcon = findViewById(R.id.iv_mode_heart);
        modeNormalText = findViewById(R.id.tv_mode_normal);
        modeTargetText = findViewById(R.id.tv_mode_target);
        modeHeartText = findViewById(R.id.tv_mode_heart);

        // All three mode items and the start button use this activity as listener, so every tap
        // goes to onClick below.
        findViewById(R.id.item_mode_normal).setOnClickListener(this);
        findViewById(R.id.item_mode_target).setOnClickListener(this);
        findViewById(R.id.item_mode_heart).setOnClickListener(this);
        findViewById(R.id.start_run).setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // Normal mode is applied at once. Target and heart-rate mode open chooser screens and
        // change the mode only when onActivityResult gets RESULT_OK with data, so backing out of a
        // chooser keeps the current mode.
        switch (v.getId()) {
            case R.id.item_mode_normal:
                resetToNormalMode();
                break;
            case R.id.item_mode_target:
                // Request codes 4098 and 4104 must match the ones checked in onActivityResult.
                startActivityForResult(RunModeChooseActivity.createIntent(), 4098);
                break;
            case R.id.item_mode_heart:
                startActivityForResult(RunModeHeartRateActivity.createIntent().putExtra("getRunningType","1"), 4104);
                break;
            case R.id.start_run:
                if (hasLocationPermission()) {
                    confirmPoorGpsThenStart();
                } else {
                    // The answer arrives in onRequestPermissionsResult, which checks again and
                    // continues to confirmPoorGpsThenStart.
                    requestLocationPermission();
                }
                break;
        }
    }

    private void startOutRunning() {
        if (runMode == RUN_MODE_HEART_RATE) {
            // Blocks the start when AppContext has no monitor or when isDisconnect returns false.
            // The device passed in is the "myDevices" JSON parsed into a BTInfo, or null when that
            // stored string is empty.
            if (AppContext.getInstance().getHeartRate() == null || !AppContext.getInstance().getHeartRate().isDisconnect(AppContext.getNoClearString("myDevices", "").isEmpty() ? null : JSON.parseObject(AppContext.getNoClearString("myDevices", ""), BTInfo.class))) {
                // The positive button opens device discovery. After the return below no run
                // starts, so the user must tap start again once a device is connected.
                showConfirmDialog(getString(R.string.tip), getString(R.string.connect_heartrate_first), true, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        startActivity(HeartDiscoverActivity.createIntent());
                    }
                });
                return;
            }
        }
        // resetToNormalMode does not clear controlSpeed, so a value from an earlier heart-rate
        // choice is still stored and sent in normal or target mode.
        AppContext.set("heart_control_speed", controlSpeed);
        // The mode travels as "mode_select", and FLAG_ACTIVITY_FORWARD_RESULT is set on the
        // running screen's intent.
        startActivity(OutRunning.createIntent(targetMode).putExtra("mode_select",runMode).putExtra("heart_control_speed",controlSpeed).setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
    }

    private void checkGpsEnabled() {
        // Kept as a field because onActivityResult checks the GPS provider again when the settings
        // screen returns.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Built only when the GPS provider is off and cannot be cancelled. Open launches the
            // system location settings with request 0x1005, and cancel dismisses the dialog and
            // calls AppManager's finishActivity().
            gpsDialog = new MaterialDialog.Builder(this).title("GPS").content(getString(R.string.tip_gps_unopen)).cancelable(false).positiveText(R.string.open).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0x1005);
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    AppManager.getAppManager().finishActivity();
                }
            }).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before and apart from resultCode. gpsDialog is non-null here because request
        // 0x1005 is only started from that dialog. While GPS stays off, the dialog keeps coming
        // back until the user turns GPS on or cancels.
        if (requestCode == 0x1005) {
            //打开设置页面返回
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsDialog.show();
            }
        }
        // -1 is Activity.RESULT_OK.
        if (resultCode == -1) {
            if (requestCode == 4098) {
                if (data != null) {
                    runMode = RUN_MODE_TARGET;
                    // The branches test time, then distance, then energy, and the first nonzero
                    // value wins. Example: time 1800 and distance 5 takes the time branch. If all
                    // three are zero, runMode is still TARGET but neither the views nor
                    // "target_mode" change.
                    targetMode = (TargetMode) data.getSerializableExtra("target_mode");
                    if (targetMode.getTargetTime() != 0) {
                        // Integer division by 60, so 1800 is shown as 30 and 90 as 1.
                        modeTargetText.setText(getString(R.string.d_target_time, targetMode.getTargetTime() / 60));
                        modeTargetText.setTextColor(getResources().getColor(R.color.primary_text));
                        modeTargetIcon.setBackground(getResources().getDrawable(R.drawable.mode_target_pressed));
                        modeNormalText.setTextColor(getResources().getColor(R.color.black));
                        modeNormalIcon.setBackground(getResources().getDrawable(R.drawable.mode_default_normal));
                        modeHeartText.setTextColor(getResources().getColor(R.color.black));
                        modeHeartIcon.setBackground(getResources().getDrawable(R.drawable.mode_heartrate_normal));
                        // Codes written to "target_mode" in this file: 101 normal, 102 time
                        // target, 103 energy target, 104 distance target, 105 heart-rate, and 106
                        // heart-rate with a control speed.
                        AppContext.set("target_mode", 102);
                        startRunButton.setEnabled(true);
                    } else if (targetMode.getTargetDistance() != 0) {
                        modeTargetText.setText(getString(R.string.d_target_distance, targetMode.getTargetDistance()));
                        modeTargetText.setTextColor(getResources().getColor(R.color.primary_text));
                        modeTargetIcon.setBackground(getResources().getDrawable(R.drawable.mode_target_pressed));
                        modeNormalText.setTextColor(getResources().getColor(R.color.black));
                        modeNormalIcon.setBackground(getResources().getDrawable(R.drawable.mode_default_normal));
                        modeHeartText.setTextColor(getResources().getColor(R.color.black));
                        modeHeartIcon.setBackground(getResources().getDrawable(R.drawable.mode_heartrate_normal));
                        AppContext.set("target_mode", 104);
                        startRunButton.setEnabled(true);
                    } else if (targetMode.getTargetEnergy() != 0) {
                        modeTargetText.setText(getString(R.string.d_target_energy, targetMode.getTargetEnergy()));
                        modeTargetText.setTextColor(getResources().getColor(R.color.primary_text));
                        modeTargetIcon.setBackground(getResources().getDrawable(R.drawable.mode_target_pressed));
                        modeNormalText.setTextColor(getResources().getColor(R.color.black));
                        modeNormalIcon.setBackground(getResources().getDrawable(R.drawable.mode_default_normal));
                        modeHeartText.setTextColor(getResources().getColor(R.color.black));
                        modeHeartIcon.setBackground(getResources().getDrawable(R.drawable.mode_heartrate_normal));
                        AppContext.set("target_mode", 103);
                        startRunButton.setEnabled(true);
                    }
                }
            } else if (requestCode == 4104) {
                if (data != null) {
                    // Switching to heart-rate mode clears any target and resets the target label
                    // to its default text before the heart icon is highlighted.
                    runMode = RUN_MODE_HEART_RATE;
                    modeTargetText.setTextColor(getResources().getColor(R.color.black));
                    modeTargetText.setText(getResources().getText(R.string.mode_target));
                    modeTargetIcon.setBackground(getResources().getDrawable(R.drawable.mode_target_normal));
                    if (targetMode != null) {
                        targetMode = null;
                    }
                    modeNormalText.setTextColor(getResources().getColor(R.color.black));
                    modeNormalIcon.setBackground(getResources().getDrawable(R.drawable.mode_default_normal));
                    modeHeartText.setTextColor(getResources().getColor(R.color.primary_text));
                    modeHeartIcon.setBackground(getResources().getDrawable(R.drawable.mode_heartrate_pressed));
                    AppContext.set("target_mode", 105);
                    // When the extra is missing this sets controlSpeed to null, replacing any
                    // earlier value, and "target_mode" stays 105. Otherwise it becomes 106 and
                    // AppContext gets the speed too.
                    controlSpeed = (HeartRateControlSpeed) data.getSerializableExtra("control_speed");
                    if (controlSpeed != null) {
                        AppContext.set("target_mode", 106);
                        AppContext.getInstance().setHeartRateControlSpeed(controlSpeed);
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void heartRateEvent(Event.HeartRateEvent event) {
        if (null == event) {
            return;
        }
        if (bleHeartRate != null) {
            if (AppContext.getInstance().getHeartRate() == null) {
                bleHeartRate.setText("");
            } else {
                bleHeartRate.setText(getString(R.string.heart_rate, event.sHR));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void heartSensorEvent(Event.HeartSensorEvent event) {
        if (null == event) {
            return;
        }
        if (event.code == 4) {
            if (AppContext.getInstance().getHeartRate() == null) {
                // Built with the application context and stored in AppContext, where
                // startOutRunning and heartRateEvent look it up.
                AppContext.getInstance().setHeartRate(new HeartRateMonitor(AppContext.getAppContext()));
                heartRateDevice = AppContext.getInstance().getHeartRate();
                heartRateDevice.setDeviceName(event.aBTInfo.getDeviceName());
                heartRateDevice.setDeviceAddress(event.aBTInfo.getDeviceAddress());
                heartRateDevice.onStart(event.aBTInfo);
            } else {
                heartRateDevice = AppContext.getInstance().getHeartRate();
                // Restarts the monitor only if it has no stored address or a different one, so a
                // repeated event for the same device address does nothing.
                if (heartRateDevice.getDeviceAddress() == null || heartRateDevice.getDeviceAddress().isEmpty() || !heartRateDevice.getDeviceAddress().equals(event.aBTInfo.getDeviceAddress())) {
                    heartRateDevice.setDeviceName(event.aBTInfo.getDeviceName());
                    heartRateDevice.setDeviceAddress(event.aBTInfo.getDeviceAddress());
                    heartRateDevice.onStart(event.aBTInfo);
                }
            }
        } else if (event.code == 3) {
            if (AppContext.getInstance().getHeartRate() == null) {
                AppContext.getInstance().setHeartRate(new HeartRateMonitor(AppContext.getAppContext()));
                heartRateDevice = AppContext.getInstance().getHeartRate();
            }
            // Creates the shared monitor first if needed, so onScan always has an instance to
            // call.
            AppContext.getInstance().getHeartRate().onScan();
        } else if (event.code == 2) {
            // Drops only this screen's reference and clears the label. The monitor stays in
            // AppContext, so heartRateEvent can fill the label again.
            heartRateDevice = null;
            bleHeartRate.setText("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The heart device menu item opens the same discovery screen used by the connect-first
        // dialog.
        getMenuInflater().inflate(R.menu.device_heart, menu);
        menu.findItem(R.id.device_heartbeat).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(HeartDiscoverActivity.createIntent());
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Starts true, so until the first GPS fix arrives a start request goes through the poor-GPS
     * confirmation dialog.
     */
    private boolean usingNetLocation = true;
    private boolean richGpsActive = false;

    /**
     * Both fix types centre the camera at zoom 16, move the marker and update the two labels. A
     * GPS fix clears usingNetLocation and a network fix sets it again, so the source that reported
     * last decides whether starting needs confirmation.
     */
    private GpsNewEngine.GpsLocationCallback gpsCallback = new GpsNewEngine.GpsLocationCallback() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            richGpsActive = true;
            usingNetLocation = false;
            LatLng mapLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLatLng, 16));
            locationMarker.setPosition(mapLatLng);
            gpsLocation.setText(getString(R.string.located_by_rich_gps));
            tipGpsLocation.setText(getString(R.string.tip_rich_gps_remind));
        }

        @Override
        public void onNetLocationChanged(AMapLocation location) {
            // Saves the city and district joined by a hyphen under "pos", for example
            // "City-District".
            AppContext.setNoClearString("pos", location.getCity() + "-" + location.getDistrict());
            usingNetLocation = true;
            richGpsActive = false;
            LatLng mapLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLatLng, 16));
            locationMarker.setPosition(mapLatLng);
            gpsLocation.setText(getString(R.string.locating_by_poor_gps));
            tipGpsLocation.setText(getString(R.string.tip_poor_gps_remind));
        }

        @Override
        public void onLocationError() {

        }
    };
    /**
     * Declared after gpsCallback, but both field initializers run when the activity is
     * constructed, so both exist before onCreate uses them.
     */
    private GpsNewEngine gpsEngine = new GpsNewEngine();

    /**
     * Asks only for the permissions still missing, with request code 1. If both are already
     * granted, nothing is requested and no result callback follows.
     */
    @TargetApi(23)
    private void requestLocationPermission() {
        ArrayList<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }

    /**
     * Both fine and coarse location must be granted; one alone returns false.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches requestLocationPermission. The method checks the permission state again
        // instead of reading grantResults. On success the run continues, and on failure a toast is
        // shown.
        switch (requestCode) {
            case 1:
                if (hasLocationPermission()) {
                    confirmPoorGpsThenStart();
                } else {
                    AppContext.showToast("获取定位权限失败，请到系统设置中予以授权");
                }
                break;
        }
    }

    /**
     * With a GPS fix the run starts at once. Otherwise confirming the dialog starts it, and
     * cancelling does nothing.
     */
    private void confirmPoorGpsThenStart() {
        if (!usingNetLocation) {
            startOutRunning();
        } else {
            new MaterialDialog.Builder(this).title(getString(R.string.tip)).content(getString(R.string.tip_poor_gps_dialog)).positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    startOutRunning();
                }
            }).show();
        }
    }

    /**
     * Sets "target_mode" to 101, clears targetMode and puts the target label back to its default
     * text. controlSpeed is left as it is.
     */
    private void resetToNormalMode() {
        runMode = RUN_MODE_NORMAL;
        if (targetMode != null) {
            targetMode = null;
        }
        AppContext.set("target_mode", 101);
        modeNormalText.setTextColor(getResources().getColor(R.color.primary_text));
        modeNormalIcon.setBackground(getResources().getDrawable(R.drawable.mode_default_pressed));
        modeTargetText.setTextColor(getResources().getColor(R.color.black));
        modeTargetText.setText(getResources().getText(R.string.mode_target));
        modeTargetIcon.setBackground(getResources().getDrawable(R.drawable.mode_target_normal));
        modeHeartText.setTextColor(getResources().getColor(R.color.black));
        modeHeartIcon.setBackground(getResources().getDrawable(R.drawable.mode_heartrate_normal));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls gpsEngine.onCreate again, paired with onPause below. On first launch it runs
        // twice, once from onCreate and once here.
        gpsEngine.onCreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gpsEngine.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus first, then removes both engine callbacks before destroying
        // the engine and calling super.
        EventBus.getDefault().unregister(this);
        if (gpsEngine != null) {
            gpsEngine.unRegisterCallBack();
            gpsEngine.unRegisterGpsCallBack();
            gpsEngine.onDestroy();
        }
        super.onDestroy();
    }

}
