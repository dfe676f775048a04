/*
 * Runs one treadmill session on a background thread. It connects over SPP, then repeatedly sends
 * the query command, sleeps one protocol interval, reads the reply and feeds it to the parser.
 * After each reply the parsed SportData is posted to the main thread as either a data change or a
 * stop. The loop ends on a treadmill stop, a failed send, an exception or unRegisterCallBack, and
 * the finally block sends a stop callback if the parser has not already reported one. The volatile
 * running and listener fields are shared between the caller's thread and the worker.
 */
package com.fenvavo.run.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.bluetooth.BluetoothSppClient;
import com.fenvavo.run.bluetooth.TreadmillDataParser;
import com.fenvavo.run.bluetooth.ZhongYangProtocol;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.entity.TreadmillBleDevice;

/**
 * 旧版跑步机（经典蓝牙串口、中阳协议）的一次运动：连接 AppContext 中 "device" 记下的跑步机，
 * 在后台线程按协议间隔查询状态，交给 TreadmillDataParser 解析，并在主线程把运动数据告诉 SportDataListener。
 */
public class FenvaVoBleManager implements Runnable {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ZhongYangProtocol protocol = new ZhongYangProtocol();
    /**
     * Read on the main thread at delivery time, so clearing it also drops callbacks that were
     * already posted.
     */
    private volatile SportDataListener listener;
    private volatile boolean running;
    private TreadmillDataParser parser;

    public FenvaVoBleManager(Context context) {
        this.context = context;
    }

    public void startSport() {
        // Prevents a second worker while one is running; a new session can start only after
        // running is back to false.
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        // The device must have been stored under "device" before startSport is called.
        TreadmillBleDevice device = AppContext.get("device", TreadmillBleDevice.class, null);
        BluetoothSppClient sppClient = new BluetoothSppClient(device.getAddress());
        // A fresh parser is created for each session; isSportRunning and getRunningSportData read
        // it from other threads.
        parser = new TreadmillDataParser(context);
        try {
            sppClient.createConn();
            // A SendData result of zero or less ends the loop, just as a cleared running flag
            // does.
            while (running && sppClient.SendData(protocol.queryWithClear()) > 0) {
                Thread.sleep(protocol.getIntervalTimeMills());
                byte[] reply = sppClient.ReceiveData();
                if (reply != null) {
                    int[] frame = new int[reply.length];
                    for (int i = 0; i < reply.length; i++) {
                        // Masks signed bytes to 0–255 for the parser; for example, byte -1 becomes
                        // 255.
                        frame[i] = reply[i] & 0xFF;
                    }
                    parser.parseData(frame);
                    // The stop state is passed along so that the final frame goes out as
                    // onSportStop rather than as a data change.
                    notifyListener(parser.isReceiveSysStateStop());
                    if (parser.isReceiveSysStateStop()) {
                        running = false;
                    }
                }
            }
        } catch (Exception e) {
            running = false;
        } finally {
            // A failed or dropped link ends the run as the treadmill's own stop would.
            if (!parser.isReceiveSysStateStop()) {
                notifyListener(true);
            }
            running = false;
            sppClient.closeConn();
        }
    }

    private void notifyListener(final boolean stopped) {
        // The data is read on the worker thread when posting, not later when the main thread runs
        // the callback.
        final SportData sportData = parser.getRunningSportData();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SportDataListener l = listener;
                if (l == null) {
                    return;
                }
                if (stopped) {
                    l.onSportStop(sportData);
                } else {
                    l.onSportDataChanged(sportData);
                }
            }
        });
    }

    public boolean isSportRunning() {
        return parser != null && parser.isSportRunning();
    }

    public void registerCallBack(SportDataListener listener) {
        this.listener = listener;
    }

    /**
     * 不再回调并结束查询
     */
    public void unRegisterCallBack() {
        listener = null;
        // The worker notices this at its next loop check, after at most one interval of sleep.
        running = false;
    }

    public SportData getRunningSportData() {
        return parser == null ? null : parser.getRunningSportData();
    }
}
