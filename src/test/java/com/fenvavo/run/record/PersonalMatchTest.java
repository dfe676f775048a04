/*
 * Drives the personal race list and the race edit screen that it opens for a result. The tests
 * add, edit and delete a race, refuse bad names, and page the list online and offline. Asked
 * captures each screen started for a result, runs it through the test's screen stack, and
 * afterwards hands its result code and intent back to the caller. That call order lets the list
 * refresh and the record tab update its race counts. The helpers read a row's shown fields, pull
 * the list up for the next page, and set the date, score and distance pickers through their
 * dialogs.
 */
package com.fenvavo.run.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.record.MatchEditActivity;
import com.fenvavo.run.activity.record.PersonalMatchActivity;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import java.util.function.Consumer;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every helper takes the screen from an Asked, because the list must receive its edit screens'
 * results through returnTo.
 */
public class PersonalMatchTest extends ServerTest {

    /** A screen started for a result, with the intent that asked for it. */
    static final class Asked {
        /**
         * The intent exactly as the caller started it; returnTo passes this one back, not the copy
         * that was started.
         */
        final Intent intent;
        final Activity screen;

        Asked() {
            // The next screen is peeked at before the started intent is taken; the intent is then
            // started by hand below.
            Screens.peekNextScreen();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen = Screens.start(new Intent(intent)); // a copy: starting sets its component
        }

        /** Hands the screen's result back to the one that asked for it. */
        void returnTo(Activity caller) {
            // The result is read only once the screen is finishing, by which point its result code
            // and data have been set.
            Screens.waitFor("the screen to finish", screen::isFinishing);
            // receiveResult delivers the result to the caller as a result for this intent, so the
            // caller's handler runs as it would on a device.
            shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            // Idling lets whatever the caller starts in its handler, such as a list refresh, run
            // before the test goes on.
            Screens.idle();
        }
    }

    static Asked openRaces(HomeActivity home, int rows) {
        Screens.view(home, R.id.layout_my_match).performClick();
        Asked races = new Asked();
        assertEquals(PersonalMatchActivity.class, races.screen.getClass());
        // The list starts empty and refreshes itself 100 ms later, so the clock is moved on before
        // the rows are awaited.
        Screens.idleFor(100); // an empty list refreshes itself after 100 ms
        waitRows(races.screen, rows);
        return races;
    }

    static void waitRows(Activity races, int rows) {
        RecyclerView list = Screens.view(races, R.id.recyclerView);
        // When rows is 0 the holder check is skipped, since position -1 has no holder; otherwise
        // the last row must be laid out so that row and shown can reach it.
        Screens.waitFor(rows + " races", () -> list.getAdapter().getItemCount() == rows && (rows == 0 || list.findViewHolderForAdapterPosition(rows - 1) != null));
    }

    static View row(Activity races, int position) {
        // As in the other helpers, this is null for a row not yet laid out; waitRows guards
        // against that.
        return Screens.<RecyclerView>view(races, R.id.recyclerView).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Name, date, type label, score and year header of a row, as shown. */
    static String shown(Activity races, int position) {
        View row = row(races, position);
        // Only some rows carry a visible year header; the year is appended only when the stub root
        // exists and is visible, so a row without one reads as four fields.
        View year = row.findViewById(R.id.view_stub_root);
        return RecordSteps.text(row, R.id.match_tv_name) + " " + RecordSteps.text(row, R.id.match_tv_data) + " "
                + RecordSteps.text(row, R.id.match_tv_tpye) + " " + RecordSteps.text(row, R.id.match_tv_score)
                + (year != null && year.getVisibility() == View.VISIBLE ? " " + RecordSteps.text(row, R.id.match_year) : "");
    }

    /** Pulls the list up for the next page. */
    static void pullUp(Activity races) {
        View frame = Screens.view(races, R.id.refresh_frame);
        // All four events share one down time, as one gesture needs, and their event times step by
        // 100 ms.
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 900, makes a short 50 px move, then a long one up to y 300 and
        // lifts there: 600 px upward in all, which is a pull up.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 900, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 300, 850, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 300, 300, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 300, 300, 0));
    }

    /** Opens the row's picker dialog, lets change act on its content, and confirms. */
    static void pick(Activity edit, int rowId, Consumer<View> change) {
        Screens.view(edit, rowId).performClick();
        Screens.idle();
        // The picker is the latest alert dialog the shadow recorded, so pick must be called right
        // after the click that opens it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The change is given the dialog's decor view, so it can find the picker inside the dialog
        // by id.
        change.accept(dialog.getWindow().getDecorView());
        // Pressing the positive button is what makes the edit screen take the picked value;
        // closing the dialog any other way would leave the row as it was.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** Turns a wheel by steps (positive: to larger values) as its arrow keys do; each turn plays out as drawing would. */
    static void spin(NumberPicker wheel, int steps) {
        // DPAD_DOWN moves the wheel to larger values and DPAD_UP to smaller ones; the sign of
        // steps picks the key and its absolute value the count.
        int key = steps > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
        for (int i = 0; i < Math.abs(steps); i++) {
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // Each key press starts an animated scroll; moving the clock 1000 ms and calling
            // computeScroll twice lets the scroll reach its end, so the next press starts from a
            // settled value.
            Screens.idleFor(1000);
            wheel.computeScroll();
            wheel.computeScroll();
        }
    }

    static void confirm(Activity edit) {
        // The confirm button is found by its text, not by an id, within the whole window.
        RecordSteps.findText(edit.getWindow().getDecorView(), edit.getString(R.string.confirm)).performClick();
        Screens.idle();
    }

    @Test
    public void aRaceIsAddedEditedAndDeletedAndTheRecordTabCountsIt() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        Asked races = openRaces(home, 1);
        // Row fields: name, month-day date, type label, score, then the year header.
        assertEquals("北京马拉松 09-17 全马 02:58:30 2016", shown(races.screen, 0));

        RecordSteps.menu(races.screen, R.id.menu_create_match);
        Asked add = new Asked();
        assertEquals(MatchEditActivity.class, add.screen.getClass());
        Screens.<EditText>view(add.screen, R.id.new_match_name_edit).setText("上海国际马拉松");
        // DatePicker months count from 0, so month argument 10 is shown as 11 on the edit screen.
        pick(add.screen, R.id.layout_edit_match_date, dialog -> ((DatePicker) dialog.findViewById(R.id.dialog_date_datePicker)).updateDate(2017, 10, 12));
        // The score wheel is the second child of the first child of duration_picker; five steps on
        // it give the score asserted below.
        pick(add.screen, R.id.layout_edit_match_score, dialog -> spin((NumberPicker) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.duration_picker)).getChildAt(0)).getChildAt(1), 5));
        assertEquals("2017-11-12 半马 02:05:00", RecordSteps.text(add.screen, R.id.tv_match_date) + " "
                + RecordSteps.text(add.screen, R.id.tv_match_distance) + " " + RecordSteps.text(add.screen, R.id.tv_match_score));
        confirm(add.screen);
        // Returning the edit screen's result makes the list confirm with a toast and load again
        // with the new race.
        add.returnTo(races.screen);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        waitRows(races.screen, 2);
        // The newer race comes first, and each row has its own year header because the two races
        // fall in different years.
        assertEquals("上海国际马拉松 11-12 半马 02:05:00 2017", shown(races.screen, 0));
        assertEquals("北京马拉松 09-17 全马 02:58:30 2016", shown(races.screen, 1));
        races.screen.finish();
        // The home screen updates its race counts only after the list screen's result is handed
        // back to it.
        races.returnTo(home);
        Screens.waitFor("record.home", () -> RecordSteps.text(home, R.id.joined_match_times).equals("参加赛事 2 次"));
        assertEquals("半程马拉松：1 次", RecordSteps.text(home, R.id.half_marathon_count));

        Asked again = openRaces(home, 2);
        row(again.screen, 0).performClick();
        Asked edit = new Asked();
        Screens.<EditText>view(edit.screen, R.id.new_match_name_edit).setText("上海10公里精英赛");
        // Eleven steps on the distance wheel change the type label from the one shown before to
        // the one the edited row is expected to show.
        pick(edit.screen, R.id.layout_edit_match_distance, dialog -> spin((NumberPicker) dialog.findViewById(R.id.number_piker), 11));
        confirm(edit.screen);
        edit.returnTo(again.screen);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The list reloads after the edit, so the test waits for the row to read the new values
        // instead of asserting them at once.
        Screens.waitFor("the edited race", () -> shown(again.screen, 0).equals("上海10公里精英赛 11-12 10公里 02:05:00 2017"));

        row(again.screen, 0).performClick();
        Asked delete = new Asked();
        Screens.view(delete.screen, R.id.edit_match_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        delete.returnTo(again.screen);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Only the seeded race is left, so the record tab's count below goes back to 1.
        waitRows(again.screen, 1);
        again.screen.finish();
        again.returnTo(home);
        Screens.waitFor("record.home", () -> RecordSteps.text(home, R.id.joined_match_times).equals("参加赛事 1 次"));
    }

    /** A name must be 4 to 24 long (a CJK character counts 2) and hold no emoji; a refused name sends nothing. */
    @Test
    public void aBadRaceNameIsRefusedAndNothingIsSent() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        Asked races = openRaces(home, 1);
        RecordSteps.menu(races.screen, R.id.menu_create_match);
        Asked add = new Asked();
        EditText name = Screens.view(add.screen, R.id.new_match_name_edit);
        // Each pair is a name and the toast it must raise; CJK characters count 2, so one CJK
        // character is 2 and three Latin letters are 3, both below the minimum of 4.
        String[][] refused = {{"", "请输入赛事名称"}, {"马", "输入不符合要求"}, {"abc", "输入不符合要求"},
                {"北京马拉松\uD83C\uDFC3", add.screen.getString(R.string.error_include)}};
        for (String[] bad : refused) {
            name.setText(bad[0]);
            confirm(add.screen);
            // The name itself is the assertion message, so a failure shows which case was wrong.
            assertEquals(bad[0], bad[1], ShadowToast.getTextOfLatestToast());
        }
        // Thirteen CJK characters count 26, over the limit of 24; the field cuts the text to the
        // twelve characters that count exactly 24.
        name.setText("一二三四五六七八九十甲乙丙");
        assertEquals("一二三四五六七八九十甲乙", name.getText().toString());
        // Two CJK characters count exactly 4, the smallest length allowed, so this name is saved
        // and makes a second row.
        name.setText("马拉");
        confirm(add.screen);
        add.returnTo(races.screen);
        waitRows(races.screen, 2);
        assertEquals("马拉", RecordSteps.text(row(races.screen, 0), R.id.match_tv_name));
    }

    /** Offline, the pages fetched before come from the personal_match table; a page never fetched says so. */
    @Test
    public void offlineTheRacesFetchedBeforeAreShown() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        // An online visit first, so that page 1 is stored locally before the network goes away.
        openRaces(home, 1).screen.finish();
        RecordSteps.online(false);
        // With the server stopped too, the row below can only come from the stored page.
        KsServer.stop();
        Activity kept = openRaces(home, 1).screen;
        assertEquals("北京马拉松 09-17 全马 02:58:30 2016", shown(kept, 0));

        pullUp(kept);
        // Page 2 was never fetched online, so pulling up offline only raises the
        // network-unavailable toast.
        Screens.waitFor("page 2", () -> kept.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        // The refused page load leaves the single stored race in place.
        assertEquals(1, Screens.<RecyclerView>view(kept, R.id.recyclerView).getAdapter().getItemCount());
    }

    /** Online, pulling up past the last page keeps the races loaded and says there are no more. */
    @Test
    public void pullingUpPastTheLastPageKeepsTheRaces() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        Activity races = openRaces(home, 1).screen;
        View empty = Screens.view(races, R.id.empty);
        pullUp(races);
        // The wait ends either on the no-more-data toast or on the empty view appearing, so a
        // wrongly cleared list fails the assertion below instead of timing out.
        Screens.waitFor("page 2", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()) || empty.getVisibility() == View.VISIBLE);
        assertEquals("the empty view", View.GONE, empty.getVisibility());
        assertEquals(1, Screens.<RecyclerView>view(races, R.id.recyclerView).getAdapter().getItemCount());
        assertEquals("北京马拉松 09-17 全马 02:58:30 2016", shown(races, 0));
    }
}
