/*
 * Implements the base Bluetooth client on top of BluetoothSppClient, which is built from the
 * scanned device's MAC address. connectionObservable calls createConn on each subscription and, on
 * success, increments the treadmill's connect count and persists it. Reads and writes pass
 * straight to the SPP client. A write returning -3 reports stage 2 to the connection listener and
 * starts retryConnect.
 */
package com.fenvavo.run.activity.run.bluetooth;

import android.content.Context;

import com.fenvavo.run.bluetooth.BaseParser;
import com.fenvavo.run.bluetooth.BaseProtocol;
import com.fenvavo.run.bluetooth.BluetoothSppClient;
import com.fenvavo.run.entity.TreadmillScanResult;
import com.fenvavo.run.service.DbService;
import io.chgocn.plug.util.ByteUtils;
import io.chgocn.plug.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class SppBluetoothClient extends BaseBluetoothClient {

    private BluetoothSppClient sppClient;

    public SppBluetoothClient(Context context, TreadmillScanResult scanResult, BaseParser parser, BaseProtocol protocol) {
        super(context, scanResult, parser, protocol);
        sppClient = new BluetoothSppClient(scanResult.getBleDevice().getMacAddress());
    }

    @Override
    public Observable<Boolean> connectionObservable() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(sppClient.createConn());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                // Only a true result bumps the count and saves the treadmill; false passes
                // downstream without touching the database.
                if (result) {
                    scanResult.getTreadmill().setConnect_count(scanResult.getTreadmill().getConnect_count() + 1);
                    DbService.getInstance(context).saveTreadmill(scanResult.getTreadmill());
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        // Requires both an open connection and no no-response flag, so a link that stops answering
        // counts as disconnected.
        return sppClient.isConnect() && !sppClient.isNoResponse();
    }

    @Override
    public Observable<byte[]> readCharacteristic() {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                subscriber.onNext(sppClient.ReceiveData());
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void writeCharacteristic(byte[] data) {
        // Writes made while not connected are dropped without logging or error.
        if (isConnected()) {
            int result = sppClient.SendData(data);
            Logger.w("SppClient - BaseBluetoothClient", "write:" + ByteUtils.byte2HexStr(data, data.length) + " result:" + result);
            // Only the -3 result leads to a listener notification and a reconnect; every other
            // result is just logged.
            if (result == -3) {
                if (connStateListener != null) {
                    connStateListener.onConnStageChange(2);
                }
                retryConnect();
            }
        }
    }

    @Override
    public void triggerDisconnect() {
        // Base teardown runs first, then the SPP connection is closed.
        super.triggerDisconnect();
        sppClient.closeConn();
    }
}
