package com.fenvavo.run.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.utils.TextToSpeecher;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import treadmill.StandInTreadmill;
import treadmill.TreadmillRadio;

/** The phone near stand-in treadmills (the radio handed to AppContext in place of rxandroidble's), and the steps of a treadmill run. */
final class TreadmillSteps {
    private TreadmillSteps() {}

    /** A new-model (346) ZhongYang treadmill. */
    static StandInTreadmill newModel() {
        return new StandInTreadmill("ZYBLE-A1", "AA:BB:CC:00:00:01", 346, 17, 5);
    }

    /**
     * Bluetooth on, location allowed, the radio with these treadmills; the link's background reads run
     * in line and timers on the main looper, so the looper clock alone paces polls and countdowns;
     * animations off (as in the developer settings), so the running scene's endless ones end at once;
     * a spoken prompt plays for 0.5 s; the run services are created when bound, in this process.
     */
    static TreadmillRadio nearby(StandInTreadmill... treadmills) throws Exception {
        TreadmillRadio radio = new TreadmillRadio();
        for (StandInTreadmill treadmill : treadmills) radio.inRange().add(treadmill);
        Field client = AppContext.class.getDeclaredField("bleClient");
        client.setAccessible(true);
        client.set(AppContext.getInstance(), radio);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(s -> AndroidSchedulers.mainThread());
        ValueAnimator.setDurationScale(0);
        DataSource spoken = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(RuntimeEnvironment.getApplication().getFilesDir() + "/sound.mp3"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(spoken) ? new ShadowMediaPlayer.MediaInfo(500, 0) : null);
        Field voice = TextToSpeecher.class.getDeclaredField("instance");
        voice.setAccessible(true);
        voice.set(null, null);
        System.setProperty("robolectric.bindRealServices", "true");
        return radio;
    }

    static void forget() {
        RxJavaHooks.reset();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The screen the activity asked for with startActivityForResult, started. */
    static ShadowActivity.IntentForResult openForResult(Activity from) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return asked;
    }

    static void answer(Activity from, ShadowActivity.IntentForResult asked, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Screens.idle();
    }

    /** The scan screen, opened from the treadmill screen's connect menu; it has scanned. */
    static Activity scanScreen(Activity indoor, ShadowActivity.IntentForResult[] asked) {
        Screens.view(indoor, R.id.device_connect).performClick();
        asked[0] = openForResult(indoor);
        Activity scan = Screens.start(new Intent(asked[0].intent));
        Screens.idleFor(1000);
        RecyclerView list = Screens.view(scan, R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return scan;
    }

    /** The row of the scan list, laid out. */
    static View row(Activity scan, int position) {
        RecyclerView list = Screens.view(scan, R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return list.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return Screens.<TextView>view(screen, id).getText().toString();
    }

    /** Connects the first treadmill the scan lists; back on the treadmill screen once its info came in. */
    static void connect(Activity indoor) {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        Activity scan = scanScreen(indoor, asked);
        row(scan, 0).findViewById(R.id.connect).performClick();
        Screens.idleFor(1000);
        answer(indoor, asked[0], scan);
        Screens.idleFor(500);
    }

    /** Taps start on the treadmill screen; the running screen opens, counts down and binds its service. */
    static InRunning startRun(Activity indoor) {
        Screens.view(indoor, R.id.start_run).performClick();
        Screens.idleFor(500);
        Activity running = Screens.next();
        assertEquals(InRunning.class, running.getClass());
        Screens.idleFor(8000);
        assertEquals(View.GONE, running.findViewById(R.id.count_down_bg).getVisibility());
        return (InRunning) running;
    }

    static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog instanceof MaterialDialog && dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    static String dialogText() {
        return dialog().getContentView().getText().toString();
    }

    static void agree() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idle();
    }
}
