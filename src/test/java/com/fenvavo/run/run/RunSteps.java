package com.fenvavo.run.run;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.run.OutRunning;
import com.fenvavo.run.map.BaseRunning;
import com.fenvavo.run.service.base.ServiceConnector;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.fenvavo.run.utils.TextToSpeecher;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * What a runner does: walks (the phone's accelerometer), moves (GPS fixes), taps, listens. The run
 * engines keep time with System.currentTimeMillis(), so their packages run on Robolectric's clock; the
 * running services are bound for real, as Android binds them.
 */
@Config(instrumentedPackages = {"com.fenvavo.run.engine", "com.fenvavo.run.step"})
abstract class RunSteps extends ServerTest {
    /** One metre northwards, in degrees of latitude (haversine, mean earth radius). */
    static final double METRE = 1 / 111195.08;
    static final double LAT = 40.0, LNG = 116.39;

    /** The sequences the app spoke (each the file it handed the media player), in order. */
    final List<byte[]> spoken = new ArrayList<>();
    /** Where the app writes a spoken sequence: the app's files directory. */
    private File sequenceFile;

    @Before
    public void phone() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // the voice outlives Robolectric's per-test Application, with its queue of announcements
        Field instance = TextToSpeecher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field queue = TextToSpeecher.class.getDeclaredField("soundQueue");
        queue.setAccessible(true);
        ((List<?>) queue.get(null)).clear();
        sequenceFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sound.mp3");
        // clips (raw resources) and spoken sequences play 0.4 s; anything else is the silent loop, which goes on
        DataSource sequence = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(sequenceFile.getPath()));
        List<DataSource> clips = new ArrayList<>();
        for (Field raw : R.raw.class.getFields()) {
            clips.add(DataSource.toDataSource("android.resource://com.fenvavo.run/" + raw.getInt(null)));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (source.equals(sequence)) {
                try {
                    spoken.add(Files.readAllBytes(sequenceFile.toPath()));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
            return new ShadowMediaPlayer.MediaInfo(source.equals(sequence) || clips.contains(source) ? 400 : Integer.MAX_VALUE, 0);
        });
    }

    @After
    public void putBack() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The raw clips one after the other, as the app joins them into a spoken sequence. */
    static byte[] clips(int... raws) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int raw : raws) {
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(raw)) {
                out.write(in.readAllBytes());
            }
        }
        return out.toByteArray();
    }

    /** A GPS fix this many metres north of the start. */
    static void gps(double metres) {
        fix(LocationManager.GPS_PROVIDER, metres);
    }

    /** A fix of this provider, this many metres north of the start. */
    static void fix(String provider, double metres) {
        Location fix = new Location(provider);
        fix.setLatitude(LAT + metres * METRE);
        fix.setLongitude(LNG);
        fix.setAltitude(50);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Steps for this many seconds, two a second: the accelerometer's magnitude swings 8 m/s² round gravity, four samples a step. */
    static void walk(int seconds) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        float[] swing = {9.81f, 17.81f, 9.81f, 1.81f};
        for (int i = 0; i < seconds * 8; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, swing[i % 4]}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            Screens.idleFor(125);
        }
    }

    /** Runs north from one mark to another: a fix every 10 m, 3 s (six steps) apart. */
    static void runNorth(int fromMetres, int toMetres) {
        for (int m = fromMetres; m <= toMetres; m += 10) {
            walk(3);
            gps(m);
        }
        Screens.idle();
    }

    /** Opens the outdoor run from the Run tab, gets a GPS fix, starts it, and waits out the countdown. */
    static OutRunning startOutdoorRun(HomeActivity home) {
        Screens.view(home, R.id.outdoor_model).performClick();
        Activity before = Screens.next();
        gps(0);
        Screens.idle();
        assertEquals(before.getString(R.string.located_by_rich_gps), text(before, R.id.gps_location));
        Screens.view(before, R.id.start_run).performClick();
        return (OutRunning) startRunning();
    }

    /** The running screen last started, kept to end it as the system does when it kills the app. */
    static ActivityController<? extends Activity> running;

    /** Starts the running screen the app asked for and waits out its countdown. */
    static Activity startRunning() {
        Intent intent = Screens.peekNextScreen();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            running = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return afterCountdown(running.get());
    }

    /** Like Screens.waitFor, with the clock going on (RxJava's timers and paused frames run on it). */
    static void waitOnClock(String what, BooleanSupplier condition) {
        Screens.waitFor(what, () -> {
            Screens.idleFor(100);
            return condition.getAsBoolean();
        });
    }

    /** The running screen once its 3-2-1 countdown has passed and its service is bound (its connector has the binder). */
    static Activity afterCountdown(Activity running) {
        waitOnClock("the countdown and the service", () -> {
            try {
                Field connector = BaseRunning.class.getDeclaredField("service");
                connector.setAccessible(true);
                ServiceConnector service = (ServiceConnector) connector.get(running);
                return running.findViewById(R.id.count_down_bg).getVisibility() == View.GONE
                        && service != null && service.getBaseService() != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return running;
    }

    /** From now on frames come only with the clock (the sensor run's scenery animates for ever). */
    static void framesWithTheClock() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(100));
    }

    /** The screens the app asked for and no test started yet (taking them off the list). */
    static List<String> startedScreens() {
        List<String> screens = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            screens.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return screens;
    }

    static void press(DialogAction button) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button).performClick();
        Screens.idle();
    }

    static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    static String text(Activity screen, int id) {
        return Screens.<TextView>view(screen, id).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger drawn across a view, left to right, at this height of it. */
    static void swipe(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
        Screens.idle();
    }

    /** How many lines (paths) of this colour the view draws. */
    static int linesDrawn(View view, int color) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        int count = 0;
        for (int i = 0; i < shadowOf(canvas).getPathPaintHistoryCount(); i++) {
            count += shadowOf(canvas).getDrawnPathPaint(i).getColor() == color ? 1 : 0;
        }
        return count;
    }
}
