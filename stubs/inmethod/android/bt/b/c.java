// Stand-in for the InMethod BT library's discovery callback (inmethod.android.bt.b.c).
package inmethod.android.bt.b;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import inmethod.android.bt.BTInfo;

/** A Handler on the caller's looper, on which the discovery reports. */
public abstract class c extends Handler {
    public c(Looper looper) {
        super(looper);
    }

    public abstract void OnlineDeviceNotFound();

    public abstract void StartServiceSuccess();

    public abstract void getOnlineDevice(BTInfo info);

    public abstract void getScanDevice(ArrayList<BTInfo> devices);
}
