package com.fenvavo.run.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.Treadmills;
import com.fenvavo.run.utils.TextToSpeecher;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import treadmill.KsTreadmill;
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
     * The radio with these treadmills, location allowed; the link's background reads run
     * in line and timers on the main looper, so the looper clock alone paces polls and countdowns;
     * animations off (as in the developer settings), so the running scene's endless ones end at once;
     * a spoken prompt plays for 0.5 s; the run services are created when bound, in this process.
     */
    static TreadmillRadio nearby(StandInTreadmill... treadmills) throws Exception {
        TreadmillRadio radio = Treadmills.handToApp(treadmills);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(s -> AndroidSchedulers.mainThread());
        ValueAnimator.setDurationScale(0);
        DataSource spoken = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(RuntimeEnvironment.getApplication().getFilesDir() + "/sound.mp3"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(spoken) ? new ShadowMediaPlayer.MediaInfo(500, 0) : null);
        Field voice = TextToSpeecher.class.getDeclaredField("instance"); // a singleton: forget an earlier test's app
        voice.setAccessible(true);
        voice.set(null, null);
        System.setProperty("robolectric.bindRealServices", "true");
        return radio;
    }

    static void forget() {
        RxJavaHooks.reset();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The screen the activity asked for with startActivityForResult (taken off the started list), started. */
    static Activity openForResult(Activity from, ShadowActivity.IntentForResult[] asked) {
        asked[0] = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Screens.start(new Intent(asked[0].intent));
        Screens.idleFor(1000);
        return screen;
    }

    /** The screen closed with its result, which the asking activity receives. */
    static void answer(Activity from, ShadowActivity.IntentForResult asked, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Screens.idleFor(500);
    }

    /** A list laid out on a phone-wide strip of this height, so that it shows its rows. */
    static <T extends ViewGroup> T laidOut(T list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        return list;
    }

    /** A row of the scan list. */
    static View row(Activity scan, int position) {
        return laidOut(Screens.<RecyclerView>view(scan, R.id.recyclerView), 1000).getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return Screens.<TextView>view(screen, id).getText().toString();
    }

    /** Taps connect on a row of the scan list; back on the treadmill screen once the treadmill's info came in. */
    static void connectRow(Activity indoor, ShadowActivity.IntentForResult asked, Activity scan, int position) {
        row(scan, position).findViewById(R.id.connect).performClick();
        Screens.idleFor(1000);
        if (!scan.isFinishing()) agree(); // the other treadmill was connected: swap
        Screens.idleFor(1000);
        answer(indoor, asked, scan);
    }

    /** Connects the first treadmill the scan lists, from the treadmill screen's connect menu. */
    static void connect(Activity indoor) {
        Screens.view(indoor, R.id.device_connect).performClick();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        Activity scan = openForResult(indoor, asked);
        connectRow(indoor, asked[0], scan, 0);
    }

    /** The Run tab's treadmill button. */
    static Activity treadmillScreen(HomeActivity home) {
        Screens.view(home, R.id.inside_model).performClick();
        return Screens.next();
    }

    /** Logged in as a seed runner, on the treadmill screen, linked to this treadmill. */
    static Activity linkedTreadmillScreen(StandInTreadmill belt) throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        nearby(belt);
        Activity indoor = treadmillScreen(home);
        connect(indoor);
        return indoor;
    }

    /** A row of a list view whose name reads so; null if none. */
    static View listRow(ListView list, String name) {
        laidOut(list, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.ble_name);
            if (label != null && label.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    /** The strap found by the heart-rate screen (opened from the menu) and connected; it reads its first beats. */
    static Activity connectStrap(Activity runScreen) {
        Screens.view(runScreen, R.id.device_heartbeat).performClick();
        Activity discover = Screens.next();
        ListView list = Screens.view(discover, R.id.listview);
        Screens.waitFor("the strap", () -> {
            Screens.idleFor(200);
            return listRow(list, "HRM Strap") != null;
        });
        listRow(list, "HRM Strap").findViewById(R.id.connect).performClick();
        Screens.waitFor("the beats", () -> {
            Screens.idleFor(200);
            return text(discover, R.id.heart_num).matches("[0-9]+");
        });
        return discover;
    }

    /** Taps the view showing this text (a menu action, say). */
    static void tap(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + label, found.isEmpty());
        found.get(0).performClick();
        Screens.idle();
    }

    /** Taps start on the treadmill screen; the running screen opens, counts down and binds its service. */
    static InRunning startRun(Activity indoor) {
        Screens.view(indoor, R.id.start_run).performClick();
        Screens.idleFor(500);
        Activity running = Screens.next();
        assertEquals(InRunning.class, running.getClass());
        Screens.idleFor(8000);
        assertEquals(View.GONE, running.findViewById(R.id.count_down_bg).getVisibility());
        // a treadmill counting down answers more than one poll with "starting": the same singleTask screen, asked for again
        while (Screens.peekNextScreen() != null && RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(Screens.peekNextScreen(), 0).activityInfo.name.equals(InRunning.class.getName())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return (InRunning) running;
    }

    /**
     * Linked to this treadmill and running when it leaves the range: the time stalls and the title
     * offers to reconnect; back in range (the phone's next RFCOMM socket reaching a serial one), a tap
     * on the title links it again and the run goes on.
     */
    static void loseAndReconnect(StandInTreadmill belt) throws Exception {
        Activity indoor = linkedTreadmillScreen(belt);
        InRunning running = startRun(indoor);

        belt.leaveRange();
        Screens.idleFor(2000);
        assertEquals("点击重连", running.getTitle().toString());
        String stalled = text(running, R.id.preview_time);
        Screens.idleFor(5000);
        assertEquals(stalled, text(running, R.id.preview_time));

        belt.enterRange();
        if (belt instanceof KsTreadmill) Treadmills.serialLink((KsTreadmill) belt);
        running.getToolbar().performClick();
        Screens.idleFor(2000);
        assertEquals("跑步中", running.getTitle().toString());
        assertEquals("跑步机已恢复", ShadowToast.getTextOfLatestToast());
        assertNotEquals(stalled, text(running, R.id.preview_time));
        assertTrue(belt.isRunning());
    }

    /** Finish tapped on a run long enough to keep, and confirmed: the belt stops and the result opens. */
    static Activity finishToResult(InRunning running, StandInTreadmill belt) {
        Screens.view(running, R.id.btn_finish).performClick();
        assertEquals(running.getString(R.string.tip_upload_legal_data), dialogText());
        agree();
        Screens.idleFor(1000);
        assertFalse(belt.isRunning());
        Activity result = Screens.next();
        assertEquals(RunResultActivity.class, result.getClass());
        Screens.idleFor(1000);
        return result;
    }

    /** Android destroys a screen that finished; under Robolectric the test does. */
    static void destroyFinished(Activity screen) {
        assertTrue(screen.isFinishing());
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnDestroy(screen);
        Screens.idle();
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
