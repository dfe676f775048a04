// Stand-in device (no such class in the library): a heart-rate strap the InMethod BT stand-in reaches.
package inmethod.android.bt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A strap in radio range. It offers the Heart Rate Measurement characteristic (2a37);
 * an extended (InMethod) strap also offers ff03, advertises E0FE, takes a user profile and starts
 * measuring on "SetGetRun". Tests and runs may change the straps in range and the beats per minute
 * a strap reads.
 */
public final class HeartRateStrap {
    public static final String HEART_RATE_UUID = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String INMETHOD_UUID = "0000ff03-0000-1000-8000-00805f9b34fb";
    static final byte[] SET_GET_RUN = "SetGetRun".getBytes(Charset.forName("US-ASCII"));
    static final byte PROFILE = 'P';

    private static final List<HeartRateStrap> IN_RANGE = new CopyOnWriteArrayList<>(
            Arrays.asList(new HeartRateStrap("HRM Strap", "C0:FF:EE:00:00:01", false)));

    public final String name;
    public final String address;
    public final boolean extended;
    /** What the strap reads now, beats per minute (0 = no skin contact). */
    public volatile int bpm = 72;
    private volatile boolean measuring;
    /** Last profile written: sex (1 male), age, height cm, weight kg. */
    private volatile byte[] profile;

    public HeartRateStrap(String name, String address, boolean extended) {
        this.name = name;
        this.address = address;
        this.extended = extended;
    }

    /** The straps a scan finds; add or remove to bring straps into or out of range. */
    public static List<HeartRateStrap> inRange() {
        return IN_RANGE;
    }

    static HeartRateStrap find(String address) {
        for (HeartRateStrap strap : IN_RANGE) {
            if (strap.address.equals(address)) return strap;
        }
        return null;
    }

    /** Flags, the Heart Rate service 180D, E0FE (extended only) and the name. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18}, 0, 7);
        if (extended) out.write(new byte[]{3, 0x02, (byte) 0xE0, (byte) 0xFE}, 0, 4);
        byte[] nameBytes = name.getBytes(Charset.forName("UTF-8"));
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    boolean hasCharacteristic(String uuid) {
        return HEART_RATE_UUID.equalsIgnoreCase(uuid) || (extended && INMETHOD_UUID.equalsIgnoreCase(uuid));
    }

    /** A plain strap always measures; an extended one once it has been sent SetGetRun. */
    boolean isMeasuring() {
        return !extended || measuring;
    }

    public byte[] getProfile() {
        return profile;
    }

    /** A write to ff03; true = acknowledged. */
    boolean write(byte[] data) {
        if (Arrays.equals(data, SET_GET_RUN)) {
            measuring = true;
            return true;
        }
        if (data.length == 5 && data[0] == PROFILE) {
            profile = Arrays.copyOfRange(data, 1, 5);
            return true;
        }
        return false;
    }

    /** A dropped link ends the measuring an extended strap was told to start. */
    void disconnected() {
        measuring = false;
    }
}
