/*
 * Drives a treadmill over Bluetooth as a polling loop. Each command is written to the device, and
 * a message carrying the same command code is queued on ClientHandler. When that message fires,
 * the handler reads the reply, feeds it to the parser and chooses the next command from the parsed
 * KsDevice state. Subclasses supply the transport by implementing connect, read and write. A lost
 * connection leads to triggerDisconnect and then retryConnect, which replays the last request kept
 * in pendingRequest.
 */
package com.fenvavo.run.activity.run.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvavo.run.bluetooth.BaseParser;
import com.fenvavo.run.bluetooth.BaseProtocol;
import com.fenvavo.run.bluetooth.ZhongYangProtocol;
import com.fenvavo.run.entity.KsDevice;
import com.fenvavo.run.entity.TreadmillScanResult;
import com.fenvavo.run.utils.RxUtils;

import io.chgocn.plug.util.ByteUtils;
import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public abstract class BaseBluetoothClient {
    protected Context context;
    protected ClientHandler handler;
    protected DeviceListener fetchListener;
    protected TreadmillScanResult scanResult;
    protected ConnectionListener connectionListener;
    protected ConnStateListener connStateListener;

    private BaseParser parser;
    private BaseProtocol protocol;

    /**
     * Mode "1" makes controlValue an incline target; any other mode makes it a speed target in
     * tenths (speed × 10), as isTargetReached compares.
     */
    private String controlMode = "1";
    private int controlValue = 1;
    /**
     * Grows by one per handler tick while fetchingDeviceInfo is true; at 20 the info and
     * empty-read retries stop and onConnectFailed is raised instead.
     */
    private int retryCount;
    /**
     * True until base device info is complete; once false, handleMessage no longer bumps
     * retryCount.
     */
    private boolean fetchingDeviceInfo = true;
    /**
     * Set once the treadmill reports it has started; from then on status polls with code 5 use
     * queryWithClear instead of status.
     */
    private boolean running = false;

    private Subscription connectionSubscription;
    private Subscription retrySubscription;

    /**
     * Last command passed to sendRequest, replayed by retryConnect after a reconnect; starts as 5,
     * the status query.
     */
    private int pendingRequest = 5;

    public BaseBluetoothClient(Context context, TreadmillScanResult scanResult, BaseParser parser,
                               BaseProtocol protocol) {
        this.context = context.getApplicationContext();
        this.scanResult = scanResult;
        this.parser = parser;
        this.protocol = protocol;
        // The handler keeps only a weak reference back, so queued poll messages do not keep this
        // client reachable.
        this.handler = new ClientHandler(this);
    }

    /**
     * Runs when the connection subscription ends, so triggerDisconnect skips an already finished
     * subscription.
     */
    private void clearConnectionSubscription() {
        connectionSubscription = null;
    }

    /**
     * 发送命令，未连接时尝试重连
     *
     * @param cmd 命令
     */
    private void sendRequest(int cmd) {
        // Recorded before the connection check so a reconnect can replay this same command.
        pendingRequest = cmd;
        if (isConnected()) {
            Logger.e("BaseBluetoothClient", "些数据");
            writeCharacteristic(buildCommand(cmd));
            // The delayed message with the same code is what later reads the reply and dispatches
            // on it.
            handler.sendEmptyMessageDelayed(cmd, protocol.getIntervalTimeMills());
        } else {
            // Not connected: report state 2 and reconnect; retryConnect writes pendingRequest once
            // the link is back.
            Logger.e("BaseBluetoothClient", "断开");
            if (connStateListener != null) {
                connStateListener.onConnStageChange(2);
            }
            retryConnect();
        }
    }

    private byte[] buildControlCommand() {
        // Only one axis changes per command: in mode "1" the current speed is resent (5.5 becomes
        // 55) with controlValue as incline; otherwise controlValue is the speed and the current
        // incline is resent.
        return controlMode.equals("1") ?
                protocol.control(controlMode, (int) (parser.getKsDevice().getSpeed() * 10.0), controlValue)
                : protocol.control(controlMode, controlValue, parser.getKsDevice().getIncline());
    }

    // 命令码：0-3 查询设备信息，5 查询状态，6 开始，7 调速，9 停止
    private byte[] buildCommand(int cmd) {
        byte[] command;
        switch (cmd) {
            case 0:
                command = protocol.info(0);
                break;
            case 1:
                command = protocol.info(1);
                break;
            case 2:
                command = protocol.info(2);
                break;
            case 3:
                command = protocol.info(3);
                break;
            case 6:
                command = protocol.start();
                break;
            case 9:
                command = protocol.stop();
                break;
            case 7:
                command = buildControlCommand();
                break;
            case 5:
                // Once running, status polls switch to queryWithClear.
                command = running ? protocol.queryWithClear() : protocol.status();
                break;
            default:
                // Any code not listed, such as 4 or 8, falls back to a plain status query.
                command = protocol.status();
                break;
        }
        return command;
    }

    /**
     * 发送调速命令时调这个方法
     */
    private void sendControlMessage() {
        // Drops the pending poll so only the control reply is dispatched; message 7 is queued at
        // once, without the usual interval.
        handler.removeCallbacksAndMessages(null);
        writeCharacteristic(buildControlCommand());
        handler.sendEmptyMessage(7);
    }

    /**
     * Compares the parsed device with the target: incline in mode "1", otherwise speed × 10
     * truncated, so 7.95 gives 79 and a target of 80 is not yet reached.
     */
    private boolean isTargetReached() {
        boolean targetReached;
        if (controlMode.equals("1")) {
            targetReached = parser.getKsDevice().getIncline() == controlValue;
        } else {
            targetReached = (int) (parser.getKsDevice().getSpeed() * 10.0) == controlValue;
        }
        return targetReached;
    }

    protected abstract Observable<Boolean> connectionObservable();

    /**
     * 尝试连接
     */
    public void establishConnection() {
        // The subscription is kept so triggerDisconnect can cancel it; doOnUnsubscribe clears the
        // field when it ends.
        connectionSubscription = connectionObservable().doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                clearConnectionSubscription();
            }
        }).compose(RxUtils.<Boolean>rxSchedulerHelper()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                //连接报错 进入断开处理状态
                triggerDisconnect();
                if (connectionListener != null) {
                    connectionListener.onConnectFailed(new RuntimeException("连接出错，请多试几次^-^"));
                }
                if (connStateListener != null) {
                    connStateListener.onConnStageChange(2);
                    //尝试重连
                    retryConnect();
                }
            }

            @Override
            public void onNext(Boolean isConnected) {
                if (isConnected) {
                    if (connectionListener != null) {
                        connectionListener.onConnectSuccess();
                    }
                } else {
                    triggerDisconnect();
                    if (connectionListener != null) {
                        connectionListener.onConnectFailed(new RuntimeException("连接失败，请多试几次^-^"));
                    }
                    if (connStateListener != null) {
                        connStateListener.onConnStageChange(2);
                        //尝试重连
                        retryConnect();
                    }
                }
            }

            @Override
            public void onStart() {
                if (connectionListener != null) {
                    connectionListener.onConnectStart();
                }
            }
        });
    }

    public BaseParser getParser() {
        return parser;
    }

    public TreadmillScanResult getRxBleScanResult() {
        return scanResult;
    }

    public abstract boolean isConnected();

    public abstract Observable<byte[]> readCharacteristic();

    /**
     * 断开蓝牙连接后尝试去连接
     */
    public void retryConnect() {
        // On true, replays pendingRequest and restarts polling; on false or error, clears queued
        // polls. The listener gets 4 on success and 3 on failure.
        retrySubscription = connectionObservable().doOnSubscribe(new Action0() {
            @Override
            public void call() {
                retrySubscription = null;
            }
        }).compose(RxUtils.<Boolean>rxSchedulerHelper()).subscribe(new Action1<Boolean>() {
              @Override
              public void call(Boolean isConnected) {
                  if (isConnected) {
                      //重连成功 发送上一次命令
                      writeCharacteristic(buildCommand(pendingRequest));
                      handler.sendEmptyMessageDelayed(pendingRequest, protocol.getIntervalTimeMills());
                  } else {
                      //重连失败
                      handler.removeCallbacksAndMessages(null);
                  }
                  if (connStateListener != null) {
                      connStateListener.onConnStageChange(isConnected ? 4 : 3);
                  }
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  handler.removeCallbacksAndMessages(null);
                  if (connStateListener != null) {
                      connStateListener.onConnStageChange(3);
                  }
              }
          }
        );
    }

    /**
     * type doubles as the message code, so the reply is dispatched as that info step; pending
     * polls are cleared first.
     */
    public void sendInfoMessage(int type) {
        handler.removeCallbacksAndMessages(null);
        writeCharacteristic(protocol.info(type));
        handler.sendEmptyMessageDelayed(type, protocol.getIntervalTimeMills());
    }

    /**
     * Starts the info chain at step 0 without clearing queued messages, and its reply is read
     * immediately.
     */
    public void sendInfoModelMessage() {
        writeCharacteristic(protocol.info(0));
        handler.sendEmptyMessage(0);
    }

    /**
     * mode and value are kept so dispatchResponse can resend the control command until the target
     * is reached.
     */
    public void sendSpeedInclineMessage(String mode, int value) {
        controlMode = mode;
        controlValue = value;
        sendControlMessage();
    }

    /**
     * The reply is read at once; dispatch resends start until the status confirms it.
     */
    public void sendStartMessage() {
        handler.removeCallbacksAndMessages(null);
        writeCharacteristic(protocol.start());
        handler.sendEmptyMessage(6);
    }

    /**
     * Always sends a plain status query, even while running, unlike code 5 in buildCommand.
     */
    public void sendStateMessage() {
        handler.removeCallbacksAndMessages(null);
        writeCharacteristic(protocol.status());
        handler.sendEmptyMessageDelayed(5, protocol.getIntervalTimeMills());
    }

    /**
     * The reply is read at once; dispatch resends stop until the status confirms it.
     */
    public void sendStopMessage() {
        handler.removeCallbacksAndMessages(null);
        writeCharacteristic(protocol.stop());
        handler.sendEmptyMessage(9);
    }

    public void setOnConnStateChangeListener(ConnStateListener connStateListener) {
        this.connStateListener = connStateListener;
    }

    public void setOnDeviceConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setOnFetchDeviceListener(DeviceListener fetchListener) {
        this.fetchListener = fetchListener;
    }

    public void setRxBleScanResult(TreadmillScanResult scanResult) {
        this.scanResult = scanResult;
    }

    /**
     * Clears every queued poll and cancels the connect and reconnect subscriptions; it calls no
     * listener.
     */
    public void triggerDisconnect() {
        handler.removeCallbacksAndMessages(null);
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
        }
        if (retrySubscription != null) {
            retrySubscription.unsubscribe();
        }
    }

    public abstract void writeCharacteristic(byte[] data);

    /**
     * Runs the read half of each poll; the message code says which command's reply is being read.
     */
    public static class ClientHandler extends Handler {
        private final WeakReference<BaseBluetoothClient> ownerRef;

        public ClientHandler(BaseBluetoothClient ownerRef) {
            this.ownerRef = new WeakReference<>(ownerRef);
        }

        /**
         * A non-empty reply is parsed and clears any other queued poll before dispatch, so one
         * command chain stays active. An empty or null reply resends the same command through
         * retryOrFail. A read error disconnects and, when a connStateListener exists, reports 2
         * and reconnects.
         */
        private void readAndDispatch(final int cmd, final BaseBluetoothClient client) {
            client.readCharacteristic()
                    .compose(RxUtils.<byte[]>rxSchedulerHelper())
                    .subscribe(new Action1<byte[]>() {
                        @Override
                        public void call(byte[] response) {
                            if (response != null && response.length > 0) {
                                Log2.e("BaseBluetoothClient", "read:" + ByteUtils.byte2HexStr(response, response.length) + " result:success");
                                client.parser.parseBytes(response);
                                client.handler.removeCallbacksAndMessages(null);
                                dispatchResponse(cmd, client);
                            } else {
                                retryOrFail(cmd, client);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            client.triggerDisconnect();
                            if (client.connStateListener != null) {
                                Logger.e("BaseBluetoothClient", "播放断开连接");
                                client.connStateListener.onConnStageChange(2);
                                client.retryConnect();
                            }
                        }
                    });
        }

        /**
         * Incomplete info resends the info step given by retrySendCommand; complete info ends the
         * fetch phase, hands the device to fetchListener and starts status polling. At 20 ticks it
         * only reports failure and sends nothing more.
         */
        private void checkDeviceInfo(final BaseBluetoothClient client, int retrySendCommand) {
            if (!client.parser.getKsDevice().isGetBaseDeviceInfo()) {
                if (client.retryCount >= 20) {
                    if (client.connectionListener != null) {
                        client.connectionListener.onConnectFailed(new RuntimeException("获取跑步机数据失败，建议重启一下跑步机再试^-^"));
                    }
                } else {
                    client.sendRequest(retrySendCommand);
                }
            } else {
                client.fetchingDeviceInfo = false;
                if (client.fetchListener != null) {
                    client.fetchListener.onDeviceInfoListener(client.parser.getKsDevice());
                }
                client.sendRequest(5);
            }
        }

        /**
         * Same cap of 20 as checkDeviceInfo; below it the same command is sent again.
         */
        private void retryOrFail(int cmd, BaseBluetoothClient client) {
            if (client.retryCount >= 20) {
                if (client.connectionListener != null) {
                    client.connectionListener.onConnectFailed(new RuntimeException("获取跑步机数据失败，建议重启一下跑步机再试^-^"));
                }
            } else {
                client.sendRequest(cmd);
            }
        }

        private void dispatchResponse(int cmd, final BaseBluetoothClient client) {
            switch (cmd) {
                // Info steps 0 to 2 each pass on the next info command taken from the protocol
                // enum.
                case 0:
                    checkDeviceInfo(client, ZhongYangProtocol.SYS_INFO.INFO_DATE.getValue());
                    break;
                case 1:
                    checkDeviceInfo(client, ZhongYangProtocol.SYS_INFO.INFO_SPEED.getValue());
                    break;
                case 2:
                    checkDeviceInfo(client, ZhongYangProtocol.SYS_INFO.INFO_INCLINE.getValue());
                    break;
                case 3:
                    // Code 3 is the last info step. Complete info ends the fetch phase as in
                    // checkDeviceInfo; incomplete info here disconnects instead of retrying.
                    if (client.parser.getKsDevice().isGetBaseDeviceInfo()) {
                        client.fetchingDeviceInfo = false;
                        if (client.fetchListener != null) {
                            client.fetchListener.onDeviceInfoListener(client.parser.getKsDevice());
                        }
                        client.sendRequest(5);
                    } else {
                        client.triggerDisconnect();
                        if (client.connectionListener != null) {
                            client.connectionListener.onConnectFailed(new RuntimeException("获取跑步机数据失败，建议重启一下跑步机再试^-^"));
                        }
                    }
                    break;
                case 5:
                    // A stopped device ends polling: no further request is queued.
                    if (client.parser.getKsDevice().getStatus() == KsDevice.Status.STATUS_STOP) {
                        if (client.fetchListener != null) {
                            client.fetchListener.onDeviceStopListener(client.parser.getKsDevice());
                        }
                    } else if (client.parser.getKsDevice().getStatus() == KsDevice.Status.STATUS_START) {
                        client.running = true;
                        client.parser.setOnlyParseStatus(false);
                        if (client.fetchListener != null) {
                            client.fetchListener.onDeviceStartListener();
                        }
                        client.sendRequest(5);
                    } else {
                        if (client.fetchListener != null) {
                            client.fetchListener.onFetchStateListener(client.parser.getKsDevice());
                        }
                        client.sendRequest(5);
                    }
                    break;
                case 6:
                    KsDevice.Status startStatus = client.parser.getKsDevice().getStatus();
                    // Start counts as confirmed for CTRL_START, CTRL_RUN or STATUS_START;
                    // otherwise start is resent each interval.
                    if (startStatus == KsDevice.Status.CTRL_START || startStatus == KsDevice.Status.CTRL_RUN ||
                            startStatus == KsDevice.Status.STATUS_START) {
                        client.running = true;
                        client.parser.setOnlyParseStatus(false);
                        if (client.fetchListener != null) {
                            client.fetchListener.onDeviceStartListener();
                        }
                        client.sendRequest(5);
                    } else {
                        client.sendRequest(6);
                    }
                    break;
                case 9:
                    KsDevice.Status stopStatus = client.parser.getKsDevice().getStatus();
                    // Stop counts as confirmed for CTRL_RUN, STATUS_STOP or CTRL_STOP, and polling
                    // then ends; any other status resends stop.
                    if (stopStatus == KsDevice.Status.CTRL_RUN || stopStatus == KsDevice.Status.STATUS_STOP ||
                            stopStatus == KsDevice.Status.CTRL_STOP) {
                        if (client.fetchListener != null) {
                            client.fetchListener.onDeviceStopListener(client.parser.getKsDevice());
                        }
                    } else {
                        client.sendRequest(9);
                    }
                    break;
                case 7:
                    // Control is resent until the parsed incline or speed matches the target, then
                    // status polling resumes.
                    if (client.isTargetReached()) {
                        Logger.e("BaseBluetoothClient", "改变速度和坡度成功");
                        client.sendRequest(5);
                    } else {
                        Logger.e("BaseBluetoothClient", "发送控制命令");
                        client.sendRequest(7);
                    }
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored once the client has been garbage collected.
            final BaseBluetoothClient client = ownerRef.get();
            if (client != null) {
                // Each tick during the info phase counts toward the limit of 20, whatever the
                // command.
                if (client.fetchingDeviceInfo) client.retryCount++;
                readAndDispatch(msg.what, client);
            }
        }
    }

    /**
     * Callbacks fired from dispatchResponse and checkDeviceInfo; onConnectedStateListener is never
     * called in this class.
     */
    public interface DeviceListener {
        void onConnectedStateListener();

        void onDeviceInfoListener(KsDevice device);

        void onDeviceStartListener();

        void onDeviceStopListener(KsDevice device);

        void onFetchStateListener(KsDevice device);
    }
}
