/*
 * Lists nearby Bluetooth devices, connects to a tapped one over a serial link, polls it for basic
 * info and returns the device name to the caller. Scan results arrive through RxBluetoothClient
 * streams into foundDevices and devices, and the list adapter draws devices. A tap on a row
 * disconnects it, swaps to it from another device, or connects to it. connectDevice opens
 * sppClient and sends the first info request. ConnectHandler then polls: message 0 waits for the
 * first reply and message 1 for the second, until the device reports its base info or 10000
 * counted milliseconds pass. sppClient, protocol, deviceClient and connectedDevice are shared by
 * the activity and the handler, and the AppContext entry "device" carries the chosen device to
 * later checks.
 */
package com.fenvavo.run.activity.run;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.ListAdapter;
import com.fenvavo.run.adapter.SimpleViewHolder;
import com.fenvavo.run.bluetooth.BaseParser;
import com.fenvavo.run.bluetooth.BaseProtocol;
import com.fenvavo.run.bluetooth.BluetoothSppClient;
import com.fenvavo.run.bluetooth.KsBluetoothClient;
import com.fenvavo.run.bluetooth.KsException;
import com.fenvavo.run.bluetooth.KsProtocol;
import com.fenvavo.run.bluetooth.MYDOBluetoothClient;
import com.fenvavo.run.bluetooth.MYDOProtocol;
import com.fenvavo.run.bluetooth.ZhongYangParser;
import com.fenvavo.run.bluetooth.ZhongYangProtocol;
import com.fenvavo.run.entity.KsDevice;
import com.fenvavo.run.entity.RxEvent;
import com.fenvavo.run.entity.TreadmillBleDevice;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.rxbluetooth.BleDeviceFilter;
import com.fenvavo.run.rxbluetooth.RxBluetoothClient;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.utils.RxUtils;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Rx藍牙和設備連接
 */
public class RxBleDiscoverActivity extends BaseActivity {
    public static final String logTag = RxBleDiscoverActivity.class.getSimpleName();
    /**
     * Built in the field initializer and holding only a weak reference to the activity; onDestroy
     * empties its queue.
     */
    private final ConnectHandler messageHandler = new ConnectHandler(this);
    private ListView listView = null;
    /**
     * devices is the list the adapter draws, while foundDevices holds the raw discovered devices
     * used to skip repeats; checkAlreadyConnectedDevice clears both.
     */
    private ArrayList<TreadmillBleDevice> devices = new ArrayList<>();
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private ArrayList<String> deviceNames = new ArrayList<>();
    private RxBluetoothClient rxBluetooth;
    private ListAdapter<TreadmillBleDevice> deviceAdapter;
    private MenuItem scanItem;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private ProgressBar progressBar;
    /**
     * Assigned only in checkAlreadyConnectedDevice, from the stored "device"; connection failures,
     * disconnects and swaps set it back to null.
     */
    private TreadmillBleDevice connectedDevice;
    // Shared by every instance, so a screen opened later finds the link that is still up.
    private static BluetoothSppClient sppClient;
    /**
     * deviceClient and protocol are chosen together in prepareConnection from the same protocol
     * number.
     */
    private BaseParser deviceClient;
    private String deviceName;
    private BaseProtocol protocol;
    private boolean connecting = false;

    public static Intent createIntent() {
        return new RouteBuilder("activity.RXBLE").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rxble_discover;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4113 is the request code that onResume passes to enableBluetooth; cancelling the enable
        // prompt finishes the activity, any other result restarts the scan.
        if (requestCode == 4113) {
            if (resultCode == RESULT_CANCELED) {
                AppManager.getAppManager().finishActivity();
            } else {
                restartDiscovery();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.device_seek));
        // Order matters: rxBluetooth must exist before the scan streams subscribe, and the adapter
        // must be bound before discovery starts because addDevice refreshes it. The restored
        // connected device is added first so it becomes the top row.
        initBluetooth();
        listView = findViewById(R.id.listview);
        progressBar = findViewById(R.id.loading);
        subscribeScanEvents();
        checkAlreadyConnectedDevice();
        bindDeviceAdapter(devices);
        restartDiscovery();
        observeBleEvents();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scanning, menu);
        // Kept so that the scan and discovery-event code can hide and show it; it stays null until
        // the menu is created.
        scanItem = menu.findItem(R.id.scan);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops the scan, drops the streams and removes pending polls, so no handler tick reaches
        // a destroyed activity.
        if (rxBluetooth.isDiscovering()) rxBluetooth.cancelDiscovery();
        subscriptions.unsubscribe();
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.scan:
                // The scan button stays hidden and the spinner shows until the discovery-finished
                // event brings them back.
                item.setVisible(false);
                progressBar.setVisibility(View.VISIBLE);
                // Cleared so that checkAlreadyConnectedDevice reloads the stored device instead
                // of skipping it.
                connectedDevice = null;
                checkAlreadyConnectedDevice();
                restartDiscovery();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e(logTag, "onResume()");
        // Checked on every resume; the enable result comes back in onActivityResult under 4113.
        if (!rxBluetooth.isBluetoothEnabled()) {
            rxBluetooth.enableBluetooth(this, 4113);
        }
    }

    private void observeBleEvents() {
        subscriptions.add(RxBus.getDefault().toObserverable(RxEvent.Ble.class).subscribe(new Action1<RxEvent.Ble>() {
            @Override
            public void call(RxEvent.Ble ble) {
                // Only events with code 3 act here, running the same reset and rescan as the scan
                // menu item.
                if (ble.code == 3) {
                    scanItem.setVisible(false);
                    progressBar.setVisibility(View.VISIBLE);
                    connectedDevice = null;
                    checkAlreadyConnectedDevice();
                    restartDiscovery();
                }
            }
        }));
    }

    private void initBluetooth() {
        rxBluetooth = new RxBluetoothClient(this);
    }

    //Check if there is already connected device, show the device in the list view if there is
    private void checkAlreadyConnectedDevice() {
        Logger.e(logTag, "checkAlreadyConnectedDevice()");
        // Both lists are emptied every time; the linked device is put back only while the serial
        // link is open.
        devices.clear();
        foundDevices.clear();
        if (sppClient != null && sppClient.isConnect() && connectedDevice == null) {
            // Reads back the device stored on a tap, or null if none is stored.
            this.connectedDevice = AppContext.get("device", TreadmillBleDevice.class, null);
            if (connectedDevice != null) {
                // Marked connected so that tapping its row opens the disconnect dialog.
                connectedDevice.setConnected(true);
                devices.add(connectedDevice);
                Logger.e(logTag, "添加连接的蓝牙设备");
            }
        }
    }

    private void subscribeScanEvents() {

        subscriptions.add(rxBluetooth.observeDevices()
                .filter(new Func1<BluetoothDevice, Boolean>() {
                    @Override
                    public Boolean call(BluetoothDevice bluetoothDevice) {
                        // Drops devices already held by equality before they reach addDevice,
                        // which checks again by address.
                        return !foundDevices.contains(bluetoothDevice);
                    }
                })
                .compose(RxUtils.rxSchedulerHelper())
                .subscribe(new Action1<BluetoothDevice>() {
                    @Override
                    public void call(BluetoothDevice device) {
                        addDevice(device);
                    }
                })
        );

        subscriptions.add(rxBluetooth.observeDiscovery()
                .observeOn(AndroidSchedulers.mainThread())//是在ui
                .subscribeOn(Schedulers.computation()) //在后台
                .filter(BleDeviceFilter.isEqualTo(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        progressBar.setVisibility(View.INVISIBLE);
                        scanItem.setVisible(true);
                    }
                })
        );
    }

    private void addDevice(BluetoothDevice device) {
        Logger.e(logTag, "add device: " + device.getAddress());
        boolean deviceFound = false;
        // The loop keeps going after a match; only the flag decides whether the device is added.
        for (BluetoothDevice listDev : foundDevices) {
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = true;
            }
        }
        //找到设备并且没有添加过添加到集合
        if (!deviceFound) {
            foundDevices.add(device);
            devices.add(new TreadmillBleDevice(device.getName(), device.getAddress()));
            deviceAdapter.notifyDataSetChanged();       //根据数据的变化刷新列表
        }
    }

    private void bindDeviceAdapter(final ArrayList<TreadmillBleDevice> items) {
        deviceAdapter = new ListAdapter<TreadmillBleDevice>(this, R.layout.item_ble_list, items) {
            @Override
            public void convert(SimpleViewHolder h, final TreadmillBleDevice device) {
                h.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//添加点击事件，实现点击连接或者断开
                        // Stores the tapped device under "device" once a connection to it is
                        // started. A later checkAlreadyConnectedDevice reads it back from there.
                        final BluetoothDevice dev = rxBluetooth.getBluetoothAdapter().getRemoteDevice(device.getAddress());
                        deviceName = device.getDeviceName();
                        // Three cases: the tapped row is the linked one, so confirm a disconnect;
                        // another device is linked, so confirm a swap; otherwise connect at once.
                        if (device.isConnected() && sppClient != null) {
                            new MaterialDialog.Builder(RxBleDiscoverActivity.this)
                                    .theme(Theme.LIGHT)
                                    .title(getString(R.string.tip))
                                    .content(getString(R.string.tip_disconnect_ble_discover))
                                    .positiveText(R.string.agree)
                                    .negativeText(R.string.disagree)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                            // Pending polls are removed first so no tick uses the
                                            // link while it is being closed.
                                            messageHandler.removeCallbacksAndMessages(null);
                                            sendBroadcast(new Intent("com.fenvavo.run.on_user_dis_connect"));
                                            // items is the same list as devices, so the adapter is
                                            // refreshed right after the row is removed.
                                            items.remove(connectedDevice);
                                            connectedDevice = null;
                                            deviceAdapter.notifyDataSetChanged();
                                            // Removing the stored entry keeps
                                            // checkAlreadyConnectedDevice from restoring this
                                            // device later.
                                            AppContext.remove(RxBleDiscoverActivity.this, "device");
                                            // disconnectAsync has no scheduler of its own, so it
                                            // closes the link on the thread that subscribes, and
                                            // its single onNext restarts the scan.
                                            disconnectAsync().subscribe(new Subscriber<Object>() {
                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {

                                                }

                                                @Override
                                                public void onNext(Object o) {
                                                    restartDiscovery();
                                                }
                                            });

                                        }
                                    }).show();

                        } else if (!device.isConnected() && sppClient != null && connectedDevice != null) {
                            new MaterialDialog.Builder(RxBleDiscoverActivity.this)
                                    .theme(Theme.LIGHT)
                                    .title(getString(R.string.tip))
                                    .content(getString(R.string.tip_connect_other_ble_discover, connectedDevice.getDeviceName(), device.getDeviceName()))
                                    .positiveText(R.string.agree)
                                    .negativeText(R.string.disagree)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                            messageHandler.removeCallbacksAndMessages(null);
                                            sendBroadcast(new Intent("com.fenvavo.run.on_user_dis_connect"));
                                            items.remove(connectedDevice);
                                            connectedDevice = null;
                                            deviceAdapter.notifyDataSetChanged();
                                            // The stored "device" is not removed here because it
                                            // now holds the newly tapped device.
                                            AppContext.set("device", device);
                                            // The new connection starts only in onCompleted, after
                                            // the old link is closed; prepareConnection then
                                            // replaces sppClient.
                                            disconnectAsync().subscribe(new Subscriber<Object>() {
                                                @Override
                                                public void onCompleted() {
                                                    connectDevice(dev);
                                                }

                                                @Override
                                                public void onError(Throwable e) {

                                                }

                                                @Override
                                                public void onNext(Object o) {

                                                }
                                            });

                                        }
                                    }).show();
                        } else {
                            // Stored before connecting so that a later check can restore this
                            // device as the linked one.
                            AppContext.set("device", device);
                            connectDevice(dev);
                        }
                    }
                });
                h.setText(R.id.ble_name, device.getDeviceName()); //设备名称等于集合里面的设备名字
                // The red disconnect label needs a base client, an open link, and a connected
                // connectedDevice whose address matches this row; every other row gets the green
                // connect label.
                if (AppContext.getInstance().getBaseBluetoothClient() != null && sppClient.isConnect() && connectedDevice != null && device.getAddress().equals(connectedDevice.getAddress()) && connectedDevice.isConnected()) {
                    ((TextView) h.getView(R.id.connect)).setText(getString(R.string.disconnect));
                    ((TextView) h.getView(R.id.connect)).setTextColor(getResources().getColor(R.color.text_red));
                } else {
                    ((TextView) h.getView(R.id.connect)).setText(getString(R.string.connect));
                    ((TextView) h.getView(R.id.connect)).setTextColor(getResources().getColor(R.color.text_green));
                }
            }
        };
        listView.setAdapter(deviceAdapter);
    }

    private void connectDevice(final BluetoothDevice device) { //连接设备
        // Resets the timeout counter so each attempt gets its own 10000 ms budget.
        messageHandler.elapsedMillis = 0;
        prepareConnection(device);
        Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                try {
                    // A successful createConn emits the first info request built by
                    // protocol.info(0); a failed one is raised as a KsException and reaches
                    // onError.
                    boolean isConnected = sppClient.createConn();
                    if (isConnected) {
                        subscriber.onNext(protocol.info(0));
                        subscriber.onCompleted();
                    } else {
                        throw new KsException("连接失败");
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(RxUtils.rxSchedulerHelper())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog is hidden on every failure path here, and by the
                        // handler when it finishes or times out.
                        showProgress("正在连接");
                    }

                    @Override
                    public void onCompleted() {
                        hiddenProgress();
                        // Runs after onNext has sent the request, so a link that dropped in
                        // between is reported and reset here.
                        if (!sppClient.isConnect()) {
                            AppContext.showToast("连接异常，请重试！");
                            connectedDevice = null;
                            messageHandler.removeCallbacksAndMessages(null);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hiddenProgress();
                        connectedDevice = null;
                        messageHandler.removeCallbacksAndMessages(null);
                        deviceAdapter.notifyDataSetChanged();
                        AppContext.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        // A null request from the protocol counts as a failed connection and
                        // resets the same state as onError.
                        if (bytes == null) {
                            hiddenProgress();
                            AppContext.showToast("连接失败");
                            connectedDevice = null;
                            messageHandler.removeCallbacksAndMessages(null);
                            deviceAdapter.notifyDataSetChanged();
                            return;
                        }
                        sppClient.SendData(bytes);
                        // Starts polling with message 0 after the protocol's interval.
                        messageHandler.sendEmptyMessageDelayed(0, protocol.getIntervalTimeMills());
                    }
                });

    }

    private void prepareConnection(final BluetoothDevice device) {
        KsDevice KsDevice = new KsDevice();
        KsDevice.setName(deviceName);
        KsDevice.setMac(device.getAddress());

        // The protocol number picks the parser: 0 gives ZhongYangParser, 1 MYDOBluetoothClient and
        // 2 KsBluetoothClient; any other value leaves deviceClient unchanged.
        if (KsDevice.getProtocol() == 0) {
            deviceClient = new ZhongYangParser(getApplicationContext());
        } else if (KsDevice.getProtocol() == 1) {
            deviceClient = new MYDOBluetoothClient(getApplicationContext());
        } else if (KsDevice.getProtocol() == 2) {
            deviceClient = new KsBluetoothClient(getApplicationContext());
        }

        deviceClient.setKsDevice(KsDevice);
        Logger.e(logTag, "协议：" + KsDevice.getProtocol());
        // The protocol object follows the same mapping, so parser and protocol always come from
        // the same number.
        if (deviceClient.getKsDevice().getProtocol() == 0) {
            protocol = new ZhongYangProtocol();
        } else if (deviceClient.getKsDevice().getProtocol() == 1) {
            protocol = new MYDOProtocol();
        } else if (deviceClient.getKsDevice().getProtocol() == 2) {
            protocol = new KsProtocol();
        }
        // A new client for the device's address replaces the static one on every connection
        // attempt.
        sppClient = new BluetoothSppClient(device.getAddress());
    }

    //发送命令
    private static void sendInfoRequest(RxBleDiscoverActivity activity, int what) {
        //获取基础信息
        int ret = 0;
        // Message 1 sends the second request, info(1); every other value resends info(0).
        if (what == 1) {
            ret = activity.sppClient.SendData(activity.protocol.info(1));
        } else {
            ret = activity.sppClient.SendData(activity.protocol.info(0));
        }
        // A send that returns zero or less closes the link and clears the connection state;
        // otherwise the same message is queued again after the interval.
        if (ret <= 0) {
            activity.sppClient.closeConn();
            activity.connectedDevice = null;
            activity.messageHandler.removeCallbacksAndMessages(null);
            activity.deviceAdapter.notifyDataSetChanged();
            AppContext.showToast("连接中断");
        } else {//如果成功发送数据，则每隔interval读取一次
            activity.messageHandler.sendEmptyMessageDelayed(what, activity.protocol.getIntervalTimeMills());
        }


    }

    /**
     * Closes the link, clears the app's base client, then emits 0 and completes; the emitted value
     * only signals that the close finished.
     */
    private Observable<Object> disconnectAsync() { //断开连接
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                sppClient.closeConn();
                AppContext.getInstance().setBaseBluetoothClient(null);
                subscriber.onNext(0);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Cancelling first makes a running scan start over rather than be left as it was.
     */
    private void restartDiscovery() { //搜索Bluetooth设备
        if (rxBluetooth.isDiscovering()) rxBluetooth.cancelDiscovery();
        rxBluetooth.startDiscovery();
    }

    //手动连接返回时候传值
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("deviceName", deviceName);
        setResult(RESULT_OK, intent);
        hiddenProgress();
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Drives the polling after connectDevice: each message reads the link, parses any reply, and
     * either moves on, finishes or asks again.
     */
    private static class ConnectHandler extends Handler {
        private final WeakReference<RxBleDiscoverActivity> activityRef;
        /**
         * Adds 200 for every handled message, whatever delay was used, so the 10000 limit is
         * reached after 50 messages.
         */
        private int elapsedMillis = 0;

        ConnectHandler(RxBleDiscoverActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RxBleDiscoverActivity activity = activityRef.get();
            if (activity == null) return;
            elapsedMillis += 200; //通过累加器实现

            switch (msg.what) {
                case 0:
                    // A first reply is parsed; if it already carries the base info the screen
                    // finishes, otherwise the second request (message 1) is sent.
                    byte[] data = activity.sppClient.ReceiveData();
                    if (data != null) {
                        activity.deviceClient.parseBytes(data);
                        // Clearing the queue before deciding the next step leaves at most one poll
                        // pending.
                        activity.messageHandler.removeCallbacksAndMessages(null);
                        if (activity.deviceClient.getKsDevice().isGetBaseDeviceInfo()) {
                            activity.finishWithResult();
                        } else {
                            sendInfoRequest(activity, 1);
                        }
                    } else {
                        // No data yet, so the first request is sent again and polled after the
                        // interval.
                        sendInfoRequest(activity, 0);
                    }
                    break;
                case 1:
                    data = activity.sppClient.ReceiveData();
                    if (data != null) {
                        activity.deviceClient.parseBytes(data);
                        activity.messageHandler.removeCallbacksAndMessages(null);
                        activity.finishWithResult();
                    } else {
                        sendInfoRequest(activity, 1);
                    }
                    break;
            }

            // Checked after every message; for example, after 50 polls without a reply it shows a
            // toast, stops polling, closes the link and hides the progress.
            if (elapsedMillis >= 10000) {//超过10秒
                AppContext.showToast(R.string.connect_device_failed);
                elapsedMillis = 0;
                activity.messageHandler.removeCallbacksAndMessages(null);
                activity.sppClient.closeConn();
                activity.hiddenProgress();
            }
        }
    }
}
