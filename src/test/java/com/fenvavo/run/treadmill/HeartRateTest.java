/*
 * Tests the heart-rate strap and the heart-rate running mode of the treadmill screen. The strap is
 * the first entry of HeartRateStrap's in-range list, shared across tests, and its bpm field is
 * what the app reads, so forget resets it to 72 after each test. The first test connects and
 * disconnects the strap, then opens the zone screen for a result and checks its six edge values
 * against expected(max, offset), where max is 220 minus the seed runner's age. It then turns on
 * speed control, answers the indoor screen and reads what was kept. The second test runs on a belt
 * and checks that speed changes as beat pushes the readings below or above the saved zone.
 */
package com.fenvavo.run.treadmill;

import static com.fenvavo.run.treadmill.TreadmillSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.webkit.WebView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.run.HRHelpActivity;
import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.activity.run.RunModeHeartRateActivity;
import com.fenvavo.run.entity.HeartRateControlSpeed;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import inmethod.android.bt.HeartRateStrap;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import treadmill.StandInTreadmill;

/** The engine package is instrumented, so its clock reads (System.currentTimeMillis) follow the looper clock too. */
@Config(instrumentedPackages = "com.fenvavo.run.engine")
public class HeartRateTest extends ServerTest {
    /**
     * inRange() is a shared list, so a bpm set here outlives the test unless forget resets it.
     */
    private final HeartRateStrap strap = HeartRateStrap.inRange().get(0);

    @After
    public void forget() {
        TreadmillSteps.forget();
        strap.bpm = 72;
    }

    /** A zone row's cells as the window laid them out: each shows whole. */
    private static List<View> cells(Activity zones, int id) {
        // Each cell's global visible rect must match its full size, so any clipped cell fails
        // before positions are compared.
        RecyclerView list = Screens.view(zones, id);
        List<View> cells = new ArrayList<>();
        Rect shown = new Rect();
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(R.id.text);
            cell.getGlobalVisibleRect(shown);
            assertEquals("cell " + i + " shown whole", cell.getWidth() + "x" + cell.getHeight(), shown.width() + "x" + shown.height());
            cells.add(cell);
        }
        return cells;
    }

    private static int left(View view) {
        // getLocationInWindow fills x and y; only x is used.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /** The zone edges the heart-rate mode screen shows; 60 % ... 90 % and their values stand centred on the band edges. */
    private static List<String> edges(Activity zones) {
        // Without this second of looper time, the count-up animation would leave the values short
        // of their final numbers.
        Screens.idleFor(1000); // the edges count up to their values
        List<View> percents = cells(zones, R.id.recycleListView_percent);
        List<View> values = cells(zones, R.id.recycleListView_custom);
        List<View> bands = cells(zones, R.id.recycleListView_type);
        for (int i = 1; i < 5; i++) {
            // The edge is the midpoint between band i-1's right side and band i's left side; e.g.
            // band 0 at left 0, width 60 and band 1 at left 62 give (0+60+62)/2 = 61 in integer
            // division.
            int edge = (left(bands.get(i - 1)) + bands.get(i - 1).getWidth() + left(bands.get(i))) / 2;
            for (View label : new View[]{percents.get(i), values.get(i)}) {
                // A label's centre is left + width/2f, allowed 3 px off; only indices 1 to 4 are
                // checked, so the first and last labels may sit anywhere.
                assertEquals("label " + i + " on the band edge", edge, left(label) + label.getWidth() / 2f, 3);
            }
        }
        List<String> edges = new ArrayList<>();
        for (View value : values) edges.add(text(value, R.id.text));
        return edges;
    }

    /** 50 % ... 90 % and 100 % of the maximum, rounded up, and the stage's offset. */
    private static List<String> expected(int max, int offset) {
        List<String> edges = new ArrayList<>();
        // For max 185 the edges are ceil(92.5)=93, 111, ceil(129.5)=130, 148, ceil(166.5)=167,
        // then 185; an offset of -5 shifts each, giving 88 ... 180.
        for (int tenth = 5; tenth <= 9; tenth++) edges.add(String.valueOf((int) Math.ceil(max * tenth / 10d) + offset));
        edges.add(String.valueOf(max + offset));
        return edges;
    }

    @Test
    public void aStrapIsConnectedItsBeatsShownAndTheHeartZonesSavedWithTheSpeedControl() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        TreadmillSteps.nearby();
        strap.bpm = 96;
        Activity indoor = TreadmillSteps.treadmillScreen(home);
        Activity discover = TreadmillSteps.connectStrap(indoor);
        assertEquals("96", text(discover, R.id.heart_num));
        assertEquals("心率 96", text(indoor, R.id.ble_heart_rate));
        // The connected strap is saved as JSON under myDevices with its deviceAddress.
        assertEquals(strap.address, JSON.parseObject(AppContext.getNoClearString("myDevices", "")).getString("deviceAddress"));
        View saved = TreadmillSteps.listRow(Screens.view(discover, R.id.listview), "HRM Strap"); // now among "my devices"
        assertEquals("断开", TreadmillSteps.text(saved, R.id.connect));
        // The saved row's button now disconnects, after which the app holds no heart rate.
        saved.findViewById(R.id.connect).performClick();
        assertEquals("--", text(discover, R.id.heart_num));
        assertNull(AppContext.getInstance().getHeartRate());

        // the seed runner is a man born on 1985-06-01: zones of 220 - age, a general stage takes 5 off
        Screens.view(indoor, R.id.item_mode_heart).performClick();
        // openForResult fills this one-element array with the request, so answer can reply to it
        // later.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        Activity zones = TreadmillSteps.openForResult(indoor, asked);
        assertEquals(RunModeHeartRateActivity.class, zones.getClass());
        Calendar now = Calendar.getInstance();
        // A year is taken off before June; any day in June counts the full year, as the birthday
        // is June 1. E.g. in March 2024 the age is 2024 - 1985 - 1 = 38, so max is 182.
        int age = now.get(Calendar.YEAR) - 1985 - (now.get(Calendar.MONTH) < Calendar.JUNE ? 1 : 0);
        int max = 220 - age;
        assertEquals(expected(max, 0), edges(zones));
        Screens.view(zones, R.id.rl_stage).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.general)).setChecked(true);
        Screens.idle();
        assertEquals(expected(max, -5), edges(zones));

        TreadmillSteps.tap(zones, "帮助");
        Activity help = Screens.next();
        assertEquals(HRHelpActivity.class, help.getClass());
        // The help page URL is built from the same ks.server property the app talks to.
        assertEquals(System.getProperty("ks.server") + "infoHR.html", shadowOf(Screens.<WebView>view(help, R.id.webview)).getLastLoadedUrl());
        help.onBackPressed();
        TreadmillSteps.destroyFinished(help);

        Screens.view(zones, R.id.run_mode_heart_speed_sb).performClick();
        Screens.view(zones, R.id.btn_setting).performClick();
        TreadmillSteps.agree();
        // maxhr carries the general stage's offset, max - 5.
        assertEquals(max - 5, shadowOf(zones).getResultIntent().getIntExtra("maxhr", 0));
        HeartRateControlSpeed control = (HeartRateControlSpeed) shadowOf(zones).getResultIntent().getSerializableExtra("control_speed");
        assertTrue(control.isOpen());
        TreadmillSteps.answer(indoor, asked[0], zones);
        JSONObject kept = JSON.parseObject(AppContext.getNoClearString("HeartRateControlSpeed10001", ""));
        // The general stage is kept as stage 2.
        assertEquals(2, kept.getIntValue("stage"));
        assertTrue(kept.getBooleanValue("open"));
        assertEquals(control.getHeartSpeedMin(), kept.getIntValue("heartSpeedMin"));
        assertEquals(205, AppContext.get("target_mode", 0));
    }

    /** The runner's heart beats about so fast for that many seconds (readings vary, as a strap's do). */
    private void beat(int bpm, int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Readings alternate bpm and bpm + 1; beat(100, 3) gives 100, 101, 100.
            strap.bpm = bpm + i % 2;
            // Each second moves the looper clock 1000 ms, and with the instrumented engine its
            // clock follows.
            Screens.idleFor(1000);
        }
    }

    /** The colour at the top of the heart-rate circle, as the view draws itself now. */
    private static int circleTop(View heart) {
        Bitmap drawn = Bitmap.createBitmap(heart.getWidth(), heart.getHeight(), Bitmap.Config.ARGB_8888);
        heart.draw(new Canvas(drawn));
        // Reads row 12 at the horizontal centre, so the view must be at least 13 px tall.
        return drawn.getPixel(heart.getWidth() / 2, 12);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void heartRateControlSpeedsTheBeltUpBelowTheZoneAndDownAboveIt() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        StandInTreadmill belt = TreadmillSteps.newModel();
        TreadmillSteps.nearby(belt);
        Activity indoor = TreadmillSteps.treadmillScreen(home);
        TreadmillSteps.connectStrap(indoor);
        Screens.view(indoor, R.id.item_mode_heart).performClick();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        Activity zones = TreadmillSteps.openForResult(indoor, asked);
        Screens.view(zones, R.id.run_mode_heart_speed_sb).performClick();
        Screens.view(zones, R.id.btn_setting).performClick();
        TreadmillSteps.agree();
        HeartRateControlSpeed control = (HeartRateControlSpeed) shadowOf(zones).getResultIntent().getSerializableExtra("control_speed");
        TreadmillSteps.answer(indoor, asked[0], zones);
        TreadmillSteps.connect(indoor);
        InRunning running = TreadmillSteps.startRun(indoor);
        assertEquals(View.VISIBLE, running.findViewById(R.id.heart_mode).getVisibility());

        // checked at whole minutes of the belt's time: below the zone, half a km/h faster
        beat(control.getHeartSpeedMin() - 20, 55);
        // belt.speed() counts tenths of km/h: 15 is shown as 1.5 km/h.
        assertEquals(15, belt.speed());
        assertEquals("1.5 km/h", text(running, R.id.btn_speed));
        int below = circleTop(running.findViewById(R.id.heart_mode));
        // A non-zero alpha shows the circle is drawn at that pixel.
        assertNotEquals(0, Color.alpha(below));
        // above it, half a km/h slower
        beat(control.getHeartSpeedMax() + 10, 60);
        assertEquals(10, belt.speed());
        assertEquals("1.0 km/h", text(running, R.id.btn_speed));
        // the circle takes the colour of the latest reading's zone
        assertNotEquals(below, circleTop(running.findViewById(R.id.heart_mode)));
    }
}
