/*
 * End-to-end Robolectric tests of the outdoor run. Each test logs in, passes the pre-run screen,
 * feeds GPS positions and accelerometer steps through the RunSteps helpers on Robolectric's clock,
 * and then checks what the running screen, its dialogs and the result screen show. Uploads are
 * checked against the records KsServer keeps for user 10001, and local storage through DbService.
 * Spoken announcements are read from the spoken list that RunSteps fills in its @Before method.
 * Dialogs are read and answered through dialogText and press, which act on the latest
 * MaterialDialog, so each call must come while the intended dialog is the latest one.
 */
package com.fenvavo.run.run;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TimePicker;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.run.OutRunning;
import com.fenvavo.run.activity.run.OutRunningActivity;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.utils.FormatUtils;
import java.util.Arrays;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OutdoorRunTest extends RunSteps {

    @Test
    public void outdoorRunOfOnePointTwoKilometresIsTimedMappedSpokenAndUploaded() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        OutRunning run = startOutdoorRun(home);
        // from the second fix (20 m on) a point is kept every 40 m, trailing the runner
        runNorth(10, 1230);
        // The last position, at 1230 m, is not yet fully counted; it only shows up once the run is
        // paused, which gives 1.21.
        assertEquals("1.19 公里", text(run, R.id.preview_distance));
        // the first kilometre was spoken: "you have run" "one" "kilometre" ...
        byte[] km = clips(R.raw.girl_sport_achive, R.raw.girl_one, R.raw.girl_kilometer);
        // Only one announcement has been made by 1.19 km; its sequence is longer than the three
        // clips, so only its opening bytes are compared.
        assertEquals(1, spoken.size());
        assertArrayEquals(km, Arrays.copyOf(spoken.get(0), km.length));
        // the route is drawn on the map, which follows the runner
        AMap map = Screens.<MapView>view(run, R.id.map).getMap();
        // The camera follows the last position, 1230 m north of LAT; the tolerance of 1e-7 degrees
        // is about 1.1 cm (1e-7 × 111195 m).
        assertEquals(LAT + 1230 * METRE, map.getCameraPosition().target.latitude, 1e-7);
        // Counts paths drawn in the route's colour, rgb(255, 102, 102); any count above zero means
        // the route is on the map.
        assertTrue(linesDrawn(Screens.view(run, R.id.map), Color.rgb(255, 102, 102)) > 0);

        // the steps (two a second) become the metric shown
        Screens.view(run, R.id.layout_drawer).performClick();
        // The drawer opens a popup window. Its RecyclerView has no child rows until it is measured
        // and laid out, here at 720 × 1280, so getChildAt can reach the rows.
        RecyclerView metrics = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.recyclerView);
        metrics.measure(0, 0);
        metrics.layout(0, 0, 720, 1280);
        // The seventh row selects total steps, as the next assertion checks.
        metrics.getChildAt(6).performClick();
        assertEquals(run.getString(R.string.total_steps), text(run, R.id.optional_preview_item_name));
        // Each position comes after walk(3), which is six steps. So 123 positions (10 m to 1230 m,
        // every 10 m) make 738 steps, and the bound of 700 leaves room.
        assertTrue(Integer.parseInt(text(run, R.id.optional_preview_item_content)) > 700);

        // pause: the fix still buffered counts, the clock stops; then go on
        Screens.view(run, R.id.btn_pause).performClick();
        Screens.idle();
        assertEquals(run.getString(R.string.keep_on), text(run, R.id.btn_pause));
        assertEquals("1.21 公里", text(run, R.id.preview_distance));
        String time = text(run, R.id.preview_time);
        // Five seconds of clock pass while paused, and the time text must not change.
        Screens.idleFor(5000);
        assertEquals(time, text(run, R.id.preview_time));
        Screens.view(run, R.id.btn_pause).performClick();
        Screens.idle();
        assertEquals(run.getString(R.string.pause), text(run, R.id.btn_pause));

        // the lock hides the controls until its slider is drawn to the right
        run.getToolbarNavigationView().performClick();
        View lock = Screens.view(run, R.id.lock_screen);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, Screens.view(run, R.id.btn_running_controller).getVisibility());
        // Drags from x = 60 to 10 short of the right edge, 60 above the lock's bottom.
        swipe(lock, 60, lock.getWidth() - 10, lock.getHeight() - 60);
        // Once unlocked, the lock becomes INVISIBLE rather than GONE, and the controls are visible
        // again.
        assertEquals(View.INVISIBLE, lock.getVisibility());
        assertEquals(View.VISIBLE, Screens.view(run, R.id.btn_running_controller).getVisibility());
        // the voice is switched off for outdoor runs
        Screens.view(run, R.id.menu_voice).performClick();
        assertEquals("户外跑语音播报已关闭", ShadowToast.getTextOfLatestToast());
        // The voice choice is stored in the user config under the key "1", which now reads false.
        assertFalse(AppContext.getInstance().getUserConfig().getVoiceSwitch("1"));

        Screens.view(run, R.id.btn_finish).performClick();
        // Over a tenth of a kilometre, the finish dialog is the legal-data tip, and confirming it
        // opens the result screen.
        assertEquals(run.getString(R.string.tip_upload_legal_data), dialogText());
        press(DialogAction.POSITIVE);
        Activity result = Screens.next();
        assertEquals(RunResultActivity.class, result.getClass());
        assertTrue(result.getIntent().getBooleanExtra("new_record", false));
        // Polls until KsServer holds exactly one record for user 10001.
        Screens.waitFor("the upload", () -> KsServer.records("10001").size() == 1);
        JSONObject uploaded = KsServer.records("10001").get(0);
        assertEquals(1.21, uploaded.getJSONObject("summary").getDoubleValue("dist"), 0);
        // Exactly one local day-stats row carries the detailid the server received, which links
        // the local copy to the upload.
        assertEquals(1, DbService.getInstance(result).queryDayStats("where detailid = ?", uploaded.getString("detailid")).size());
        assertEquals("1.21 公里", text(result, R.id.distance));
        assertEquals(time, text(result, R.id.total_time));
        // one split of a kilometre, and the total
        RecyclerView splits = Screens.view(result, R.id.recyclerView);
        // Two rows for 1.21 km: the whole first kilometre and the total.
        assertEquals(2, splits.getAdapter().getItemCount());
        assertEquals("1", text(splits.getChildAt(0), R.id.count));
        assertEquals("1.21", text(splits.getChildAt(1), R.id.count));
        // the charts (speed first) draw their line
        assertTrue(linesDrawn(Screens.view(result, R.id.chart), result.getResources().getColor(R.color.primary_text)) > 0);
        // the Run tab counts it in this week
        assertEquals("1.21", text(home, R.id.total_distance_week));
    }

    @Test
    public void theArrowOfTheMapRunningScreenRaisesTheLockSlider() {
        HomeScreens.logIn("13800000001");
        // createIntent(null) opens the map running screen directly, without going through the
        // pre-run screen.
        Activity run = Screens.start(OutRunningActivity.createIntent(null));
        Screens.view(run, R.id.up_row).performClick();
        assertEquals(View.VISIBLE, Screens.view(run, R.id.slider_relativeLayout).getVisibility());
        assertEquals(View.VISIBLE, Screens.view(run, R.id.gray_overlay).getVisibility());
        assertEquals(View.GONE, Screens.view(run, R.id.bottom_layout).getVisibility());
        assertEquals(View.INVISIBLE, Screens.view(run, R.id.up_row).getVisibility());
        assertFalse(Screens.view(run, R.id.slide_relativeLayout).isEnabled());
    }

    @Test
    public void aPaceOfFivePointOneMinutesShowsSixSeconds() {
        // A tenth of a minute is 6 s, so 5.1 minutes is written as 5'06".
        assertEquals("5'06\"", FormatUtils.paceFormat(5.1d));
    }

    @Test
    public void onANetworkFixTheRunAsksFirstAndUnderATenthOfAKilometreItIsDiscarded() {
        HomeActivity home = HomeScreens.logIn("13800000001");
        Screens.view(home, R.id.outdoor_model).performClick();
        Activity before = Screens.next();
        // first, the tip to keep the app alive
        assertEquals(before.getString(R.string.setting_alive_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A position from the network provider alone makes the pre-run screen report poor GPS.
        fix(LocationManager.NETWORK_PROVIDER, 0);
        Screens.idle();
        assertEquals(before.getString(R.string.locating_by_poor_gps), text(before, R.id.gps_location));
        Screens.view(before, R.id.start_run).performClick();
        // With poor GPS, starting the run asks for confirmation first.
        assertEquals(before.getString(R.string.tip_poor_gps_dialog), dialogText());
        press(DialogAction.POSITIVE);
        // Uses startRunning rather than startOutdoorRun, because startOutdoorRun asserts the
        // rich-GPS text.
        OutRunning run = (OutRunning) startRunning();

        runNorth(10, 80);
        Screens.view(run, R.id.btn_finish).performClick();
        // 80 m is under a tenth of a kilometre, so the finish dialog warns that the data is
        // invalid. Confirming ends the run with no result screen, no local summary and no upload.
        assertEquals(run.getString(R.string.tip_upload_illegal_data), dialogText());
        press(DialogAction.POSITIVE);
        assertTrue(run.isFinishing());
        assertFalse(startedScreens().contains(RunResultActivity.class.getName()));
        assertTrue(DbService.getInstance(run).querySummary("").isEmpty());
        assertTrue(KsServer.records("10001").isEmpty());
    }

    @Test
    public void aTimeTargetFillsItsRingAndAsksToFinishWhenReached() {
        HomeActivity home = HomeScreens.logIn("13800000001");
        Screens.view(home, R.id.outdoor_model).performClick();
        Activity before = Screens.next();
        Screens.view(before, R.id.item_mode_target).performClick();
        // The target chooser is started for a result, which Robolectric only records. The test
        // starts it from a copy of that intent and later hands its result back.
        ShadowActivity.IntentForResult choose = shadowOf(before).getNextStartedActivityForResult();
        Activity chooser = Screens.start(new Intent(choose.intent));
        Screens.view(chooser, R.id.target_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.dialog_time_timePicker);
        // Sets a one-minute target.
        time.setCurrentMinute(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result code and data to the pre-run screen, as the system would.
        shadowOf(before).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(before.getString(R.string.d_target_time, 1), text(before, R.id.tv_mode_target));
        gps(0);
        Screens.idle();
        Screens.view(before, R.id.start_run).performClick();
        // The countdown is waited out on the screen Screens.next returns, because startRunning is
        // not used here.
        OutRunning run = (OutRunning) afterCountdown(Screens.next());
        assertEquals(View.VISIBLE, Screens.view(run, R.id.layout_round_progress).getVisibility());

        // Ten positions, from 10 m to 100 m, take 3 s each: 30 s of the one-minute target, hence
        // 49 to 52 per cent.
        runNorth(10, 100);
        // half a minute of the minute
        int half = Integer.parseInt(text(run, R.id.tv_progress).replace("%", ""));
        assertTrue(half >= 49 && half <= 52);
        // No MaterialDialog is open yet, so the app has not asked to finish.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // Ten more positions bring the time to 60 s. The ring reads 100%, a toast reports the
        // target done, and the finish dialog opens without a tap.
        runNorth(110, 200);
        assertEquals("100%", text(run, R.id.tv_progress));
        assertEquals("目标已完成", ShadowToast.getTextOfLatestToast());
        assertEquals(run.getString(R.string.tip_upload_legal_data), dialogText());
        press(DialogAction.POSITIVE);
        assertEquals(RunResultActivity.class, Screens.next().getClass());
    }
}
