package com.fenvavo.run.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import com.fenvavo.run.AppContext;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import treadmill.KsTreadmill;
import treadmill.StandInTreadmill;
import treadmill.TreadmillRadio;

/** Stand-in treadmills near the phone: a radio with them, handed to AppContext in place of rxandroidble's client; Bluetooth on. */
public final class Treadmills {
    private Treadmills() {}

    public static TreadmillRadio handToApp(StandInTreadmill... treadmills) throws ReflectiveOperationException, IOException {
        TreadmillRadio radio = new TreadmillRadio();
        for (StandInTreadmill treadmill : treadmills) radio.inRange().add(treadmill);
        Field client = AppContext.class.getDeclaredField("bleClient");
        client.setAccessible(true);
        client.set(AppContext.getInstance(), radio);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (StandInTreadmill treadmill : treadmills) {
            if (treadmill instanceof KsTreadmill) {
                serialLink((KsTreadmill) treadmill);
                break;
            }
        }
        return radio;
    }

    /**
     * Robolectric gives the phone one RFCOMM socket, whatever the address, and a closed one stays
     * closed: a new one here, whose writes reach this treadmill at once and whose input is its answers.
     */
    @SuppressWarnings("deprecation")
    public static void serialLink(final KsTreadmill treadmill) throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(treadmill.getMacAddress())
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        final ShadowBluetoothSocket port = shadowOf(socket);
        port.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                byte[] answer = treadmill.serialCommand(Arrays.copyOfRange(b, off, off + len));
                if (answer != null) port.getInputStreamFeeder().write(answer);
            }
        });
    }
}
