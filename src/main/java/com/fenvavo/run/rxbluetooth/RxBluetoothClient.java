/*
 * Wraps classic Bluetooth discovery broadcasts as RxJava streams, alongside thin controls on the
 * default adapter. observeBroadcasts turns a system broadcast into an Observable whose receiver
 * lives exactly as long as its subscription; observeDevices and observeDiscovery map those intents
 * to devices or action strings. Broadcasts sent before a subscription are not seen, so a caller
 * subscribes first and then calls startDiscovery.
 */
package com.fenvavo.run.rxbluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

/**
 * 经典蓝牙搜索的 Rx 封装：系统广播在订阅期间注册，取消订阅时注销。
 */
public class RxBluetoothClient {
    private final Context context;
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public RxBluetoothClient(Activity activity) {
        // The application context keeps the registered receivers from holding on to the Activity.
        this.context = activity.getApplicationContext();
    }

    private Observable<Intent> observeBroadcasts(final IntentFilter filter) {
        // Cold observable: each subscriber registers its own receiver, and the stream never
        // completes on its own.
        return Observable.create(new Observable.OnSubscribe<Intent>() {
            @Override
            public void call(final Subscriber<? super Intent> subscriber) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Emitted on the main thread, where registerReceiver without a handler
                        // runs onReceive.
                        subscriber.onNext(intent);
                    }
                };
                context.registerReceiver(receiver, filter);
                // Unsubscribing unregisters the receiver; without this step it would stay
                // registered with the application context.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        context.unregisterReceiver(receiver);
                    }
                }));
            }
        });
    }

    /**
     * 搜索到的每个设备（ACTION_FOUND）
     */
    public Observable<BluetoothDevice> observeDevices() {
        return observeBroadcasts(new IntentFilter(BluetoothDevice.ACTION_FOUND))
                .map(new Func1<Intent, BluetoothDevice>() {
                    @Override
                    public BluetoothDevice call(Intent intent) {
                        return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    }
                });
    }

    /**
     * 搜索开始和结束的广播 action
     */
    public Observable<String> observeDiscovery() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        return observeBroadcasts(filter)
                .map(new Func1<Intent, String>() {
                    @Override
                    public String call(Intent intent) {
                        // Emits ACTION_DISCOVERY_STARTED or ACTION_DISCOVERY_FINISHED; pair it
                        // with BleDeviceFilter.isEqualTo to pick one of them.
                        return intent.getAction();
                    }
                });
    }

    public boolean isDiscovering() {
        return bluetoothAdapter.isDiscovering();
    }

    public boolean cancelDiscovery() {
        return bluetoothAdapter.cancelDiscovery();
    }

    public boolean startDiscovery() {
        // Returns false when the adapter cannot start a scan; found devices arrive only through
        // observeDevices.
        return bluetoothAdapter.startDiscovery();
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 请用户打开蓝牙，结果回到 activity 的 onActivityResult(requestCode)
     */
    public void enableBluetooth(Activity activity, int requestCode) {
        // Only asks the user; the adapter state has to be checked again once the result arrives.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }
}
