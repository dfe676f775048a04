// Stand-in for the InMethod BT library's device discovery (inmethod.android.bt.c.b).
package inmethod.android.bt.c;

import android.content.Context;

public interface b {
    void setContext(Context context);

    void setDiscoveryMode(int mode);

    void setCallBackHandler(inmethod.android.bt.b.c handler);

    void startService();

    boolean isRunning();

    void doDiscovery();

    void cancelDiscovery();

    void stopService();
}
