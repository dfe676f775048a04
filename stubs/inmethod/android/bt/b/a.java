// Stand-in for the InMethod BT library's command callback (inmethod.android.bt.b.a).
package inmethod.android.bt.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-looper Handler; a command that times out arrives as what COMMAND_TIMEOUT with the device
 * under "BTInfo".
 */
public abstract class a extends Handler {
    public static final int COMMAND_TIMEOUT = 9999;

    protected a() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        handleCommandResponseMessage(msg);
    }

    public abstract void handleCommandResponseMessage(Message msg);
}
