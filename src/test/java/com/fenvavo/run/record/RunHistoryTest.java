/*
 * Drives the run history screen: a year of months, each with its runs, a week or month summary, a
 * filter, a monthly target, and an upload of runs kept only on the phone. The helpers open the
 * screen once its month groups exist, build a group or child row straight from the adapter, tap a
 * child, and step back through the years. The tests check the history against three runs the
 * server holds for the seed account and against runs saved locally through RecordSteps, and they
 * count the server's records to see whether a delete or upload reached it. BestScoreTest also uses
 * openHistory to upload a run.
 */
package com.fenvavo.run.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.record.RunHistoryActivity;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RunHistoryTest extends ServerTest {

    /** The run history as the record tab opens it, once its months are listed. */
    static Activity openHistory(HomeActivity home) {
        // The screen is opened from the home screen's history entry and is the next screen
        // started.
        Screens.view(home, R.id.layout_history_sport).performClick();
        Activity history = Screens.next();
        assertEquals(RunHistoryActivity.class, history.getClass());
        ExpandableListView list = Screens.view(history, R.id.expandableListView);
        // Waits until the adapter is set and has at least one month group, because the months
        // arrive after the screen opens.
        Screens.waitFor("the months", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        return history;
    }

    static View group(Activity history, int group) {
        ExpandableListView list = Screens.view(history, R.id.expandableListView);
        // The view is built fresh by the adapter, with no recycled view, so it reflects the
        // adapter's current data even for a group not laid out on screen.
        return list.getExpandableListAdapter().getGroupView(group, false, null, list);
    }

    static View child(Activity history, int group, int child) {
        ExpandableListView list = Screens.view(history, R.id.expandableListView);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    static void tapChild(Activity history, int group, int child) {
        ExpandableListView list = Screens.view(history, R.id.expandableListView);
        // The group is clicked first so that it expands; a child of a collapsed group has no flat
        // list position to click.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        Screens.idle();
    }

    /**
     * Steps back one year per click and idles only once after the last one; the number of steps is
     * the current year minus the target year.
     */
    static void previousYear(Activity history, int times) {
        for (int i = 0; i < times; i++) {
            Screens.view(history, R.id.previous).performClick();
        }
        Screens.idle();
    }

    /** Seed runner 10003 ran in Sep, Oct (outdoor) and Nov (treadmill) 2016, the year they registered. */
    @Test
    public void historyListsTheMonthsOfAYearFiltersDeletesARunAndOpensADay() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        Activity history = openHistory(home);
        // The seed runs are in the account's registration year, so the steps needed are the
        // current year minus that year.
        previousYear(history, Calendar.getInstance().get(Calendar.YEAR) - 2016);
        assertEquals("2016年", RecordSteps.text(history, R.id.year));
        assertEquals("57.70 公里", RecordSteps.text(history, R.id.total_distance));
        ExpandableListAdapter months = Screens.<ExpandableListView>view(history, R.id.expandableListView).getExpandableListAdapter();
        // All twelve months are listed even when a month has no runs.
        assertEquals(12, months.getGroupCount());
        // Months are listed from December at index 0 down to January at 11, so September is at 12
        // − 9 = 3 and November at 1.
        assertEquals("09月", RecordSteps.text(group(history, 3), R.id.month));
        assertEquals("10.50 公里", RecordSteps.text(group(history, 3), R.id.completed_distance));
        assertEquals("10.50", RecordSteps.text(child(history, 3, 0), R.id.total_distance_per));
        // A month without runs still has one child, which shows the empty view.
        assertEquals(View.VISIBLE, child(history, 4, 0).findViewById(R.id.empty).getVisibility());

        RecordSteps.menu(history, R.id.menu_filter);
        // Filter item 2 leaves only the 5 km run that makes up the new total, so September's
        // outdoor distance drops to zero.
        RecordSteps.choose(2);
        assertEquals("5.00 公里", RecordSteps.text(history, R.id.total_distance));
        assertEquals("0.00 公里", RecordSteps.text(group(history, 3), R.id.completed_distance));
        RecordSteps.menu(history, R.id.menu_indoor);
        RecordSteps.choose(0);

        // swipe the November run away
        RecordSteps.findText(child(history, 1, 0), "删除").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The server held three runs for the account, so two means the delete reached it.
        Screens.waitFor("record.delete", () -> KsServer.records("10003").size() == 2);
        // The adapter that was read before the delete is polled; the wait ends when November's
        // group has no children left.
        Screens.waitFor("the row to go", () -> months.getChildrenCount(1) == 0);

        tapChild(history, 3, 0);
        DayStats day = RecordSteps.openedResult();
        // With the filter changed back, September's first run is the one opened.
        assertEquals("2016-09-03 06:30:00", day.getStarttime());
        assertEquals(KsServer.records("10003").get(0).getInteger("detailid"), day.getDetailid());
    }

    /** Opening the history syncs from the last timestamp: a run the server got from elsewhere joins its month and the year. */
    @Test
    public void historySyncsTheRunsThePhoneLacks() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000003");
        // The run is uploaded under this phone's account, so it is not yet stored on the phone
        // when the history opens.
        RecordSteps.uploadedElsewhere(6.5f, 2100);
        Activity history = openHistory(home);
        // The year's total reaches 6.50 only after the sync has brought in the new run, so this
        // wait covers the fetch.
        Screens.waitFor("record.GetAllRecords", () -> RecordSteps.text(history, R.id.total_distance).equals("6.50 公里"));
        // The new run is this month's, and this month is group 0.
        assertEquals("6.50", RecordSteps.text(child(history, 0, 0), R.id.total_distance_per));
    }

    /** Runs kept on the phone only: this week's page counts them, one is deleted there alone, the button uploads the other. */
    @Test
    public void runsKeptOnThePhoneAreCountedDeletedLocallyAndUploaded() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        RecordSteps.localRun("1", 8f, 2400, 520.0);
        // Runs of type 1 and 2 of 8 km and 3 km make this week's 11.00, and last week shows 0.
        RecordSteps.localRun("2", 3f, 1000, 200.0);
        Activity history = openHistory(home);
        View pages = Screens.view(history, R.id.vp_history);
        assertEquals("11.00", RecordSteps.text(pages, R.id.tswk_mt_distance));
        assertEquals("0", RecordSteps.text(pages, R.id.lswk_mt_distance));
        assertTrue(RecordSteps.text(pages, R.id.tswk_mt).startsWith("本周"));
        // The tip shows while any run exists only on the phone.
        assertEquals(View.VISIBLE, Screens.view(history, R.id.layout_tip_unupload).getVisibility());

        // The two runs fall in the same month, and their order is not fixed; the child that reads
        // 3.00 is the treadmill run to delete.
        int treadmill = RecordSteps.text(child(history, 0, 0), R.id.total_distance_per).equals("3.00") ? 0 : 1;
        RecordSteps.findText(child(history, 0, treadmill), "删除").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ExpandableListAdapter months = Screens.<ExpandableListView>view(history, R.id.expandableListView).getExpandableListAdapter();
        // The delete is done on the phone alone, so the month's children go down to one while the
        // server keeps its three runs.
        Screens.waitFor("the local delete", () -> months.getChildrenCount(0) == 1);
        assertEquals("8.00", RecordSteps.text(child(history, 0, 0), R.id.total_distance_per));
        assertEquals("8.00", RecordSteps.text(Screens.view(history, R.id.vp_history), R.id.tswk_mt_distance));
        assertEquals(3, KsServer.records("10003").size());

        // The switch swaps the week pages for month pages, so the pager view is looked up again.
        Screens.view(history, R.id.switch_button).performClick();
        Screens.idle();
        pages = Screens.view(history, R.id.vp_history);
        // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1 as the shown month.
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", RecordSteps.text(pages, R.id.tswk_mt));
        assertEquals("8.00", RecordSteps.text(pages, R.id.tswk_mt_distance));

        Screens.view(history, R.id.upload).performClick();
        // Uploading the remaining phone-only run brings the server's count from three to four.
        Screens.waitFor("record.upload", () -> KsServer.records("10003").size() == 4);
        Screens.waitFor("the tip to go", () -> Screens.view(history, R.id.layout_tip_unupload).getVisibility() == View.GONE);
        // The new record's summary has the 8 km distance of the run kept on the phone.
        assertEquals(8.0, KsServer.records("10003").get(3).getJSONObject("summary").getDoubleValue("dist"), 0.001);
    }

    /** Only the month under way takes a target; the server keeps it and the row shows it with the progress. */
    @Test
    public void theCurrentMonthsTargetIsSetAndKeptByTheServer() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        RecordSteps.localRun("2", 5f, 1800, 300.0);
        Activity history = openHistory(home);
        assertEquals("目标：未设置", RecordSteps.text(group(history, 0), R.id.goal_distance));
        // Only the current month's edit button is enabled; group 1 is the previous month.
        assertFalse(group(history, 1).findViewById(R.id.edit_target).isEnabled());

        group(history, 0).findViewById(R.id.edit_target).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The target is entered in km through the dialog's input field and sent when its positive
        // button is pressed.
        dialog.getInputEditText().setText("20");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // The server keeps the target by month, keyed as year-month in the same format as here.
        Screens.waitFor("record.settarget", () -> "20".equals(KsServer.monthTargets("10003").get(month)));
        Screens.waitFor("the row", () -> RecordSteps.text(group(history, 0), R.id.goal_distance).equals("目标：20 公里"));
        // The 5 km run against a target of 20 km gives 5 / 20 = 25%.
        assertEquals("25%", RecordSteps.text(group(history, 0), R.id.completed_percent));
    }

    /** Years step between the registration year and this year: a runner of 2016, and one registered today. */
    @Test
    public void yearsStepOnlyBetweenTheRegistrationYearAndThisYear() throws Exception {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        Activity history = openHistory(HomeScreens.logIn("13800000003"));
        // The history opens on the current year, so there is no later year to step to.
        assertFalse(Screens.view(history, R.id.next).isEnabled());
        previousYear(history, thisYear - 2016);
        assertEquals("2016年", RecordSteps.text(history, R.id.year));
        // At the registration year the previous button is disabled, and next is enabled again.
        assertFalse(Screens.view(history, R.id.previous).isEnabled());
        assertTrue(Screens.view(history, R.id.next).isEnabled());

        // Registered on the server directly, with the account set up, so logging in on the phone
        // reaches the home screen straight away.
        RecordSteps.registeredElsewhere("13900000009");
        Activity newcomer = openHistory(HomeScreens.logIn("13900000009"));
        assertEquals(thisYear + "年", RecordSteps.text(newcomer, R.id.year));
        assertFalse(Screens.view(newcomer, R.id.previous).isEnabled());
        // An account registered this year has only one year, so both buttons are disabled.
        assertFalse(Screens.view(newcomer, R.id.next).isEnabled());
    }
}
