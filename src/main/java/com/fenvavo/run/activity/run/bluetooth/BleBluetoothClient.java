/*
 * Implements the treadmill transport over BLE with RxAndroidBle. Connecting yields a boolean and
 * stores the RxBleConnection. Writes go to one characteristic, and reads come from another after
 * indications are enabled on it. Every failure path calls triggerDisconnect, which also drops the
 * stored connection, so reads and writes need a new successful connection first. A broadcast
 * receiver tracks the adapter being switched off.
 */
package com.fenvavo.run.activity.run.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvavo.run.bluetooth.BaseParser;
import com.fenvavo.run.bluetooth.BaseProtocol;
import com.fenvavo.run.entity.TreadmillScanResult;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.RxUtils;
import com.polidea.rxandroidble.RxBleConnection;

import io.chgocn.plug.util.ByteUtils;
import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

import java.util.UUID;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class BleBluetoothClient extends BaseBluetoothClient {
    /**
     * Built once from the scan result present at construction and reused by every
     * connectionObservable call.
     */
    private Observable<RxBleConnection> bleConnection;
    /**
     * Set in connectionObservable and cleared by triggerDisconnect; reads and writes dereference
     * it.
     */
    private RxBleConnection bleDevice;

    private Subscription notificationSubscription;
    private Observable<byte[]> notificationObservable;
    /**
     * Becomes true only when the first indication value arrives; until then each read sets up the
     * indication again.
     */
    private boolean notificationEnabled = false;

    private PublishSubject<Void> stateSubject = PublishSubject.create();
    /**
     * Cleared by the receiver on STATE_OFF so connection attempts report false even if the adapter
     * check passes.
     */
    private boolean bluetoothEnabled = true;

    public BleBluetoothClient(Context context, TreadmillScanResult scanResult, BaseParser parser,
                              BaseProtocol protocol) {
        super(context, scanResult, parser, protocol);
        bleConnection = prepareConnectionObservable();
    }

    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra reads as 0, which matches neither case.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_ON:
                        bluetoothEnabled = true;
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        bluetoothEnabled = false;
                        // Turning Bluetooth off tears down polling and the connection.
                        triggerDisconnect();
                        break;
                }
            }
        }
    };

    private Observable<RxBleConnection> prepareConnectionObservable() {
        return scanResult.
                getBleDevice()
                .establishConnection(context, false)
                .compose(RxUtils.<RxBleConnection>rxSchedulerHelper());
    }

    @Override
    public Observable<Boolean> connectionObservable() {
        // With Bluetooth off the result is a single false that never completes; the base client
        // treats false as a failed connect.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled() || !bluetoothEnabled) {
            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    subscriber.onNext(false);
                }
            });
        } else {
            return bleConnection.flatMap(new Func1<RxBleConnection, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(final RxBleConnection device) {
                    // Stores the connection for later reads and writes before reporting.
                    bleDevice = device;
                    return Observable.create(new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(Subscriber<? super Boolean> subscriber) {
                            //状态 非空 并且是连接状态
                            subscriber.onNext(device != null && isConnected());
                            subscriber.onCompleted();
                        }
                    });
                }
            }).doOnNext(new Action1<Boolean>() {
                @Override
                public void call(Boolean isConnected) {
                    // Each successful connect increments the treadmill's stored connect count and
                    // saves it.
                    if (isConnected) {
                        scanResult.getTreadmill().setConnect_count(
                                scanResult.getTreadmill().getConnect_count() + 1);
                        DbService.getInstance(context).saveTreadmill(scanResult.getTreadmill());
                    }
                }
            }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Only logs; the error still reaches the subscriber, which handles the
                    // disconnect.
                    Logger.e("BleClient - BaseBluetoothClient", "connected error");
                    throwable.printStackTrace();
                }
            });
        }
    }

    @Override
    public boolean isConnected() {
        // Asks the scanned device for its own connection state, not the stored connection.
        return scanResult.getBleDevice().getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    @Override
    public Observable<byte[]> readCharacteristic() {
        if (!notificationEnabled) {
            if (notificationSubscription != null) {
                notificationSubscription.unsubscribe();
            }
            // Indications are set up on the same characteristic that is read; flatMap unwraps the
            // inner notification stream.
            notificationObservable = bleDevice
                    .setupIndication(UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb"))
                    .flatMap(new Func1<Observable<byte[]>, Observable<byte[]>>() {
                        @Override
                        public Observable<byte[]> call(Observable<byte[]> observable) {
                            return observable;
                        }
                    });
            notificationSubscription = notificationObservable.subscribe(new Action1<byte[]>() {
                @Override
                public void call(byte[] response) {
                    Logger.e("BleClient - BaseBluetoothClient", "read:" + ByteUtils.byte2HexStr(response, response.length));
                    notificationEnabled = true;
                    Logger.e("BleClient - BaseBluetoothClient", "设置通知成功");
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // An indication error resets the flag so the next read sets it up again, then
                    // disconnects and reconnects when a connStateListener exists.
                    notificationEnabled = false;
                    throwable.printStackTrace();
                    triggerDisconnect();
                    if (connStateListener != null) {
                        Logger.e("BleClient - BaseBluetoothClient", "通知，播放断开连接");
                        connStateListener.onConnStageChange(2);
                        retryConnect();
                    }
                }
            });
        }
        // Returns a direct read, separate from the indication values.
        return bleDevice.readCharacteristic(UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb"));
    }

    @Override
    public void triggerDisconnect() {
        super.triggerDisconnect();
        // Forces indication setup on the next read and drops the connection so it must be
        // re-established.
        notificationEnabled = false;
        if (notificationSubscription != null) {
            notificationSubscription.unsubscribe();
        }
        if (bleDevice != null) {
            bleDevice = null;
        }
    }

    @Override
    public void writeCharacteristic(byte[] data) {
        // Needs bleDevice from a successful connect; the result is observed on the main thread.
        bleDevice.writeCharacteristic(UUID.fromString("0000fe02-0000-1000-8000-00805f9b34fb"), data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] response) {
                        Log2.e("BleClient - BaseBluetoothClient", "write:" + ByteUtils.byte2HexStr(response, response
                                .length) + " result:success");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("BleClient - BaseBluetoothClient", "write result failed");
                        // On write failure it disconnects and always retries; state 2 is reported
                        // only if a listener is set.
                        triggerDisconnect();
                        if (connStateListener != null) {
                            connStateListener.onConnStageChange(2);
                        }
                        retryConnect();
                    }
                });
    }
}
