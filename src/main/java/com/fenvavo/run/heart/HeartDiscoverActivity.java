/*
 * Lists heart-rate Bluetooth sensors in two sections, a saved device restored from stored JSON and
 * devices found by scanning, and lets the user connect to or disconnect from one of them. The
 * activity never drives the radio itself: it posts Event.HeartSensorEvent codes over EventBus (3
 * to start a scan, 4 to connect a row, 2 after a disconnect) and reacts to scan, connect-success
 * and heart-rate events delivered on the main thread. Connection state is shared through the
 * HeartRateMonitor held by AppContext, whose device name and address decide which rows are drawn
 * as connected. Startup needs Bluetooth enabled, then on some devices GPS and location permission,
 * before startScanHeartSensor runs; onActivityResult and onRequestPermissionsResult pick that
 * chain up again after each system screen.
 */
package com.fenvavo.run.heart;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.ListAdapter;
import com.fenvavo.run.adapter.SectionAdapter;
import com.fenvavo.run.adapter.SimpleViewHolder;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.utils.PermissionUtils;

import inmethod.android.bt.BTInfo;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.RomUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeartDiscoverActivity extends BaseActivity {
    private ListView listView = null;
    /**
     * Filled by heartSensorScanEvent and emptied by the scan menu item; entries are kept unique by
     * device address.
     */
    private ArrayList<BTInfo> scanDevices = new ArrayList<>();
    /**
     * Holds at most one entry: onCreate adds the stored device once, and
     * heartSensorConnectSuccessEvent clears the list before adding the new one.
     */
    private ArrayList<BTInfo> myDevices = new ArrayList<>();
    private ListAdapter<BTInfo> scanAdapter;
    private ListAdapter<BTInfo> myDeviceAdapter;
    /**
     * Merges the per-section adapters into the single list view; each section's header comes from
     * getSectionView below.
     */
    private SectionAdapter sectionAdapter = new SectionAdapter() {
        @Override
        protected View getSectionView(String section, int sectionIndex, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // Header views are recycled through the holder kept in the view tag, so inflation
            // happens only for a fresh header.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_device_head, null);
                viewHolder.titleView = convertView.findViewById(R.id.item_device_head);
                viewHolder.progressBar = convertView.findViewById(R.id.loading);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            // The title must match the exact string passed to addSection; only the saved-device
            // header hides its spinner, so the scan header keeps showing progress.
            if (section.equals("常用的设备")) {
                viewHolder.progressBar.setVisibility(View.GONE);
            } else
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(section);
            return convertView;
        }

        class ItemViewHolder {
            TextView titleView;
            ProgressBar progressBar;
        }
    };
    /**
     * Null when nothing was stored and no connection has succeeded yet on this screen.
     */
    private BTInfo myDevice;

    private TextView heartNumText;
    private LocationManager locationManager;
    private MaterialDialog gpsDialog;

    /**
     * Styles one row's button from the row type and connection flags: scan rows go red for
     * disconnect or green for connect, while a saved device not seen in the current scan starts
     * gray and unclickable. A type other than "myDevice" or "scan" leaves the button unstyled,
     * though the click listener below is still attached.
     */
    private void bindDeviceItem(final SimpleViewHolder holder, final BTInfo info, final String type) {
        final Button connectBtn = holder.getView(R.id.connect);

        if (type.equals("myDevice")) {
            if (info.isHasDiscover()) {
                connectBtn.setClickable(true);
                if (info.isConnected()) {
                    connectBtn.setText(getString(R.string.disconnect));
                    connectBtn.setBackgroundResource(R.drawable.bg_rounded_red_small);
                } else {
                    connectBtn.setText(getString(R.string.connect));
                    connectBtn.setBackgroundResource(R.drawable.bg_rounded_green_small);
                }
            } else {
                connectBtn.setText("未发现");
                connectBtn.setBackgroundResource(R.drawable.bg_rounded_gray_search);
                connectBtn.setClickable(false);
                // An undiscovered saved device is turned back into a red disconnect button when it
                // is still linked, so the user can drop a connection even if the device did not
                // show up in this scan.
                if (info.isConnected()) {//表示已经连接上了
                    connectBtn.setText(getString(R.string.disconnect));
                    connectBtn.setBackgroundResource(R.drawable.bg_rounded_red_small);
                    connectBtn.setClickable(true);
                } else {
                    // Matches the active monitor by device name only, not by address.
                    if (AppContext.getInstance().getHeartRate() != null &&
                            AppContext.getInstance().getHeartRate().getDeviceName().equals(info.getDeviceName())) {
                        connectBtn.setText(getString(R.string.disconnect));
                        connectBtn.setBackgroundResource(R.drawable.bg_rounded_red_small);
                        connectBtn.setClickable(true);
                    }
                }
            }
        } else if (type.equals("scan")) {
            if (info.isConnected()) {
                connectBtn.setText(getString(R.string.disconnect));
                connectBtn.setBackgroundResource(R.drawable.bg_rounded_red_small);
            } else {
                connectBtn.setText(getString(R.string.connect));
                connectBtn.setBackgroundResource(R.drawable.bg_rounded_green_small);
            }
        }

        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scan rows are always marked discovered, so this branch serves the undiscovered
                // saved device; a click does nothing unless the monitor's device name equals this
                // row's.
                if (!info.isHasDiscover()) {
                    if (AppContext.getInstance().getHeartRate() == null
                            || !AppContext.getInstance().getHeartRate().getDeviceName().equals(info.getDeviceName()))
                        return;

                    // Tears down in a fixed order: clear the reading, clear connected flags in
                    // both sections, disconnect the monitor, blank its name and address, then drop
                    // it from AppContext before posting code 2.
                    heartNumText.setText("--");
                    setBleDeviceConnection(scanAdapter, 2);
                    setBleDeviceConnection(myDeviceAdapter, 2);
                    HeartRateMonitor heartRate = AppContext.getInstance().getHeartRate();
                    heartRate.onDisconnect();
                    // Blanking name and address keeps setBleDeviceConnection status 1 or 4 from
                    // matching any row against the old device.
                    heartRate.setDeviceName("");
                    heartRate.setDeviceAddress("");
                    AppContext.getInstance().setHeartRate(null);

                    AppContext.showToast("设备连接断开");
                    Event.HeartSensorEvent evt = new Event.HeartSensorEvent();
                    evt.code = 2;
                    evt.aBTInfo = info;
                    EventBus.getDefault().post(evt);
                    return;
                }

                // A connected row acts as a disconnect button; the toast and code 2 event are
                // posted even when AppContext holds no monitor.
                if (info.isConnected()) { //表示已经连接上了
                    if (AppContext.getInstance().getHeartRate() != null) {
                        heartNumText.setText("--");
                        setBleDeviceConnection(scanAdapter, 2);
                        setBleDeviceConnection(myDeviceAdapter, 2);

                        HeartRateMonitor heartRate = AppContext.getInstance().getHeartRate();

                        heartRate.onDisconnect();
                        heartRate.setDeviceName("");
                        heartRate.setDeviceAddress("");
                        AppContext.getInstance().setHeartRate(null);
                    }
                    AppContext.showToast("设备连接断开");
                    Event.HeartSensorEvent evt = new Event.HeartSensorEvent();
                    evt.code = 2;
                    evt.aBTInfo = info;
                    EventBus.getDefault().post(evt);
                    return;
                }

                // Connect requests go out as code 4 carrying the row's BTInfo; success comes back
                // as HeartSensorConnectSuccessEvent. A live connection on the monitor blocks the
                // request, a stale one is disconnected first, and with no connection object the
                // request is posted directly.
                if (AppContext.getInstance().getHeartRate() == null) {
                    AppContext.showToast("连接设备中...");

                    Event.HeartSensorEvent evt = new Event.HeartSensorEvent();
                    evt.code = 4;
                    evt.aBTInfo = info;
                    EventBus.getDefault().post(evt);
                } else if (AppContext.getInstance().getHeartRate().connection != null &&
                        AppContext.getInstance().getHeartRate().connection.isConnected()) {
                    AppContext.showToast("请先断开其他设备连接");
                } else if (AppContext.getInstance().getHeartRate().connection != null) {
                    AppContext.getInstance().getHeartRate().onDisconnect();

                    AppContext.showToast("连接设备中...");
                    Event.HeartSensorEvent evt = new Event.HeartSensorEvent();
                    evt.code = 4;
                    evt.aBTInfo = info;
                    EventBus.getDefault().post(evt);
                } else {
                    AppContext.showToast("连接设备中...");
                    Event.HeartSensorEvent evt = new Event.HeartSensorEvent();
                    evt.code = 4;
                    evt.aBTInfo = info;
                    EventBus.getDefault().post(evt);
                }
            }
        });

        // Rows with no name get a fixed placeholder label; the address is always shown.
        if (info.getDeviceName() != null) {
            holder.setText(R.id.ble_name, info.getDeviceName())
                    .setText(R.id.ble_address, info.getDeviceAddress());
        } else {
            holder.setText(R.id.ble_name, "未具名蓝牙设备")
                    .setText(R.id.ble_address, info.getDeviceAddress());
        }
    }

    /**
     * Built from the route key rather than the class, so callers need no reference to this
     * activity.
     */
    public static Intent createIntent() {
        return new RouteBuilder("heart.DISCOVERY")
                .toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_seek_heart_sensor;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void heartRateEvent(Event.HeartRateEvent evt) {

        // heartNumText is checked because registration in onCreate happens before initViews
        // assigns it.
        if (evt == null) {
            return;
        }
        if (heartNumText != null) {
            heartNumText.setText(evt.sHR);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void heartSensorConnectSuccessEvent(Event.HeartSensorConnectSuccessEvent evt) {

        // Only a device whose address differs from the saved one, or the first connection,
        // replaces myDevice; reconnecting the same address keeps the existing object.
        if (myDevice == null || !myDevice.getDeviceAddress().equals(evt.aBTInfo.getDeviceAddress())) {

            myDevice = evt.aBTInfo;
            myDevice.setHasDiscover(true);
            myDevice.setConnected(true);
            myDevices.clear();
            myDevices.add(myDevice);

            // When onCreate found no stored device there is neither section nor adapter yet, so
            // both are created here and the section is inserted at index 0 to sit above the scan
            // section.
            if (!sectionAdapter.containsSection("常用的设备")) {
                myDeviceAdapter = new ListAdapter<BTInfo>(this, R.layout.item_ble_heart_rate_list, myDevices) {
                    @Override
                    public void convert(SimpleViewHolder holder, BTInfo item) {
                        bindDeviceItem(holder, item, "myDevice");
                    }
                };
                sectionAdapter.addSection(0, "常用的设备", myDeviceAdapter);
                listView.setAdapter(sectionAdapter);
            }
        }

        // 应该找到匹配项目
        setBleDeviceConnection(myDeviceAdapter, 4);

        // The loop breaks right after the removal; carrying on iterating a list modified inside a
        // for-each would throw ConcurrentModificationException. Example: connecting to a scanned
        // address X moves X into the saved section and deletes it from the found list.
        for (BTInfo db : scanAdapter.getDatas()) {
            if (evt.aBTInfo.getDeviceAddress().equals(db.getDeviceAddress())) {
                //连接上删除列表
                scanAdapter.getDatas().remove(db);
                break;
            }
        }
        sectionAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void heartSensorScanEvent(Event.HeartSensorScanEvent evt) {

        // Each reported device is handled in turn: the saved device is only flagged as discovered,
        // and any other device is appended unless its address is already listed. Example: with an
        // empty list, a batch [A, A, B] adds A, skips the second A, then adds B.
        if (evt != null) {
            for (BTInfo info : evt.scanDeviceList) {
                //每次发现我的设备的时候。
                if (myDevice != null && info.getDeviceAddress().equals(myDevice.getDeviceAddress()) && info.getDeviceName().equals(myDevice.getDeviceName())) {
                    myDevice.setHasDiscover(true);
                    sectionAdapter.notifyDataSetChanged();
                    continue;
                }
                boolean isHas = false;
                for (int i = 0; i < scanDevices.size(); i++) {
                    if (info.getDeviceAddress().equals(scanDevices.get(i).getDeviceAddress())) {
                        isHas = true;
                        break;
                    }
                }
                if (isHas) continue;
                // Rows added here are always discovered, which is what lets bindDeviceItem treat
                // scan rows as clickable.
                info.setHasDiscover(true);
                scanDevices.add(info);
                sectionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4101 is the result of the location settings screen opened from the GPS dialog; a null
        // locationManager is treated as GPS being on.
        if (requestCode == 4101) {
            if (locationManager == null || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (gpsDialog != null) {
                    gpsDialog.dismiss();
                }
                if (PermissionUtils.hasLocationPermission(this)) {
                    startScanHeartSensor();
                } else {
                    PermissionUtils.requestLocationPermissions(this);
                }
            } else {
                if (gpsDialog != null) {
                    // GPS still off, so the same non-cancelable dialog is shown again until the
                    // user enables it or cancels.
                    gpsDialog.show();
                }
            }
        } else if (requestCode == 4113) {
            if (resultCode == Activity.RESULT_CANCELED) {
                AppManager.getAppManager().finishActivity();
            } else {
                checkLocationAndScan();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists; the heart-rate subscriber guards heartNumText for
        // that reason.
        EventBus.getDefault().register(this);

        // An empty stored string means no saved device, so the saved section is left out.
        if (!AppContext.getNoClearString("myDevices", "").isEmpty()) {
            myDevice = JSON.parseObject(AppContext.getNoClearString("myDevices", ""), BTInfo.class);
            myDevices.add(myDevice);

            // When isDisconnect(myDevice) returns true on the current monitor the saved row starts
            // as discovered and connected; otherwise it waits for a scan hit.
            if (AppContext.getInstance().getHeartRate() != null && AppContext.getInstance().getHeartRate().isDisconnect(myDevice)) {
                myDevice.setHasDiscover(true);
                myDevice.setConnected(true);
            } else {
                myDevice.setHasDiscover(false);
                myDevice.setConnected(false);
            }
        }

        initViews();
        initListAdapters();

        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With Bluetooth off no scan starts here; onResume asks for it and the 4113 result
        // continues the flow.
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }

        // Either path ends in startScanHeartSensor, directly or after GPS and permission checks.
        if (shouldRequestLocationPermission()) {
            checkLocationAndScan();
        } else {
            startScanHeartSensor();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        final MenuItem item = menu.add(Menu.NONE, 1, 0, getString(R.string.menu_scan));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Emptying the found list first means results are rebuilt only from events of the
                // new scan.
                scanDevices.clear();
                sectionAdapter.notifyDataSetChanged();

                startScanHeartSensor();
                return true;
            }
        });
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // The scanner is cancelled and stopped only while it is running, then the field on the
        // shared monitor is cleared.
        if (AppContext.getInstance().getHeartRate() != null &&
                AppContext.getInstance().getHeartRate().scanner != null &&
                AppContext.getInstance().getHeartRate().scanner.isRunning()) {
            AppContext.getInstance().getHeartRate().scanner.cancelDiscovery();
            AppContext.getInstance().getHeartRate().scanner.stopService();
            AppContext.getInstance().getHeartRate().scanner = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        // Only request code 1 is handled; without coarse location the screen closes, because no
        // scan can run.
        if (requestCode == 1) {
            if (com.fenvavo.run.utils.PermissionUtils.hasSelfPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                startScanHeartSensor();
            } else {
                AppContext.showToast(R.string.ACCESS_COARSE_LOCATION);
                AppManager.getAppManager().finishActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the enable prompt repeats while Bluetooth stays
        // off.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 4113);
        }
    }

    /**
     * True only on Android 6.0 (M) or later and when the maker is none of three listed
     * manufacturers, one of them excluded only when RomUtils.isEmui reports true. Example: an
     * unlisted maker at API 23 gets true; any maker at API 22 gets false.
     */
    private boolean shouldRequestLocationPermission() {
        return !(Build.MANUFACTURER.equalsIgnoreCase("xiaomi") ||
                (Build.MANUFACTURER.equalsIgnoreCase("huawei") && RomUtils.isEmui()) ||
                Build.MANUFACTURER.equalsIgnoreCase("vivo")) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Stores locationManager for the 4101 result check; with GPS off a non-cancelable dialog
     * either opens location settings or closes the screen.
     */
    private void checkLocationAndScan() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsDialog = new MaterialDialog.Builder(this)
                    .title("GPS")
                    .content(getString(R.string.tip_gps_unopen))
                    .cancelable(false)
                    .positiveText(R.string.open)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(settingIntent, 4101);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            AppManager.getAppManager().finishActivity();
                        }
                    })
                    .show();
        } else {
            // GPS already on, so only the permission decides whether to scan now or wait for
            // onRequestPermissionsResult.
            if (PermissionUtils.hasLocationPermission(HeartDiscoverActivity.this)) {
                startScanHeartSensor();
            } else {
                PermissionUtils.requestLocationPermissions(HeartDiscoverActivity.this);
            }
        }
    }

    private void initViews() {
        setTitle(getString(R.string.device_seek_heart_sensor));
        listView = findViewById(R.id.listview);
        heartNumText = findViewById(R.id.heart_num);
        // Starts from the static HeartRateMonitor.heartRateText, so a reading persists when the
        // screen is reopened.
        heartNumText.setText(HeartRateMonitor.heartRateText);
    }

    /**
     * The saved section is added before the scan section, so it is listed first; it exists only
     * when onCreate restored a device.
     */
    private void initListAdapters() {
        if (myDevices.size() != 0) {
            myDeviceAdapter = new ListAdapter<BTInfo>(this, R.layout.item_ble_heart_rate_list, myDevices) {
                @Override
                public void convert(SimpleViewHolder holder, BTInfo item) {
                    bindDeviceItem(holder, item, "myDevice");
                }
            };
            sectionAdapter.addSection("常用的设备", myDeviceAdapter);
        }
        scanAdapter = new ListAdapter<BTInfo>(this, R.layout.item_ble_heart_rate_list, scanDevices) {
            @Override
            public void convert(SimpleViewHolder holder, BTInfo item) {
                bindDeviceItem(holder, item, "scan");
            }
        };
        sectionAdapter.addSection("找到的设备", scanAdapter);
        listView.setAdapter(sectionAdapter);
    }

    /**
     * Status 1 or 4 marks each row connected exactly when its name and address equal the
     * monitor's; status 2 marks every row disconnected. With no monitor, or any other status, no
     * flag changes, but the list is still refreshed.
     */
    public void setBleDeviceConnection(ListAdapter<BTInfo> deviceDatas, int status) {
        if (AppContext.getInstance().getHeartRate() != null) {
            if (status == 1 || status == 4) {
                // A monitor with an empty name or address leaves all row flags as they are.
                if (!AppContext.getInstance().getHeartRate().getDeviceName().isEmpty() &&
                        !AppContext.getInstance().getHeartRate().getDeviceAddress().isEmpty()) {
                    for (int i = 0; i < deviceDatas.getDatas().size(); i++) {
                        BTInfo info = deviceDatas.getDatas().get(i);
                        if (info.getDeviceName() != null &&
                                info.getDeviceName().equals(AppContext.getInstance().getHeartRate().getDeviceName())) {
                            if (info.getDeviceAddress() != null &&
                                    info.getDeviceAddress().equals(AppContext.getInstance().getHeartRate().getDeviceAddress())) {
                                info.setConnected(true);
                            } else {
                                info.setConnected(false);
                            }
                        } else {
                            info.setConnected(false);
                        }
                    }
                }
            } else if (status == 2) {
                for (BTInfo info : deviceDatas.getDatas()) {//如果之前已经连接上了的，但现在断开了，就先把状态变为false;
                    info.setConnected(false);
                }
            }
        }
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * The enable request does not stop the method: saved-device flags are refreshed and the code 3
     * scan event is posted even while Bluetooth is still off.
     */
    public void startScanHeartSensor() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 4113);
        }

        // Mirrors the check in onCreate so that a link that dropped since then turns the saved row
        // gray again.
        if (AppContext.getInstance().getHeartRate() != null && AppContext.getInstance().getHeartRate().isDisconnect(myDevice)) {
            myDevice.setHasDiscover(true);
            myDevice.setConnected(true);
        } else if (myDevice != null) {
            myDevice.setHasDiscover(false);
            myDevice.setConnected(false);
        }
        sectionAdapter.notifyDataSetChanged();

        Event.HeartSensorEvent evt = new Event.HeartSensorEvent();
        evt.code = 3;
        EventBus.getDefault().post(evt);
    }
}
