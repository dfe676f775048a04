// Stand-in device (no such class in rxandroidble or Android): a treadmill that speaks the Ks frames over a
// Bluetooth serial (RFCOMM) link. The phone finds it by its BLE advertisement (treadmill.TreadmillRadio),
// as the others; tests and the launcher join the phone's RFCOMM socket to serialCommand.
package treadmill;

import android.os.SystemClock;

import java.io.IOException;

/**
 * The Ks frames: the phone writes F7 CMD ... SUM FD and the treadmill answers F8 CMD ... SUM FD, SUM
 * the low byte of the sum of the bytes between the first byte and SUM; values go high byte first.
 * Info A5 (sent with the phone's date and time) is answered with A5 00 model (low byte, high byte),
 * production year and month, speeds in 0.1 km/h, inclines, metric, four zeros and the version. Every
 * A2 is answered with the status: A2 ST speed incline, then seconds, 10 m, 0.1 kcal and steps (three
 * bytes each) and the grips' heart rate; ST 0B normal, 0F starting, 12 running (the values are zero
 * unless running), 13 stopped, 0A safety key out, 14 asleep. The code in A2's byte 6: 00 or 15
 * (query and clear) status, 10 start, 12 stop (with 37 in byte 2); 37 in byte 2 with code 00 sets the
 * speed (byte 4) and incline (byte 5). The belt is the stand-in treadmill's.
 */
public class KsTreadmill extends StandInTreadmill {
    public KsTreadmill(String name, String mac, int model, int year, int month) {
        super(name, mac, model, year, month);
    }

    /** A command that came over the serial link, answered the same way; out of range the link is lost. */
    public byte[] serialCommand(byte[] command) throws IOException {
        if (!isInRange()) throw new IOException("link lost");
        synchronized (this) {
            advance();
            return answer(command);
        }
    }

    @Override
    byte[] answer(byte[] command) {
        if (command.length < 10 || (command[0] & 0xFF) != 0xF7) return null;
        switch (command[1] & 0xFF) {
            case 0xA5:
                return frame(0xA5, 0, model, model >> 8, year, month, maxSpeed, minSpeed, maxIncline, 0, 0, 0, 0, 0, 1);
            case 0xA2:
                if (command.length < 13) return null;
                int code = command[6] & 0xFF;
                if (code == 0x12) {
                    stop();
                } else if ((command[2] & 0xFF) == 0x37) {
                    setSpeed(command[4] & 0xFF);
                    incline = Math.max(0, Math.min(maxIncline, command[5] & 0xFF));
                } else if (code == 0x10) {
                    start();
                }
                return status();
            default:
                return null;
        }
    }

    private byte[] status() {
        int code = asleep ? 0x14 : !safetyKey ? 0x0A : state == STARTING ? 0x0F : state == RUNNING ? 0x12
                : state == STOPPED ? 0x13 : 0x0B;
        if (code != 0x12) return frame(0xA2, code, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        int seconds = (int) ((SystemClock.uptimeMillis() - stateSince) / 1000);
        int tens = (int) (metres / 10), energy = (int) (metres * 0.6), steps = (int) (metres / 0.8);
        return frame(0xA2, code, speed, incline, seconds >> 16, seconds >> 8, seconds, tens >> 16, tens >> 8, tens,
                energy >> 16, energy >> 8, energy, steps >> 16, steps >> 8, steps, 0);
    }

    private static byte[] frame(int... body) {
        byte[] out = new byte[body.length + 3];
        out[0] = (byte) 0xF8;
        int sum = 0;
        for (int i = 0; i < body.length; i++) {
            out[i + 1] = (byte) body[i];
            sum += body[i] & 0xFF;
        }
        out[body.length + 1] = (byte) sum;
        out[body.length + 2] = (byte) 0xFD;
        return out;
    }
}
