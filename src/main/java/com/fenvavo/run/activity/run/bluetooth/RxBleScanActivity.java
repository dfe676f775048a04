/*
 * Scans for nearby Bluetooth treadmills for 10 seconds, lists them, connects to the one the user
 * picks and closes with RESULT_OK once the treadmill's info arrives. onCreate reuses any link held
 * in AppContext and starts the GPS and permission checks when Bluetooth is on; onResume asks to
 * turn Bluetooth on (request 4113), and onActivityResult routes that answer back into the same
 * checks, which end in startScan. A list button goes through selectDevice to connectDevice, which
 * builds parser, protocol and client and wires listeners, then connectBluetooth opens the link.
 * connectClient is shared with AppContext, and scanSubscription being non-null is what marks a
 * scan as running.
 */
package com.fenvavo.run.activity.run.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.activity.run.MicroShopActivity;
import com.fenvavo.run.bluetooth.BaseParser;
import com.fenvavo.run.bluetooth.BaseProtocol;
import com.fenvavo.run.bluetooth.KsProtocol;
import com.fenvavo.run.bluetooth.MYDOBluetoothClient;
import com.fenvavo.run.bluetooth.MYDOProtocol;
import com.fenvavo.run.bluetooth.KsBluetoothClient;
import com.fenvavo.run.bluetooth.ZhongYangParser;
import com.fenvavo.run.bluetooth.ZhongYangProtocol;
import com.fenvavo.run.entity.KsDevice;
import com.fenvavo.run.entity.TreadmillScanResult;
import com.polidea.rxandroidble.RxBleScanResult;
import com.umeng.analytics.MobclickAgent;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.util.RomUtils;
import io.chgocn.plug.activity.BaseActivity;

import com.fenvavo.run.utils.PermissionUtils;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.Subscriber;

public class RxBleScanActivity extends BaseActivity {

    private RecyclerView deviceList;
    private MenuItem scanMenuItem;
    private ProgressBar loadingBar;
    private TreadmillScanAdapter scanAdapter;
    /**
     * Non-null exactly while a scan runs: startScan sets it, and onScanStopped clears it on every
     * unsubscribe; isScanning and updateScanMenu read only this.
     */
    private Subscription scanSubscription;
    /**
     * The current link, taken from AppContext in onCreate and written back there on connect
     * success, failure and disconnect, so other screens see the same client.
     */
    private BaseBluetoothClient connectClient;
    /**
     * Kept so onDestroy can tell whether the client's fetch listener is still the one this screen
     * registered.
     */
    private BaseBluetoothClient.DeviceListener deviceInfoListener;
    /**
     * Parser chosen in connectDevice from the device's protocol number; it is handed to the
     * connection client together with protocol.
     */
    private BaseParser bluetoothClient;
    private BaseProtocol protocol;
    private Handler handler = new Handler();

    /**
     * With no connected link the device is connected at once; otherwise a dialog asks first.
     * Agreeing on the same device only disconnects and rescans, while agreeing on another device
     * disconnects, rescans and then connects the new one.
     */
    private void selectDevice(TreadmillScanResult scanResult) {
        if (connectClient == null || !connectClient.isConnected()) {
            connectDevice(scanResult);
            connectBluetooth();
            scanAdapter.notifyDataSetChanged();
        } else {
            // Compared by reference, so the device counts as the same only when the scan result
            // and the link hold the same device object.
            final boolean isSame = connectClient.getRxBleScanResult().getBleDevice() == scanResult.getBleDevice();
            new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .title(getString(R.string.tip))
                    .content(connectClient.getRxBleScanResult().getBleDevice() == scanResult.getBleDevice() ? getString(R.string.tip_disconnect_ble_discover)
                            : getString(R.string.tip_connect_other_ble_discover, connectClient.getRxBleScanResult().getBleDevice().getName(), scanResult.getBleDevice().getName()))
                    .positiveText(R.string.agree)
                    .negativeText(R.string.disagree)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            disconnectCurrent();
                            startScan();
                            if (!isSame) {
                                connectDevice(scanResult);
                                connectBluetooth();
                            }
                        }
                    }).show();
        }
    }

    /**
     * 连接设备获得设备信息
     */
    private void connectDevice(TreadmillScanResult scanResult) {
        // Builds a KsDevice from the scanned treadmill's name and MAC, then picks parser and
        // protocol by its protocol number: 0 for the ZhongYang pair, 1 for MYDO, 2 for Ks.
        KsDevice mDevice = new KsDevice();
        mDevice.setName(scanResult.getTreadmill().getName());
        mDevice.setMac(scanResult.getTreadmill().getMac());
        if (mDevice.getProtocol() == 0) {
            bluetoothClient = new ZhongYangParser(getApplicationContext());
        } else if (mDevice.getProtocol() == 1) {
            bluetoothClient = new MYDOBluetoothClient(getApplicationContext());
        } else if (mDevice.getProtocol() == 2) {
            bluetoothClient = new KsBluetoothClient(getApplicationContext());
        }
        bluetoothClient.setKsDevice(mDevice);
        Logger.e("RxBleScanActivity", "协议：" + mDevice.getProtocol());
        // The protocol is chosen from the device stored in the parser, so parser and protocol
        // follow the same number.
        if (bluetoothClient.getKsDevice().getProtocol() == 0) {
            protocol = new ZhongYangProtocol();
        } else if (bluetoothClient.getKsDevice().getProtocol() == 1) {
            protocol = new MYDOProtocol();
        } else if (bluetoothClient.getKsDevice().getProtocol() == 2) {
            protocol = new KsProtocol();
        }
        // A case-sensitive name check: any name containing "V" or "iphone" gets the alternative
        // (SPP) client; every other name gets the default (BLE) client.
        if (scanResult.getTreadmill().getName().contains("V") || scanResult.getTreadmill().getName().contains("iphone"))
            connectClient = new SppBluetoothClient(this, scanResult, bluetoothClient, protocol);
        else
            connectClient = new BleBluetoothClient(this, scanResult, bluetoothClient, protocol);
        // The listener is stored in deviceInfoListener as it is registered, which is what the
        // identity check in onDestroy compares against.
        connectClient.setOnFetchDeviceListener(deviceInfoListener = new BaseBluetoothClient.DeviceListener() {
            @Override
            public void onFetchStateListener(KsDevice device) {
                Logger.e("RxBleScanActivity", device.toString());
            }

            @Override
            public void onDeviceStopListener(KsDevice device) {

            }

            @Override
            public void onDeviceStartListener() {

            }

            @Override
            public void onDeviceInfoListener(final KsDevice device) {
                // Info arriving is the end of this screen: progress is hidden, result -1
                // (RESULT_OK) is set with an intent that carries no extras, and AppManager's
                // finishActivity is called; the client itself is already in AppContext from
                // onConnectSuccess.
                hiddenProgress();
                Intent intent = new Intent();
                setResult(-1, intent);
                AppManager.getAppManager().finishActivity();
                Logger.e("RxBleScanActivity", "获取跑步机信息成功" + device.toString());
                AppContext.showToast("获取跑步机信息成功");
            }

            @Override
            public void onConnectedStateListener() {
            }
        });

        // Call order: onConnectStart shows progress; success pins the result to the top of the
        // list, publishes the client to AppContext and requests device info, whose reply comes
        // through onDeviceInfoListener; failure hides progress, clears both and toasts the error
        // message.
        connectClient.setOnDeviceConnectionListener(new ConnectionListener() {
            @Override
            public void onConnectSuccess() {
                scanAdapter.setTopTreadmillScanResult(connectClient.getRxBleScanResult());
                AppContext.getInstance().setBaseBluetoothClient(connectClient);
                scanAdapter.notifyDataSetChanged();
                // 获取跑步机信息
                connectClient.sendInfoModelMessage();
            }

            @Override
            public void onConnectFailed(Throwable throwable) {
                hiddenProgress();
                scanAdapter.setTopTreadmillScanResult(null);
                AppContext.getInstance().setBaseBluetoothClient(null);
                scanAdapter.notifyDataSetChanged();
                AppContext.showToast(throwable.getMessage());

            }

            @Override
            public void onConnectStart() {
                showProgress("尝试连接中...");
            }
        });
    }

    public static Intent createIntent() {
        // Builds the launch intent from the route name, so callers need no reference to this
        // class.
        return new RouteBuilder("run.ble.SCAN").toIntent();
    }

    // 是否需要检查GPS
    private boolean gpsCheckRequired = false;

    /**
     * True only on Android 6.0 (API 23) or later and when the maker is not xiaomi, vivo, or huawei
     * running EMUI; a huawei phone on API 26 without EMUI gives true, and any phone on API 22
     * gives false.
     */
    private boolean isLocationRequired() {
        return !(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")
                || (Build.MANUFACTURER.equalsIgnoreCase("huawei") && RomUtils.isEmui())
                || Build.MANUFACTURER.equalsIgnoreCase("vivo"))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private LocationManager locationManager;
    private MaterialDialog gpsDialog;

    /**
     * GPS being off matters only when gpsCheckRequired is set; then a non-cancelable dialog either
     * opens location settings (request 4101) or finishes the screen. Otherwise the location
     * permission is checked and the scan starts, or the permission request is made and
     * onRequestPermissionsResult continues.
     */
    private void checkGpsAndPermission() {
        // Kept in a field because onActivityResult reads it again for request 4101.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsCheckRequired) {
            // 未开启GPS，且不在已禁用取名单内
            gpsDialog = new MaterialDialog.Builder(this)
                    .title("GPS")
                    .content(getString(R.string.tip_gps_unopen))
                    .cancelable(false)
                    .positiveText(R.string.open)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 4101);
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            AppContext.showToast("您的手机必须开启Gps才能搜到跑步机");
                            AppManager.getAppManager().finishActivity();
                        }
                    }).show();
        } else {
            if (PermissionUtils.hasLocationPermission(this)) {
                startScan();
            } else {
                PermissionUtils.requestLocationPermissions(this);
            }
        }
    }

    private boolean isScanning() {
        return scanSubscription != null;
    }

    private void startScan() {
        // Unsubscribing the old scan fires its doOnUnsubscribe, which clears scanSubscription
        // before the new subscription is stored on the next line.
        if (isScanning()) scanSubscription.unsubscribe();
        final Subscription subscription = scanSubscription = AppContext.getRxBleClient(this)
                .scanBleDevices()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        onScanStopped();
                    }
                })
                .subscribe(new Subscriber<RxBleScanResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("RxBleScanActivity", "扫描失败：" + e.getMessage());
                        AppContext.showToast("扫描失败：" + e.getMessage());
                    }

                    @Override
                    public void onNext(RxBleScanResult scanResult) {
                        // Each scan callback is wrapped as a TreadmillScanResult with its device,
                        // RSSI and scan record; the adapter receives every callback.
                        scanAdapter.addScanResult(new TreadmillScanResult(scanResult.getBleDevice(), scanResult.getRssi(), scanResult.getScanRecord()));
                    }
                });
        // 10 秒后停止扫描
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
            }
        }, 10000);
        // Scanning is now under way, so this hides the scan item and shows the loading bar.
        updateScanMenu();
    }

    private void initDeviceList() {
        deviceList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        deviceList.setLayoutManager(manager);
        scanAdapter = new TreadmillScanAdapter(this, R.layout.item_ble_device);
        // A client reused from AppContext is pinned at the top of the list from the start.
        if (connectClient != null) {
            scanAdapter.setTopTreadmillScanResult(connectClient.getRxBleScanResult());
        }
        deviceList.setAdapter(scanAdapter);
        scanAdapter.setOnAdapterItemButtonClickListener(new TreadmillScanAdapter.OnAdapterButtonClickListener() {
            @Override
            public void onAdapterButtonClick(View view, TreadmillScanResult bleScanResult) {
                selectDevice(bleScanResult);
            }
        });
    }

    /**
     * Reached through doOnUnsubscribe whenever a scan is unsubscribed, whether by startScan, the
     * 10-second timer or onDestroy.
     */
    private void onScanStopped() {
        scanSubscription = null;
        updateScanMenu();
    }

    private void updateScanMenu() {
        // The menu item exists only after onCreateOptionsMenu, so calls before that change
        // nothing; the menu's own state is set when it is created.
        if (scanMenuItem != null) {
            scanMenuItem.setVisible(!isScanning());
            loadingBar.setVisibility(isScanning() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 断开连接
     */
    private void disconnectCurrent() {
        // Without a link only the broadcast and the list refresh happen.
        if (connectClient != null) {
            connectClient.triggerDisconnect();
            connectClient = null;
            AppContext.getInstance().setBaseBluetoothClient(null);
            scanAdapter.setTopTreadmillScanResult(null);
        }
        sendBroadcast(new Intent("com.fenvavo.run.on_user_dis_connect"));
        scanAdapter.notifyDataSetChanged();
    }

    /**
     * 尝试连接蓝牙设备
     */
    private void connectBluetooth() {
        connectClient.establishConnection();
    }

    /**
     * 连接跑步机 返回界面的实现处理
     *
     * @param requestCode 请求
     * @param resultCode  返回
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4113 is the Bluetooth enable request from onResume: cancelling ends the screen, anything
        // else continues into the GPS and permission checks.
        if (requestCode == 4113) {
            if (resultCode == RESULT_CANCELED) {
                AppManager.getAppManager().finishActivity();
            } else {
                checkGpsAndPermission();
            }
        } else if (requestCode == 4101) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsDialog.show();
            } else {
                gpsDialog.dismiss();
                if (PermissionUtils.hasLocationPermission(this)) {
                    startScan();
                } else {
                    PermissionUtils.requestLocationPermissions(this);
                }
            }
        }
        // The base class is called after the local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重写基类实现
     *
     * @return XML资源文件的ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_rxbase_scan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("查找设备");
        deviceList = findViewById(R.id.recyclerView);
        loadingBar = findViewById(R.id.loading);
        findViewById(R.id.no_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(RxBleScanActivity.this, "ShopClick");
                startActivity(MicroShopActivity.createIntent());
            }
        });
        // Must be set before checkGpsAndPermission runs below, which reads it.
        gpsCheckRequired = isLocationRequired();
        // Reusing the shared link lets initDeviceList pin the connected treadmill and lets
        // selectDevice offer a disconnect.
        connectClient = AppContext.getInstance().getBaseBluetoothClient();
        initDeviceList();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off no scan starts here; onResume requests it, and the 4113 result then
        // starts the checks.
        if (mBluetoothAdapter.isEnabled()) {
            checkGpsAndPermission();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scanning, menu);
        // Storing the item is what lets updateScanMenu toggle it later.
        scanMenuItem = menu.findItem(R.id.scan);
        scanMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Earlier results are cleared first so the list shows only what the new scan
                // finds.
                scanAdapter.clearScanResults();
                startScan();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the listeners are detached, the fetch listener only while it is still this screen's
        // (the treadmill screen sets its own on the result); the link itself stays open in
        // AppContext for other screens.
        if (scanSubscription != null) scanSubscription.unsubscribe();
        if (connectClient != null) {
            connectClient.setOnDeviceConnectionListener(null);
            if (connectClient.fetchListener == deviceInfoListener) connectClient.setOnFetchDeviceListener(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one answered here; without coarse location granted no scan starts
        // and only a toast is shown.
        if (requestCode == 1) {
            if (PermissionUtils.hasSelfPermissions(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                startScan();
            } else {
                AppContext.showToast(R.string.permission_location_ble_never_askagain);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // onResume runs on every return to the screen, so the enable request repeats for as long
        // as Bluetooth stays off.
        if (!mBluetoothAdapter.isEnabled()) {
            //打开手机蓝牙功能
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, 4113);
        }
    }
}
