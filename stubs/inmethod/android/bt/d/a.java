// Stand-in for the InMethod BT library's BLE command protocol (inmethod.android.bt.d.a).
package inmethod.android.bt.d;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.ArrayList;

public class a extends inmethod.android.bt.c.a {
    /** The adapter and context are not needed to reach the stand-in straps. */
    public a(BluetoothAdapter adapter, Context context, ArrayList<String> requiredUUIDs) {
        super(requiredUUIDs);
    }
}
