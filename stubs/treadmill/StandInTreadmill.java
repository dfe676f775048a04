// Stand-in device (no such class in rxandroidble): a treadmill that speaks the ZhongYang frames over
// Bluetooth LE, found and linked through the stand-in radio (treadmill.TreadmillRadio).
package treadmill;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subjects.PublishSubject;
import rx.subscriptions.Subscriptions;

/**
 * A treadmill with the ZhongYang frames: each command written to fe02 is answered in fe01 (readable,
 * and indicated). A frame is 02 CMD ... CS 03, CS the XOR of the bytes between 02 and CS; 16-bit
 * values go high byte first. Info 50 00..03 (model, production year/month, speeds in 0.1 km/h,
 * inclines), status 51 (00 normal, 03 running with speed, incline, seconds, metres, 0.1 kcal and
 * steps, 04 stopped, 06 safety key out, 07 asleep), control 53 01 start, 03 stop, 02 SS II speed and
 * incline (answered with the status). The belt runs by itself on the system clock: a start counts
 * down 3 s (running at 0 s), then its time runs and its distance grows with its speed. Tests play the
 * runner (panel keys, safety key) and the radio (the treadmill leaving and coming back into range).
 */
public class StandInTreadmill implements RxBleDevice {
    /** States, with their status codes; the countdown (STARTING) reports running at 0 s. */
    static final int NORMAL = 0, STARTING = 2, RUNNING = 3, STOPPED = 4, SAFETY = 6, ASLEEP = 7;
    static final long COUNTDOWN_MILLIS = 3000, STOPPED_MILLIS = 2000;
    /** Speeds in 0.1 km/h, incline in %. */
    final int maxSpeed = 180, minSpeed = 10, maxIncline = 12;

    private final String name, mac;
    final int model, year, month;
    /** The runner's side: whether the safety key is clipped on, whether the treadmill sleeps. */
    public volatile boolean safetyKey = true, asleep = false;

    int state = NORMAL, speed = minSpeed, incline;
    long stateSince;
    private long beltMillis;
    double metres;
    private byte[] fe01 = new byte[0];
    private boolean inRange = true;
    private RxBleConnectionState connectionState = RxBleConnectionState.DISCONNECTED;
    private final List<Subscriber<? super RxBleConnection>> links = new ArrayList<>();
    private PublishSubject<byte[]> indications = PublishSubject.create();

    /** model, year (two digits) and month are what info 00 and 01 report. */
    public StandInTreadmill(String name, String mac, int model, int year, int month) {
        this.name = name;
        this.mac = mac;
        this.model = model;
        this.year = year;
        this.month = month;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMacAddress() {
        return mac;
    }

    @Override
    public synchronized RxBleConnectionState getConnectionState() {
        return connectionState;
    }

    /** A link while in range; it ends when unsubscribed, and fails when the treadmill leaves the range. */
    @Override
    public Observable<RxBleConnection> establishConnection(Context context, boolean autoConnect) {
        return Observable.create(new Observable.OnSubscribe<RxBleConnection>() {
            @Override
            public void call(final Subscriber<? super RxBleConnection> subscriber) {
                synchronized (StandInTreadmill.this) {
                    if (!inRange) {
                        subscriber.onError(new BleDisconnectedException(mac));
                        return;
                    }
                    if (links.isEmpty()) indications = PublishSubject.create();
                    links.add(subscriber);
                    connectionState = RxBleConnectionState.CONNECTED;
                }
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        unlink(subscriber);
                    }
                }));
                subscriber.onNext(new TreadmillLink(StandInTreadmill.this));
            }
        });
    }

    private synchronized void unlink(Subscriber<? super RxBleConnection> subscriber) {
        if (links.remove(subscriber) && links.isEmpty()) connectionState = RxBleConnectionState.DISCONNECTED;
    }

    /** Carried out of range (or switched off): every link fails. */
    public void leaveRange() {
        List<Subscriber<? super RxBleConnection>> dropped;
        PublishSubject<byte[]> lost;
        synchronized (this) {
            inRange = false;
            connectionState = RxBleConnectionState.DISCONNECTED;
            dropped = new ArrayList<>(links);
            links.clear();
            lost = indications;
        }
        lost.onError(new BleDisconnectedException(mac));
        for (Subscriber<? super RxBleConnection> link : dropped) link.onError(new BleDisconnectedException(mac));
    }

    public synchronized void enterRange() {
        inRange = true;
    }

    synchronized boolean isInRange() {
        return inRange;
    }

    synchronized boolean isLinked() {
        return connectionState == RxBleConnectionState.CONNECTED;
    }

    synchronized byte[] readFe01() {
        return fe01.clone();
    }

    synchronized Observable<byte[]> indications() {
        return indications;
    }

    /** Flags and the complete local name. */
    byte[] advertisement() {
        byte[] nameBytes = name.getBytes(Charset.forName("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    /** A command written to fe02; its answer goes to fe01 and out as an indication. */
    void receive(byte[] command) {
        byte[] reply;
        PublishSubject<byte[]> out;
        synchronized (this) {
            advance();
            reply = answer(command);
            if (reply == null) return;
            fe01 = reply;
            out = indications;
        }
        out.onNext(reply.clone());
    }

    /** The answer to a command, or null for none. */
    byte[] answer(byte[] command) {
        if (command.length < 4 || command[0] != 0x02) return null;
        int type = command[2] & 0xFF;
        switch (command[1] & 0xFF) {
            case 0x50:
                if (type == 0) return frame(0x50, 0, 1, model >> 8, model, 0, 1, 2, 3, 4);
                if (type == 1) return frame(0x50, 1, year, month);
                if (type == 2) return frame(0x50, 2, maxSpeed, minSpeed);
                if (type == 3) return frame(0x50, 3, maxIncline, 0);
                return null;
            case 0x51:
                return status();
            case 0x53:
                if (type == 1) {
                    start();
                    return frame(0x53, 1);
                } else if (type == 3) {
                    stop();
                    return frame(0x53, 3);
                } else if (type == 2 && command.length >= 7) {
                    setSpeed(command[3] & 0xFF);
                    incline = Math.max(0, Math.min(maxIncline, command[4] & 0xFF));
                    return status();
                }
                return null;
            default:
                return null;
        }
    }

    private byte[] status() {
        int code = asleep ? ASLEEP : !safetyKey ? SAFETY : state;
        if (code != RUNNING && code != STARTING) return frame(0x51, code);
        int seconds = code == STARTING ? 0 : (int) ((SystemClock.uptimeMillis() - stateSince) / 1000);
        int distance = (int) metres, energy = (int) (metres * 0.6), steps = (int) (metres / 0.8);
        return frame(0x51, RUNNING, speed, incline, seconds >> 8, seconds, distance >> 8, distance,
                energy >> 8, energy, steps >> 8, steps);
    }

    /** Moves the belt on to now: the countdown ends, the distance grows, a stop settles. */
    void advance() {
        long now = SystemClock.uptimeMillis();
        if (state == STARTING && now - stateSince >= COUNTDOWN_MILLIS) {
            state = RUNNING;
            stateSince += COUNTDOWN_MILLIS;
            beltMillis = stateSince;
        }
        if (state == RUNNING) {
            metres += speed / 10.0 * (now - beltMillis) / 3600.0;
            beltMillis = now;
        }
        if (state == STOPPED && now - stateSince >= STOPPED_MILLIS) state = NORMAL;
    }

    void start() {
        if ((state == NORMAL || state == STOPPED) && safetyKey && !asleep) {
            state = STARTING;
            stateSince = SystemClock.uptimeMillis();
            metres = 0;
            speed = minSpeed;
            incline = 0;
        }
    }

    void stop() {
        if (state == STARTING || state == RUNNING) {
            state = STOPPED;
            stateSince = SystemClock.uptimeMillis();
        }
    }

    void setSpeed(int tenths) {
        speed = Math.max(minSpeed, Math.min(maxSpeed, tenths));
    }

    private static byte[] frame(int... body) {
        byte[] out = new byte[body.length + 3];
        out[0] = 0x02;
        int cs = 0;
        for (int i = 0; i < body.length; i++) {
            out[i + 1] = (byte) body[i];
            cs ^= body[i] & 0xFF;
        }
        out[body.length + 1] = (byte) cs;
        out[body.length + 2] = 0x03;
        return out;
    }

    /** The runner presses start on the panel. */
    public synchronized void pressStart() {
        advance();
        start();
    }

    /** The runner presses stop on the panel. */
    public synchronized void pressStop() {
        advance();
        stop();
    }

    /** The runner sets the speed on the panel, in 0.1 km/h. */
    public synchronized void pressSpeed(int tenths) {
        advance();
        setSpeed(tenths);
    }

    /** Speed in 0.1 km/h. */
    public synchronized int speed() {
        return speed;
    }

    public synchronized int incline() {
        return incline;
    }

    /** Distance the belt has run since its start, in metres. */
    public synchronized double metres() {
        advance();
        return metres;
    }

    public synchronized boolean isRunning() {
        advance();
        return state == STARTING || state == RUNNING;
    }

    @Override
    public Observable<RxBleConnectionState> observeConnectionStateChanges() {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        throw new UnsupportedOperationException("not used by the app");
    }
}
