// Stand-in for the InMethod BT library's BLE discovery (inmethod.android.bt.d.b).
package inmethod.android.bt.d;

import android.content.Context;

import java.util.ArrayList;

import inmethod.android.bt.BTInfo;
import inmethod.android.bt.HeartRateStrap;

/**
 * A scan finds the stand-in straps in range (inmethod.android.bt.HeartRateStrap) after
 * SCAN_MILLIS.
 */
public class b implements inmethod.android.bt.c.b {
    static final long SCAN_MILLIS = 1000;
    private static final b INSTANCE = new b();

    private inmethod.android.bt.b.c callback;
    private boolean running;
    private boolean discovering;

    private final Runnable scanRound = new Runnable() {
        @Override
        public void run() {
            synchronized (b.this) {
                if (!running || !discovering) return;
                discovering = false;
            }
            ArrayList<BTInfo> found = new ArrayList<>();
            for (HeartRateStrap strap : HeartRateStrap.inRange()) {
                found.add(new BTInfo(strap.name, strap.address, strap.advertisement()));
            }
            if (found.isEmpty()) {
                callback.OnlineDeviceNotFound();
            } else {
                callback.getScanDevice(found);
            }
        }
    };

    public static b getInstance() {
        return INSTANCE;
    }

    /** Not needed to reach the stand-in straps. */
    @Override
    public void setContext(Context context) {
    }

    /** Every mode finds the same straps. */
    @Override
    public void setDiscoveryMode(int mode) {
    }

    @Override
    public synchronized void setCallBackHandler(inmethod.android.bt.b.c handler) {
        if (callback != null) callback.removeCallbacks(scanRound);
        callback = handler;
    }

    @Override
    public synchronized void startService() {
        running = true;
        final inmethod.android.bt.b.c handler = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.StartServiceSuccess();
            }
        });
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized void doDiscovery() {
        if (!running || discovering) return;
        discovering = true;
        callback.postDelayed(scanRound, SCAN_MILLIS);
    }

    @Override
    public synchronized void cancelDiscovery() {
        discovering = false;
        if (callback != null) callback.removeCallbacks(scanRound);
    }

    @Override
    public synchronized void stopService() {
        cancelDiscovery();
        running = false;
    }
}
