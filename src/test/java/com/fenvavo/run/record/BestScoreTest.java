/*
 * Drives the best-score screen from the home screen and checks the two times that each of its four
 * rows shows against the runs the test server holds. The helpers open the screen, wait until all
 * four rows are bound, and read a row's season best and personal best joined by a space, with
 * dashes meaning no time. One test uploads a run kept on the phone through the run history,
 * follows a cell to the result screen, deletes that run and changes the filter. The other checks
 * that the list last fetched is shown while offline.
 */
package com.fenvavo.run.record;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.record.BestScoreActivity;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.fenvavo.run.utils.RunRecordManager;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BestScoreTest extends ServerTest {

    /**
     * Clicks the record tab's best-score entry and takes the screen started next, failing unless
     * it is a BestScoreActivity.
     */
    static Activity openBest(HomeActivity home) {
        Screens.view(home, R.id.layout_best_score).performClick();
        Activity best = Screens.next();
        assertEquals(BestScoreActivity.class, best.getClass());
        return best;
    }

    /** Season best and personal best of the row at position, as shown. */
    static String times(Activity best, int position) {
        RecyclerView list = Screens.view(best, R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for a row not yet laid out, so callers first
        // wait with waitRows.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return RecordSteps.text(row, R.id.best_tv_year) + " " + RecordSteps.text(row, R.id.best_tv_history);
    }

    static View cell(Activity best, int position, int id) {
        RecyclerView list = Screens.view(best, R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Waits for exactly four items and for the holder at position 3 to exist, so that times and
     * cell can reach every row.
     */
    static void waitRows(Activity best) {
        RecyclerView list = Screens.view(best, R.id.recyclerView);
        Screens.waitFor("record.bestList", () -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
    }

    /** A 10.2 km run uploaded today is this season's best at 5 and 10 km; the 2016 runs stay the personal bests. */
    @Test
    public void bestScoresComeFromTheUploadedRunsAndACellOpensItsRun() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        RecordSteps.localRun("1", 10.2f, 3000, 700.0);
        Activity history = RunHistoryTest.openHistory(home);
        Screens.view(history, R.id.upload).performClick();
        // The server starts with three runs for this account, so a count of four means the phone's
        // run arrived; index 3 below is that run.
        Screens.waitFor("record.upload", () -> KsServer.records("10003").size() == 4);
        history.finish();

        Activity best = openBest(home);
        waitRows(best);
        // Only rows 0 and 1 gain a season time from the 10.2 km run; rows 2 and 3 have none, so
        // they show dashes.
        assertEquals("00:24:31 00:20:00", times(best, 0));
        assertEquals("00:49:01 00:42:18", times(best, 1));
        assertEquals("--:--:-- 01:29:14", times(best, 2));
        assertEquals("--:--:-- 02:58:29", times(best, 3));

        cell(best, 0, R.id.year_rl).performClick();
        // The result screen is not started through the test's screen stack here; openedResult
        // reads the intent that was started.
        Screens.waitFor("the result screen", () -> Screens.peekNextScreen() != null);
        DayStats run = RecordSteps.openedResult();
        assertEquals(KsServer.records("10003").get(3).getInteger("detailid"), run.getDetailid());
        // A cell whose season time is dashes opens nothing and only raises the no-record toast.
        cell(best, 2, R.id.year_rl).performClick();
        assertEquals(best.getString(R.string.no_record), ShadowToast.getTextOfLatestToast());

        // the result screen deletes the run: the list is fetched again
        new RunRecordManager(best).deleteNetRecord(run).subscribe();
        // With the uploaded run gone there is no season best at 5 km, but the personal best at 5
        // km is unchanged.
        Screens.waitFor("the bests without it", () -> times(best, 0).equals("--:--:-- 00:20:00"));

        RecordSteps.menu(best, R.id.menu_filter);
        // Filter item 1 keeps only outdoor runs, which gives a slower 5 km personal best.
        RecordSteps.choose(1);
        Screens.waitFor("the outdoor bests", () -> times(best, 0).equals("--:--:-- 00:21:09"));
    }

    /** Offline, the list last fetched (UserConfig.record_score) is shown; with none kept yet, four empty rows. */
    @Test
    public void offlineTheBestScoresLastFetchedAreShown() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        // With the network off and nothing kept yet, the screen still lays out four rows, all
        // dashes.
        RecordSteps.online(false);
        Activity nothingKept = openBest(home);
        waitRows(nothingKept);
        assertEquals("--:--:-- --:--:--", times(nothingKept, 0));
        nothingKept.finish();

        RecordSteps.online(true);
        Activity fetched = openBest(home);
        waitRows(fetched);
        assertEquals("--:--:-- 00:20:00", times(fetched, 0));
        fetched.finish();

        RecordSteps.online(false);
        // Stopping the server as well means the times below can only come from what the online
        // visit kept.
        KsServer.stop();
        Activity kept = openBest(home);
        waitRows(kept);
        assertEquals("--:--:-- 00:20:00", times(kept, 0));
        assertEquals("--:--:-- 02:58:29", times(kept, 3));
    }
}
