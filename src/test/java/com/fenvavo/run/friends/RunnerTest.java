/*
 * Robolectric tests for the runner detail page that is reached from friend search. They cover the
 * run list and best times, liking a run, opening a run's result, setting an alias, blacklisting
 * and reporting. runnerPage drives the search screen into a RunnerDetailActivity, and more() opens
 * that page's RunnerMoreActivity. Each test chains these two helpers and then checks both the
 * visible screens and the state held by KsServer.
 */
package com.fenvavo.run.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.RunnerAliasActivity;
import com.fenvavo.run.activity.discover.RunnerDetailActivity;
import com.fenvavo.run.activity.discover.RunnerMoreActivity;
import com.fenvavo.run.testing.Screens;
import com.kyleduo.switchbutton.SwitchButton;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RunnerTest extends FriendSteps {

    /** The runner page of the user found by this word, opened from the search screen; returns both. */
    static Activity[] runnerPage(String phone, String word, String nickname) {
        // The search screen stays open and is returned as element 0, so a test can check it later,
        // for example to see the alias appear in its list.
        Activity add = FriendsTest.addFriend(phone);
        FriendsTest.search(add, word);
        waitShown(add, nickname);
        tapRow(add, nickname);
        Activity runner = open();
        // Asserting the class makes the test fail here if the row tap started some other screen.
        assertEquals(RunnerDetailActivity.class, runner.getClass());
        waitShown(runner, nickname);
        return new Activity[]{add, runner};
    }

    /**
     * Taps the runner page's overflow item and returns the RunnerMoreActivity it starts, which
     * holds the alias, blacklist and report entries.
     */
    static Activity more(Activity runner) {
        Screens.view(runner, R.id.menu_more).performClick();
        Activity more = open();
        assertEquals(RunnerMoreActivity.class, more.getClass());
        return more;
    }

    @Test
    public void runnerPageShowsRunsAndBestTimesLikesARunAndTakesAnAlias() {
        Activity[] screens = runnerPage("13800000002", "10003", "深圳湾老李");
        Activity runner = screens[1];
        // his runs, newest first, and his best times (estimated at each run's pace; none this year)
        waitShown(runner, "2016/11/05 06:45:00");
        // The fragment is bounded by '|' so that it has to match whole texts in this exact order.
        // The message argument prints the full screen text if the assertion fails.
        assertTrue(screen(runner), screen(runner).contains("|完成了一次室内跑步|距离：5.00公里|用时：00:20:00|配速：4'00\"|"));
        waitShown(runner, "00:20:00");
        assertTrue(screen(runner).contains("|本年最佳|--:--:--|个人最佳|02:58:29|"));

        View run = row(runner, "2016/11/05 06:45:00");
        run.findViewById(R.id.like_ll).performClick();
        // A like goes through the server asynchronously, so the test waits for the row's count
        // text to read 1 instead of checking at once.
        Screens.waitFor("the like", () -> texts(row(runner, "2016/11/05 06:45:00")).contains("|1|"));
        // Starting the page again from its own intent reloads it. The count of 1 therefore shows
        // that the like was stored, not only drawn.
        Activity again = Screens.start(runner.getIntent());
        waitShown(again, "2016/11/05 06:45:00");
        assertTrue(texts(row(again, "2016/11/05 06:45:00")).contains("|1|"));

        // a run opens its result, as another runner's record
        row(runner, "2016/10/16 07:30:00").performClick();
        Intent result = Screens.peekNextScreen();
        assertEquals("run.RESULT", result.getAction());
        assertTrue(result.getBooleanExtra("accessor", false));
        assertEquals("10003", result.getStringExtra("userid"));
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        Activity more = more(runner);
        Screens.view(more, R.id.runner_more_rl_alias).performClick();
        Activity alias = open();
        assertEquals(RunnerAliasActivity.class, alias.getClass());
        Screens.<EditText>view(alias, R.id.edit).setText("老李");
        tap(alias, "保存");
        waitToast("成功");
        // The alias is checked on all three open screens: the more screen, the runner page and the
        // search list held in screens[0].
        assertEquals("老李", text(more, R.id.runner_more_alias_content));
        assertEquals("老李", text(runner, R.id.user_nickname));
        waitShown(screens[0], "老李");
        // the server keeps it: the next search lists him under the alias
        FriendsTest.search(screens[0], "深圳湾");
        Screens.waitFor("the search", () -> screen(screens[0]).contains("|老李|全马破三|"));
        // The old nickname no longer appears as a row, so the alias replaces it in search results.
        assertFalse(screen(screens[0]).contains("|深圳湾老李|"));
    }

    @Test
    public void aBlacklistedRunnerCannotFollowUntilRemoved() {
        Activity runner = runnerPage("13800000001", "晨跑", "晨跑小王")[1];
        Activity more = more(runner);
        SwitchButton black = Screens.view(more, R.id.runner_more_black);
        assertFalse(black.isChecked());
        // Setting the switch is what sends the request, and the toast shows that it went through.
        black.setChecked(true);
        waitToast("已经添加黑名单");
        more.onBackPressed();
        // Leaving the more screen after the change must finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());

        // Seen from the blocked runner's account, following user 10001 is refused with the
        // blacklist message.
        FriendsTest.follow("13800000002", "10001", "对方已将你加入黑名单");
        // The page is opened afresh, so the checked switch must come from the server and not from
        // the earlier screen.
        Activity page = runnerPage("13800000001", "晨跑", "晨跑小王")[1];
        Activity again = more(page);
        black = Screens.view(again, R.id.runner_more_black);
        assertTrue(black.isChecked());
        black.setChecked(false);
        waitToast("已经移除黑名单");
        // Once the block is removed, the same follow succeeds.
        FriendsTest.follow("13800000002", "10001", "关注成功");
    }

    @Test
    public void aReportGoesOutOnlyWithAReason() {
        Activity more = more(runnerPage("13800000001", "晨跑", "晨跑小王")[1]);
        Screens.view(more, R.id.runner_more_rl_report).performClick();
        // The report reasons appear in a PopupWindow, which is taken from Robolectric's latest
        // popup.
        PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        reasons.getContentView().findViewById(R.id.popup_cancel).performClick();
        // Cancelling closes the popup and sends nothing, so the server's report list stays empty.
        assertFalse(reasons.isShowing());
        assertTrue(KsServer.reports().isEmpty());

        Screens.view(more, R.id.runner_more_rl_report).performClick();
        // The first popup's content view is reused here, so the test relies on the screen showing
        // that same window again.
        reasons.getContentView().findViewById(R.id.popup_btn_second).performClick();
        waitToast("举报成功");
        // The report records reporter 10001 against runner 10002, and the second button's reason
        // is sent as type "2".
        assertEquals("10001", KsServer.reports().get(0).getString("from"));
        assertEquals("10002", KsServer.reports().get(0).getString("userid"));
        assertEquals("2", KsServer.reports().get(0).getString("type"));
    }
}
