// Stand-in for the InMethod BT library's device connection (inmethod.android.bt.a_2).
package inmethod.android.bt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Links to the stand-in strap with the BTInfo's address, enables the protocol's notifications,
 * passes on one heart-rate reading a second, and writes commands to ff03. Callbacks run on the
 * main looper.
 */
public class a_2 {
    static final long CONNECT_MILLIS = 500, CONNECT_TIMEOUT_MILLIS = 2000, READING_MILLIS = 1000, COMMAND_TIMEOUT_MILLIS = 5000;

    private final BTInfo info;
    private final inmethod.android.bt.c.a protocol;
    private final inmethod.android.bt.b.b callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<inmethod.android.bt.a.b> pending = new ArrayList<>();
    private final Set<String> notifying = new HashSet<>();
    private HeartRateStrap strap;
    private boolean connecting;

    private final Runnable attach = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            HeartRateStrap found = HeartRateStrap.find(info.getDeviceAddress());
            if (found == null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.DeviceConnectionLost(info);
                    }
                }, CONNECT_TIMEOUT_MILLIS);
                return;
            }
            strap = found;
            info.setConnected(true);
            callback.DeviceConnected(info);
            for (String uuid : protocol.getRequiredUUIDs()) {
                if (strap == null) return;
                if (strap.hasCharacteristic(uuid)) {
                    notifying.add(uuid);
                    callback.NotificationEnabled(info, uuid);
                } else {
                    callback.NotificationEnableFail(info, uuid);
                }
            }
            mainHandler.postDelayed(reading, READING_MILLIS);
        }
    };

    private final Runnable reading = new Runnable() {
        @Override
        public void run() {
            if (strap == null) return;
            if (!HeartRateStrap.inRange().contains(strap)) {
                drop();
                callback.DeviceConnectionLost(info);
                return;
            }
            if (notifying.contains(HeartRateStrap.HEART_RATE_UUID) && strap.isMeasuring()) {
                callback.responseData(info, (byte) strap.bpm, HeartRateStrap.HEART_RATE_UUID);
            }
            mainHandler.postDelayed(this, READING_MILLIS);
        }
    };

    /** The context is not needed to reach the stand-in straps. */
    public a_2(BTInfo info, Context context, inmethod.android.bt.c.a protocol, inmethod.android.bt.b.b callback) {
        this.info = info;
        this.protocol = protocol;
        this.callback = callback;
    }

    /** Links up after CONNECT_MILLIS, or reports the link lost when the strap is not in range. */
    public void connect() {
        if (strap != null || connecting) return;
        connecting = true;
        mainHandler.postDelayed(attach, CONNECT_MILLIS);
    }

    public boolean isConnected() {
        return strap != null;
    }

    /** Drops the link without a callback. */
    public void stop() {
        drop();
    }

    private void drop() {
        if (strap != null) strap.disconnected();
        strap = null;
        connecting = false;
        notifying.clear();
        pending.clear();
        info.setConnected(false);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Written to ff03; one the strap does not acknowledge times out after COMMAND_TIMEOUT_MILLIS. */
    public void sendBTCommands(final inmethod.android.bt.a.b command) {
        pending.add(command);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!pending.contains(command)) return;
                if (strap != null && notifying.contains(HeartRateStrap.INMETHOD_UUID) && strap.write(command.getData())) {
                    pending.remove(command);
                    return;
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.contains(command)) timeout(command);
                    }
                }, COMMAND_TIMEOUT_MILLIS);
            }
        });
    }

    public void clearBTCommands() {
        pending.clear();
    }

    public void forceBTCommandsTimeout() {
        for (inmethod.android.bt.a.b command : new ArrayList<>(pending)) timeout(command);
    }

    private void timeout(inmethod.android.bt.a.b command) {
        pending.remove(command);
        inmethod.android.bt.b.a handler = command.getCallBackHandler();
        if (handler == null) return;
        Message msg = handler.obtainMessage(inmethod.android.bt.b.a.COMMAND_TIMEOUT);
        Bundle data = new Bundle();
        data.putParcelable("BTInfo", info);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
