/*
 * Tests that leave a run unfinished by destroying the running screen through the
 * ActivityController that RunSteps keeps in running, then open a pre-run screen again. The pre-run
 * screen's dialog offers the stored run: NEUTRAL continues it, POSITIVE saves and uploads it, and
 * NEGATIVE deletes it. Each outcome is checked through the screens shown, DbService's tables and
 * the records KsServer holds for user 10001. The last test repeats the continue path for the
 * sensor run, counting steps rather than GPS positions.
 */
package com.fenvavo.run.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.afollestad.materialdialogs.DialogAction;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.run.OutRunning;
import com.fenvavo.run.activity.run.SensorRunning;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.testing.Screens;
import java.util.List;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A run the app did not finish (it was killed): the pre-run screens offer to continue, save or abandon it. */
public class ResumeRunTest extends RunSteps {

    /** An outdoor run of 0.27 km in 1:40, whose screen and service went with the app. */
    private static HomeActivity killedOutdoorRun() {
        HomeActivity home = HomeScreens.logIn("13800000001");
        startOutdoorRun(home);
        // Runs to 330 m, shown later as 0.27 km.
        runNorth(10, 330);
        // Pausing, stopping and destroying the controller ends the screen the way the system does
        // when it kills the app.
        running.pause().stop().destroy();
        Screens.idle();
        // Empties the queue of started screens left over from the run.
        startedScreens();
        return home;
    }

    /** Opens the pre-run screen by this button of the Run tab: it asks what to do with the run left over. */
    private static Activity asked(HomeActivity home, int button) {
        Screens.view(home, button).performClick();
        Activity before = Screens.next();
        // Before any other step, the pre-run screen asks about the run left over.
        assertTrue(dialogText().startsWith("您有一条未保存的跑步记录："));
        return before;
    }

    @Test
    public void continuingCarriesOnFromTheStoredRun() {
        HomeActivity home = killedOutdoorRun();
        asked(home, R.id.outdoor_model);
        // The dialog reports the stored run's time and distance.
        assertTrue(dialogText().endsWith("用时 00:01:40，距离 0.27 公里，是否保存？"));
        press(DialogAction.NEUTRAL);
        OutRunning run = (OutRunning) startRunning();
        assertEquals("0.27 公里", text(run, R.id.preview_distance));
        // Both the distance and the time are restored from the stored run.
        assertEquals("01分40秒", text(run, R.id.preview_time));
        // the gap while the app was gone is not counted: 340 m on to 570 m
        runNorth(340, 600);
        // 0.27 km stored plus 260 m from 340 m to 600 m gives 0.50 km.
        assertEquals("0.50 公里", text(run, R.id.preview_distance));
        Screens.view(run, R.id.btn_finish).performClick();
        press(DialogAction.POSITIVE);
        Activity result = Screens.next();
        Screens.waitFor("the upload", () -> KsServer.records("10001").size() == 1);
        assertEquals("0.50 公里", text(result, R.id.distance));
        // The continued run is stored once, not as a second summary.
        assertEquals(1, DbService.getInstance(result).querySummary("").size());
    }

    @Test
    public void savingCommitsAndUploadsTheRun() {
        HomeActivity home = killedOutdoorRun();
        asked(home, R.id.outdoor_model);
        // POSITIVE saves the run from the dialog, without opening a running screen.
        press(DialogAction.POSITIVE);
        Screens.waitFor("the upload", () -> KsServer.records("10001").size() == 1);
        Screens.waitFor("the toast", () -> home.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0.27, KsServer.records("10001").get(0).getJSONObject("summary").getDoubleValue("dist"), 0);
        // No uncommitted record is left once the save is uploaded.
        assertNull(DbService.getInstance(home).queryUnCommitRecord());
        List<DayStats> days = DbService.getInstance(home).queryDayStats("");
        assertEquals(1, days.size());
        // The single local day row carries the detailid the server assigned.
        assertEquals(KsServer.records("10001").get(0).getIntValue("detailid"), (int) days.get(0).getDetailid());
    }

    @Test
    public void abandoningDeletesTheRun() {
        HomeActivity home = killedOutdoorRun();
        asked(home, R.id.outdoor_model);
        // NEGATIVE deletes the run: no summary, no day row, nothing uploaded.
        press(DialogAction.NEGATIVE);
        assertTrue(DbService.getInstance(home).querySummary("").isEmpty());
        assertTrue(DbService.getInstance(home).queryDayStats("").isEmpty());
        assertTrue(KsServer.records("10001").isEmpty());
    }

    @Test
    public void aSensorRunContinuesOnTheSensorScreenWithItsSteps() {
        HomeActivity home = HomeScreens.logIn("13800000001");
        Screens.view(home, R.id.inside_model).performClick();
        Screens.view(Screens.next(), R.id.sensor).performClick();
        // The clock now drives frames, because the sensor run's scenery never stops animating.
        framesWithTheClock();
        press(DialogAction.POSITIVE);
        startRunning();
        // One minute at two steps a second gives 120 steps before the app is killed.
        walk(60);
        running.pause().stop().destroy();
        Screens.idle();
        startedScreens();

        asked(home, R.id.inside_model);
        press(DialogAction.NEUTRAL);
        Activity run = startRunning();
        // The continued run opens on the sensor screen, not the outdoor one.
        assertEquals(SensorRunning.class, run.getClass());
        assertEquals("0.11 公里", text(run, R.id.preview_distance));
        // Thirty more seconds add 60 steps, for the 180 checked below.
        walk(30);
        Screens.view(run, R.id.btn_finish).performClick();
        press(DialogAction.POSITIVE);
        Activity result = Screens.next();
        // waitOnClock lets the clock move while polling, since frames are paused and timers run on
        // it.
        waitOnClock("the upload", () -> KsServer.records("10001").size() == 1);
        // a minute and then half a minute more: 180 steps
        assertEquals("180", text(result, R.id.summary_step));
        assertEquals("0.17 公里", text(result, R.id.distance));
        assertEquals("01分30秒", text(result, R.id.total_time));
        assertEquals(1, DbService.getInstance(run).querySummary("").size());
    }
}
