package com.fenvavo.run.treadmill;

import static com.fenvavo.run.treadmill.TreadmillSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.dao.UserConfig;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import treadmill.KsTreadmill;

/** A "FenvaVo" treadmill: the Ks frames over the serial link. The view package is instrumented, so a preset ring times a press on the looper clock. */
@Config(instrumentedPackages = "com.fenvavo.run.view")
public class KsTreadmillRunTest extends ServerTest {
    /**
     * Runs after every test, undoing the Rx scheduler hooks and the robolectric.bindRealServices
     * property that TreadmillSteps.nearby set, so the next test starts from defaults.
     */
    @After
    public void forget() {
        TreadmillSteps.forget();
    }

    /** The preset ring at this place in the open popup. */
    private static View preset(InRunning running, int position) {
        // Only meaningful once a btn_speed or btn_incline click has opened the popup and the
        // looper has idled.
        RecyclerView list = running.popupWindow.getContentView().findViewById(R.id.list);
        // Laying the list out at 720×300 makes its rows real children; position is zero-based, so
        // 2 is the third ring.
        return TreadmillSteps.laidOut(list, 300).getChildAt(position).findViewById(R.id.progress);
    }

    /** A finger on the view for this long. */
    private static void press(View view, long millis) {
        // downTime and eventTime start equal, and the up event reuses down as its downTime, so the
        // view sees a single gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the looper clock here lets a long-press timer in the view fire; with millis 0
        // the pair is a plain tap.
        Screens.idleFor(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The extra second lets whatever the release triggers, such as a command to the belt or a
        // popup change, run before the caller asserts.
        Screens.idleFor(1000);
    }

    private static KsTreadmill fenvaVo() {
        // The same name pattern and numbers as TreadmillSteps.newModel, but a KsTreadmill, so the
        // Ks serial frames are exercised.
        return new KsTreadmill("FenvaVo-T1", "AA:BB:CC:00:00:04", 346, 17, 5);
    }

    @Test
    public void fenvaVoRunWithSpeedAndInclinePresetsFromTheUsersConfig() throws Exception {
        KsTreadmill belt = fenvaVo();
        Activity indoor = TreadmillSteps.linkedTreadmillScreen(belt);
        assertEquals("已连接 FenvaVo-T1", text(indoor, R.id.ble_connect));
        InRunning running = TreadmillSteps.startRun(indoor);
        assertTrue(belt.isRunning());
        // Five seconds of polls let the screen show the belt's starting 1.0 km/h.
        Screens.idleFor(5000);
        assertEquals("1.0 km/h", text(running, R.id.btn_speed));

        // the third speed preset (10 km/h) held and set to 7.5 km/h, kept in the user's config, then tapped
        Screens.view(running, R.id.btn_speed).performClick();
        Screens.idleFor(500);
        // Holding for 1500 ms turns the tap into a long press, which opens the seek bar for
        // editing this preset.
        press(preset(running, 2), 1500);
        View popup = running.popupWindow.getContentView();
        ((SeekBar) popup.findViewById(R.id.seekBar)).setProgress(65);
        press(popup.findViewById(R.id.save_progress), 0);
        // Progress 65 comes back as 75, which is 7.5 km/h in tenths. getSpeed2 is the slot that
        // index 2 of setSpeed writes in the tests below.
        assertEquals(75, DbService.getInstance(running).loadNewerUserConfig().getSpeed2().intValue());
        // A plain tap now sends the edited preset, and belt.speed() reads the same 75 tenths.
        press(preset(running, 2), 0);
        assertEquals(75, belt.speed());

        Screens.view(running, R.id.btn_incline).performClick();
        Screens.idleFor(500);
        press(preset(running, 1), 0);
        assertEquals(4, belt.incline());
        // Choosing a preset also closes the popup.
        assertFalse(running.popupWindow.isShowing());
        // A minute at 7.5 km/h builds up distance before the displays are checked.
        Screens.idleFor(60_000);
        assertEquals("7.5 km/h", text(running, R.id.btn_speed));
        assertEquals("4.0%", text(running, R.id.btn_incline));

        // Metres truncated to hundredths of a km. For example, 1257 m gives floor(125.7) = 125, so
        // 1.25 and "1.25".
        String km = String.format("%.2f", Math.floor(belt.metres() / 10) / 100);
        // The distance is captured before finishing, and the result screen must show the same
        // truncated value.
        Activity result = TreadmillSteps.finishToResult(running, belt);
        assertEquals(km + " 公里", text(result, R.id.distance));
    }

    @Test
    public void aLostSerialLinkIsReconnectedFromTheTitle() throws Exception {
        // Because the belt is a KsTreadmill, loseAndReconnect also opens a fresh serial link
        // before the title is tapped.
        TreadmillSteps.loseAndReconnect(fenvaVo());
    }

    @Test
    public void aSpeedPresetBeyondTheTreadmillsRangeIsNotSent() throws Exception {
        KsTreadmill belt = fenvaVo();
        Activity indoor = TreadmillSteps.linkedTreadmillScreen(belt);
        UserConfig config = AppContext.getInstance().getUserConfig();
        // Index 2 is the third ring, tapped below; 200 tenths is 20 km/h.
        config.setSpeed(2, 200); // kept from a faster treadmill
        AppContext.getInstance().saveUserConfig(config);
        InRunning running = TreadmillSteps.startRun(indoor);

        Screens.view(running, R.id.btn_speed).performClick();
        Screens.idleFor(500);
        press(preset(running, 2), 0);
        // The refusal is a toast only. The display stays at 1.0 km/h, and after two more seconds
        // the belt still reads 10 tenths, so nothing was sent.
        assertEquals("当前设备不支持该速度，请重新自定义。", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0 km/h", text(running, R.id.btn_speed));
        Screens.idleFor(2000);
        assertEquals(10, belt.speed());
    }

    @Test
    public void anInclinePresetBeyondTheTreadmillsRangeIsNotSent() throws Exception {
        KsTreadmill belt = fenvaVo();
        Activity indoor = TreadmillSteps.linkedTreadmillScreen(belt);
        UserConfig config = AppContext.getInstance().getUserConfig();
        // Index 2 is the incline ring tapped below. The belt still reads 0 afterwards, so the
        // command was never sent.
        config.setIncline(2, 15); // kept from a steeper treadmill
        AppContext.getInstance().saveUserConfig(config);
        InRunning running = TreadmillSteps.startRun(indoor);

        Screens.view(running, R.id.btn_incline).performClick();
        Screens.idleFor(500);
        press(preset(running, 2), 0);
        assertEquals("当前设备不支持该坡度，请重新自定义。", ShadowToast.getTextOfLatestToast());
        Screens.idleFor(2000);
        assertEquals(0, belt.incline());
    }
}
