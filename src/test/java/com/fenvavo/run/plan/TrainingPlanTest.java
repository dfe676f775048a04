/*
 * Drives training plans end to end against the test server. It covers choosing a plan from the
 * Discover tab, the plan pager's week grid and day pages, marking a day done by uploading a run,
 * giving a plan up, starting next week when this week's training day has passed, and dropping an
 * ended plan at log-in. choosePlanStartingToday walks the list, detail, weekday and start-date
 * screens and hands off to openedPager. shownPage and todayCell find the visible page and today's
 * cell, while planRows and the DbService queries read what the app stored. Every test logs in
 * first.
 */
package com.fenvavo.run.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.discover.plan.PlanPagerActivity;
import com.fenvavo.run.activity.discover.plan.PlanPagerMoreActivity;
import com.fenvavo.run.activity.discover.plan.TrainPlanChooseStartDateActivity;
import com.fenvavo.run.activity.discover.plan.TrainPlanListActivity;
import com.fenvavo.run.activity.discover.plan.TrainRecordActivity;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.activity.run.OutDoorRunActivity;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.dao.UserTrainPlanCategoryDetail;
import com.fenvavo.run.dao.UserTrainPlanDetail;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.fenvavo.run.utils.RunRecordManager;
import com.fenvavo.run.view.PagerSlidingTabStrip;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Training plans from the Discover tab and the Run tab's tip, against ksserver's plans. */
public class TrainingPlanTest extends ServerTest {

    /**
     * Monday-first order, indexed by (DAY_OF_WEEK + 5) % 7; for example Wednesday (4) gives 2, the
     * third box.
     */
    private static final int[] WEEKDAY_BOXES = {R.id.cb1, R.id.cb2, R.id.cb3, R.id.cb4, R.id.cb5, R.id.cb6, R.id.cb7};

    private static String text(Activity activity, int id) {
        return Screens.<TextView>view(activity, id).getText().toString();
    }

    /**
     * Looks the id up inside a single view rather than the activity, for grid cells, rows and
     * pager pages; the cast fails if the view is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Gives today plus offset days in the default time zone as yyyy-MM-dd, the form the plan rows
     * store their dates in, so the strings compare directly.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Clicks the tab at the given index in the strip (2 is Discover and 0 is Run, as used here)
     * and drains the looper so the switch settles before views are read.
     */
    private static void tab(HomeActivity home, int index) {
        PagerSlidingTabStrip tabs = Screens.view(home, R.id.home_tabs);
        tabs.getTabsContainer().getChildAt(index).performClick();
        Screens.idle();
    }

    private static List<UserTrainPlanCategoryDetail> planRows() {
        return DbService.getInstance(RuntimeEnvironment.getApplication()).loadAllUserTrainPlanCategoryDetailList();
    }

    /** Discover tab -> list -> the 5 km card -> detail -> four days, today among them -> this week -> the plan pager. */
    private static PlanPagerActivity choosePlanStartingToday(HomeActivity home) {
        tab(home, 2);
        Screens.view(home, R.id.discover_training_plan).performClick();
        Activity list = Screens.next();
        assertEquals(TrainPlanListActivity.class, list.getClass());
        Screens.view(list, R.id.cv_5k_training_plan).performClick();
        Screens.waitFor("the plan detail", () -> Screens.peekNextScreen() != null);
        Activity detail = Screens.next();
        assertEquals("5公里入门计划", text(detail, R.id.tv_train_plan));
        Screens.view(detail, R.id.btn_train_plan_choose).performClick();
        Activity days = Screens.next();
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Ticks today and the days 2, 4 and 5 ahead, wrapping past Sunday. On a Friday (index 4)
        // that gives boxes 4, 6, 1 and 2: Friday, Sunday, Tuesday and Wednesday.
        for (int d : new int[]{0, 2, 4, 5}) {
            Screens.view(days, WEEKDAY_BOXES[(today + d) % 7]).performClick();
        }
        Button next = Screens.view(days, R.id.btn_train_plan_choose_next);
        assertTrue(next.isEnabled());
        next.performClick();
        Activity start = Screens.next();
        // Since today is a training day, this week is offered and preselected, and its first
        // training day reads as today.
        assertTrue(Screens.<CheckBox>view(start, R.id.cb_this_week).isChecked());
        assertEquals(start.getString(R.string.the_first_train_day, day(0)), text(start, R.id.this_week_first_train_day));
        Screens.view(start, R.id.btn_train_confirm).performClick();
        // The pager starts asynchronously after the confirm, so the test waits until a new screen
        // is queued.
        Screens.waitFor("the plan pager", () -> Screens.peekNextScreen() != null);
        return openedPager();
    }

    private static PlanPagerActivity openedPager() {
        PlanPagerActivity pager = (PlanPagerActivity) Screens.next();
        // The week grid's pager is created after the screen opens. The extra 100 ms lets its pages
        // lay out so that child positions are valid for shownPage.
        Screens.waitFor("the week grid", () -> pager.getTopViewPager() != null);
        Screens.idleFor(100);
        return pager;
    }

    /** The page a pager shows now. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager keeps neighbouring pages as children too, and the one whose left edge
            // equals the current scroll offset is the one on screen. For example, with pages 360
            // wide and a scroll of 360, the child at left 360 is picked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Today's cell in the week grid shown. */
    private static View todayCell(PlanPagerActivity pager) {
        // Only the shown page is searched, since the neighbouring weeks are also children of the
        // pager.
        ViewGroup grid = shownPage(pager.getTopViewPager()).findViewById(R.id.recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.week).equals("今天")) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no 今天 in the week shown");
    }

    private static int stateIcon(View cell) {
        // Robolectric's shadow records which drawable resource created the state image, so the
        // tests compare resource ids rather than pixels.
        return shadowOf(((ImageView) cell.findViewById(R.id.states)).getDrawable()).getCreatedFromResId();
    }

    /** A run of today uploaded as the result screen uploads it after a run. */
    private static void uploadRunToday(Activity screen) {
        // 3 km in 1200 s. generateDayStats stores the day, uploadRecord sends the run with its
        // day, and subscribe starts the upload. The upload ends on the server later, hence the
        // wait on the runner's records.
        Summary run = Summary.newInstance("1");
        run.setDist(3f);
        run.setTime(1200);
        run.setEnergy(200d);
        RunRecordManager manager = new RunRecordManager(screen);
        DayStats day = manager.generateDayStats(run);
        SportData data = new SportData();
        data.setSummary(run);
        manager.uploadRecord(data, day).subscribe();
        Screens.waitFor("the upload", () -> !KsServer.records("10001").isEmpty());
    }

    @Test
    public void aPlanChosenToStartTodayShowsTodayInTheGridWithItsFirstSession() {
        HomeActivity home = HomeScreens.logIn("13800000001");
        PlanPagerActivity pager = choosePlanStartingToday(home);

        assertEquals("5公里入门计划", pager.getTitle().toString());
        UserTrainPlanCategoryDetail plan = planRows().get(0);
        assertEquals(day(0), plan.getStart_date_line());
        UserTrainPlanDetail first = DbService.getInstance(pager).queryDetailDayPlan(day(0));
        assertEquals("跑走结合", first.getDetail_day_tip());
        assertEquals(plan.getPlan_id(), first.getPlan_id());

        View today = todayCell(pager);
        // The cell's day text is the day of the month, the last two characters of the yyyy-MM-dd
        // string.
        assertEquals(day(0).substring(8), text(today, R.id.day));
        assertTrue(((CheckBox) today.findViewById(R.id.day)).isChecked());
        // A training day not yet run shows the normal state icon; after an uploaded run, the same
        // cell shows the yes icon.
        assertEquals(R.drawable.btn_bg_plan_states_normal, stateIcon(today));
        View page = shownPage(Screens.view(pager, R.id.bottom_viewpager));
        assertEquals("第 1 天", text(page, R.id.title));
        assertEquals("跑走结合", text(page, R.id.plan_title));
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.recycler_view)).getChildCount());
        assertEquals(pager.getString(R.string.plan_start_day), text(page, R.id.states_tip));
        // The week count comes from the grid pager's adapter, so the header and the Discover entry
        // are both checked against its page count.
        int weeks = pager.getTopViewPager().getAdapter().getCount();
        assertEquals("第 1/" + weeks + " 周", text(pager, R.id.num_week));

        // the Discover entry counts the weeks, the Run tab tells today's session
        assertEquals("第1/" + weeks + "周", text(home, R.id.training_progress));
        assertEquals("跑走结合", text(home, R.id.plan_detail_day_tip));
    }

    @Test
    public void todaysStartOpensARunAndTheUploadedRunMarksTheDayDone() {
        HomeActivity home = HomeScreens.logIn("13800000001");
        PlanPagerActivity pager = choosePlanStartingToday(home);
        // Tapping the day's state tip offers run modes in a popup window; choosing outdoor closes
        // the popup and starts the outdoor run.
        shownPage(Screens.view(pager, R.id.bottom_viewpager)).findViewById(R.id.states_tip).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.run_mode_outdoor).performClick();
        assertFalse(popup.isShowing());
        assertEquals(OutDoorRunActivity.class, Screens.next().getClass());

        // Returning to the Run tab and tapping today's tip reopens the pager, which must now show
        // the finished state for today.
        uploadRunToday(home);
        tab(home, 0);
        Screens.view(home, R.id.plan_detail_day_tip).performClick();
        PlanPagerActivity again = openedPager();
        assertEquals(R.drawable.btn_bg_plan_states_yes, stateIcon(todayCell(again)));
        View page = shownPage(Screens.view(again, R.id.bottom_viewpager));
        assertEquals(again.getString(R.string.plan_have_finish), text(page, R.id.states_tip));
    }

    @Test
    public void givingUpReturnsToTheListAndTheRecordKeepsThePlanWithItsDoneDays() {
        HomeActivity home = HomeScreens.logIn("13800000001");
        PlanPagerActivity pager = choosePlanStartingToday(home);
        uploadRunToday(home);
        // Read before giving up, because giving up deletes the rows and the more screen shows this
        // id.
        long userPlanId = planRows().get(0).getUser_plan_id();

        pager.findViewById(R.id.menu_more).performClick();
        Activity more = Screens.next();
        assertEquals(PlanPagerMoreActivity.class, more.getClass());
        assertEquals(more.getString(R.string.plan_id, userPlanId), text(more, R.id.plan_id));
        Screens.view(more, R.id.plan_give_up).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.waitFor("the plan given up", more::isFinishing);
        assertEquals(more.getString(R.string.plan_give_up_success), ShadowToast.getTextOfLatestToast());
        // Giving up also finishes the pager, deletes both the plan rows and the day details, and
        // clears the Discover entry and the Run tab tip.
        assertTrue(pager.isFinishing());
        assertTrue(planRows().isEmpty());
        assertTrue(DbService.getInstance(home).loadAllUserTrainPlanDetailList().isEmpty());
        assertEquals("", text(home, R.id.training_progress));
        assertEquals(View.GONE, Screens.view(home, R.id.plan_detail_day_tip).getVisibility());

        Screens.view(home, R.id.discover_training_plan).performClick();
        Activity list = Screens.next();
        assertEquals(TrainPlanListActivity.class, list.getClass());
        list.findViewById(R.id.menu_train_record).performClick();
        // The record screen still lists the given-up plan, with today as its completion date.
        Activity record = Screens.next();
        assertEquals(TrainRecordActivity.class, record.getClass());
        Screens.waitFor("the plan record", () -> Screens.<ViewGroup>view(record, R.id.recyclerView).getChildCount() == 1);
        Screens.idleFor(1500);
        View row = Screens.<ViewGroup>view(record, R.id.recyclerView).getChildAt(0);
        assertEquals("5公里入门计划", text(row, R.id.train_plan_name));
        assertEquals(record.getString(R.string.completed_time, day(0)), text(row, R.id.completed_time));
        assertEquals(record.getString(R.string.train_completed_detail, "12", "1"), text(row, R.id.completed_detail));
        assertEquals("8%", text(row, R.id.progress));
        assertEquals(record.getString(R.string.fine), text(row, R.id.valuation));
    }

    /** Yesterday's weekday is past for this week: only next week is offered, and the plan starts there. */
    @Test
    public void aTrainingDayAlreadyPastThisWeekLeavesOnlyNextWeek() {
        // The default zone is saved and restored in finally, because the test changes it for the
        // whole JVM.
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone where today is not Monday, so this week has a day behind it
            for (String id : new String[]{"GMT-12:00", "GMT+14:00"}) {
                if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    TimeZone.setDefault(TimeZone.getTimeZone(id));
                }
            }
            HomeScreens.logIn("13800000001");
            // yesterday's weekday only (index 0 Sunday, 1..6 Monday..Saturday)
            StringBuilder chooseDay = new StringBuilder("0000000");
            // Today's Monday-first index equals yesterday's Sunday-first index. On Wednesday (4 +
            // 5) % 7 = 2, and index 2 counted from Sunday is Tuesday.
            chooseDay.setCharAt((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7, '1');
            Activity start = Screens.start(TrainPlanChooseStartDateActivity.createIntent()
                    .putExtra("planId", "1").putExtra("chooseDay", chooseDay.toString()));

            // With the only training day already behind it, this week is hidden and next week is
            // the checked choice. Its first training day is yesterday's weekday six days on.
            assertEquals(View.GONE, Screens.view(start, R.id.rl_this_week).getVisibility());
            assertTrue(Screens.<CheckBox>view(start, R.id.cb_next_week).isChecked());
            assertEquals(start.getString(R.string.the_first_train_day, day(6)), text(start, R.id.next_week_first_train_day));
            Screens.view(start, R.id.btn_train_confirm).performClick();
            Screens.waitFor("the plan pager", () -> Screens.peekNextScreen() != null);
            // The start date string sorts after today's, so the plan begins in the future, and the
            // first session falls six days from now.
            assertTrue(planRows().get(0).getStart_date_line().compareTo(day(0)) > 0);
            assertEquals("跑走结合", DbService.getInstance(start).queryDetailDayPlan(day(6)).getDetail_day_tip());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Seed runner 10003 had a plan that ended in 2016: the log-in brings it, home drops it, the entry opens the list. */
    @Test
    public void anEndedPlanIsDroppedAndTheDiscoverEntryOpensTheList() {
        // Logging in through the login screen itself, rather than HomeScreens.logIn, lets the plan
        // rows be read after the sync but before the home screen is taken.
        Activity login = Screens.start(LoginActivity.createIntent());
        Screens.<EditText>view(login, R.id.login_username).setText("13800000003");
        Screens.<EditText>view(login, R.id.login_password).setText("123456");
        Screens.view(login, R.id.login_login).performClick();
        Screens.waitFor("the home screen", () -> Screens.peekNextScreen() != null);
        // The synced row carries an end line already past; only once Screens.next hands over the
        // home screen are the rows gone.
        assertEquals("2016-11-26", planRows().get(0).getEnd_date_line());

        HomeActivity home = (HomeActivity) Screens.next();
        assertTrue(planRows().isEmpty());
        tab(home, 2);
        // With no plan held, the Discover entry's progress is empty, and tapping it opens the plan
        // list rather than a pager.
        assertEquals("", text(home, R.id.training_progress));
        Screens.view(home, R.id.discover_training_plan).performClick();
        assertEquals(TrainPlanListActivity.class, Screens.next().getClass());
    }
}
