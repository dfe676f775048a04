package com.fenvavo.run.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import com.fenvavo.run.AppContext;
import java.lang.reflect.Field;
import treadmill.StandInTreadmill;
import treadmill.TreadmillRadio;

/** Stand-in treadmills near the phone: a radio with them, handed to AppContext in place of rxandroidble's client; Bluetooth on. */
public final class Treadmills {
    private Treadmills() {}

    public static TreadmillRadio handToApp(StandInTreadmill... treadmills) throws ReflectiveOperationException {
        TreadmillRadio radio = new TreadmillRadio();
        for (StandInTreadmill treadmill : treadmills) radio.inRange().add(treadmill);
        Field client = AppContext.class.getDeclaredField("bleClient");
        client.setAccessible(true);
        client.set(AppContext.getInstance(), radio);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return radio;
    }
}
