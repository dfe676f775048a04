/*
 * Robolectric tests of the run result screen. Runs are opened either from the history list or
 * straight after finishing. Opening from history uses a user whose records KsServer already holds:
 * the detail is fetched, stored locally, split into kilometres or longer spans, and deleted on
 * both sides. Other tests stop and resume KsServer to cover a failed fetch and a run finished
 * offline, which is later uploaded from the share menu or deleted only on the phone. The helpers
 * openFromHistory and split find a history row and draw one split row.
 */
package com.fenvavo.run.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.testing.Screens;
import java.util.Locale;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RunResultTest extends RunSteps {

    /** Opens a run of the history (Record tab): back to its year, then the run that started at this time. */
    static Activity openFromHistory(HomeActivity home, int year, String start) {
        Screens.view(home, R.id.layout_history_sport).performClick();
        Activity history = Screens.next();
        ExpandableListView list = Screens.view(history, R.id.expandableListView);
        // The months list gets its adapter only after loading, so the test polls for it.
        Screens.waitFor("the months", () -> list.getExpandableListAdapter() != null);
        // Steps back a year at a time until the year label starts with the year asked for.
        while (!text(history, R.id.year).startsWith(String.valueOf(year))) {
            Screens.view(history, R.id.previous).performClick();
            Screens.idle();
        }
        ExpandableListAdapter months = list.getExpandableListAdapter();
        // Scans every group and child for the DayStats whose start time matches.
        for (int g = 0; g < months.getGroupCount(); g++) {
            for (int c = 0; c < months.getChildrenCount(g); c++) {
                if (start.equals(((DayStats) months.getChild(g, c)).getStarttime())) {
                    // The group is expanded first, because a child has a flat list position only
                    // while its group is open.
                    list.expandGroup(g);
                    Screens.idle();
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return Screens.next();
                }
            }
        }
        // No run starting at that time was found in that year.
        throw new AssertionError("no run at " + start + " in " + year);
    }

    /** The row of the splits list at this position, as its adapter draws it. */
    @SuppressWarnings("unchecked")
    static View split(RecyclerView splits, int position) {
        RecyclerView.Adapter adapter = splits.getAdapter();
        // A fresh holder is created and bound, so any position can be read, including positions
        // never laid out on screen.
        RecyclerView.ViewHolder row = adapter.createViewHolder(splits, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    @Test
    public void aServerRecordIsFetchedKeptSplitByKilometresAndDeleted() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        Activity result = openFromHistory(home, 2016, "2016-10-16 07:30:00");
        // The detail comes from the server, so the test waits until the distance shows it.
        Screens.waitFor("record.getRecordDetail", () -> text(result, R.id.distance).equals("42.20 公里"));
        assertEquals("02时58分", text(result, R.id.total_time));
        assertEquals("152", text(result, R.id.summary_bpm));
        // kept on the phone: the history's row points at the local copy
        DayStats day = DbService.getInstance(result).queryDayStats("where starttime = ?", "2016-10-16 07:30:00").get(0);
        assertNotNull(day.getLocalid());
        // The local copy holds 42 entries in its mps list, one per whole kilometre.
        assertEquals(42, DbService.getInstance(result).querySportDataById(day.getLocalid()).getMps().size());

        // 42 kilometres, the half marathon after the 21st, the full after the 42nd, and the total
        RecyclerView splits = Screens.view(result, R.id.recyclerView);
        // 42 kilometre rows, plus the half marathon, the full marathon and the total, make 45.
        // Indices 0 to 20 are kilometres 1 to 21, index 21 is the half, kilometres 22 to 42 sit at
        // indices 22 to 42, then comes the full, then the total.
        assertEquals(45, splits.getAdapter().getItemCount());
        assertEquals("21", text(split(splits, 20), R.id.count));
        assertEquals("半马", text(split(splits, 21), R.id.count));
        assertEquals("01:27:54", text(split(splits, 21), R.id.time));
        // the slowest kilometre is the 22nd, the row after the half marathon
        assertEquals(result.getResources().getColor(R.color.white), ((ColorDrawable) split(splits, 21).getBackground()).getColor());
        // The half marathon row stays white, while the 22nd kilometre is marked as the slowest.
        assertEquals(result.getResources().getColor(R.color.result_detail_min_speed), ((ColorDrawable) split(splits, 22).getBackground()).getColor());
        assertEquals("全马", text(split(splits, 43), R.id.count));
        assertEquals("42.20", text(split(splits, 44), R.id.count));
        // by 5 km: 5, 10 ... 40, with both marathons
        Screens.view(result, R.id.segmented_1).performClick();
        Screens.idle();
        Screens.view(result, R.id.menu_single).performClick();
        ListView distances = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // The fourth entry of the distance choices is 5 km.
        assertEquals("5 公里", distances.getItemAtPosition(3));
        distances.performItemClick(distances.getAdapter().getView(3, null, distances), 3, 3);
        Screens.idle();
        // Eight 5 km rows (5 to 40), plus the half, the full and the total, make 11; the half
        // comes after the fourth row, at index 4.
        assertEquals(11, splits.getAdapter().getItemCount());
        assertEquals("5", text(split(splits, 0), R.id.count));
        assertEquals("00:20:50", text(split(splits, 0), R.id.time));
        assertEquals("半马", text(split(splits, 4), R.id.count));

        // deleted from the data page: on the server and on the phone
        Screens.view(result, R.id.segmented_0).performClick();
        Screens.idle();
        Screens.view(result, R.id.menu_delete).performClick();
        press(DialogAction.POSITIVE);
        Screens.waitFor("record.delete", result::isFinishing);
        // The server keeps two records for this user after the delete, and the local row is gone
        // too.
        assertEquals(2, KsServer.records("10003").size());
        assertTrue(DbService.getInstance(result).queryDayStats("where starttime = ?", "2016-10-16 07:30:00").isEmpty());
    }

    @Test
    public void aNetworkErrorOffersToTryAgain() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000003");
        // With the server stopped before opening, the detail fetch fails.
        KsServer.stop();
        Activity result = openFromHistory(home, 2016, "2016-09-03 06:30:00");
        Screens.waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(result.getString(R.string.load_record_network_exception), dialogText());
        // The server is resumed before retrying, so the retry can load the 10.50 km run.
        KsServer.resume();
        press(DialogAction.POSITIVE);
        Screens.waitFor("record.getRecordDetail", () -> text(result, R.id.distance).equals("10.50 公里"));
    }

    /** The result of a 0.15 km run finished while the server could not be reached (its upload on open failed). */
    private static Activity resultOfARunFinishedOffline() throws Exception {
        Activity run = startOutdoorRun(HomeScreens.logIn("13800000001"));
        // 200 m, which shows as 0.15 km.
        runNorth(10, 200);
        Screens.view(run, R.id.btn_finish).performClick();
        // Stopped after the finish tap but before confirming, so the upload the result screen
        // tries fails.
        KsServer.stop();
        press(DialogAction.POSITIVE);
        Activity result = Screens.next();
        // Any toast is taken as the sign that the failed upload has finished.
        Screens.waitFor("the failed upload", () -> ShadowToast.getTextOfLatestToast() != null);
        // Resumed so the later steps reach the server.
        KsServer.resume();
        return result;
    }

    @Test
    public void aRunNotUploadedOnOpenIsUploadedFromTheShareMenuThenSharedToWeChat() throws Exception {
        Activity result = resultOfARunFinishedOffline();
        Screens.view(result, R.id.menu_share).performClick();
        // The share menu uploads the run first; the popup appears only after that.
        Screens.waitFor("the share popup after record.upload",
                () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals(1, KsServer.records("10001").size());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rl_share_wechat).performClick();
        Screens.idle();
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
        // The upload's detailid is stored in the local day row.
        assertEquals(KsServer.records("10001").get(0).getIntValue("detailid"),
                (int) DbService.getInstance(result).queryDayStats("").get(0).getDetailid());
    }

    @Test
    public void aRunNeverUploadedIsDeletedFromThePhoneAlone() throws Exception {
        Activity result = resultOfARunFinishedOffline();
        // A run never uploaded is deleted only locally, so the server still has no record.
        Screens.view(result, R.id.menu_delete).performClick();
        press(DialogAction.POSITIVE);
        Screens.waitFor("the delete", result::isFinishing);
        assertTrue(DbService.getInstance(result).queryDayStats("").isEmpty());
        assertTrue(DbService.getInstance(result).querySummary("").isEmpty());
        assertTrue(KsServer.records("10001").isEmpty());
    }

    @Test
    public void underADecimalCommaTheDetailTabChartsTheRun() throws Exception {
        // The default locale is set to German, which writes decimals with a comma, and restored in
        // finally so later tests keep their own locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity result = resultOfARunFinishedOffline();
            // The detail tab, whose chart must still draw its line.
            Screens.view(result, R.id.segmented_1).performClick();
            Screens.idle();
            assertTrue(linesDrawn(Screens.view(result, R.id.chart), result.getResources().getColor(R.color.primary_text)) > 0);
        } finally {
            Locale.setDefault(before);
        }
    }
}
