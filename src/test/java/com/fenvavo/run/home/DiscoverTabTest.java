/*
 * Logs in twice on the ksserver stub to check the Discover tab. A follow by one runner leaves the
 * other runner an unread message, which shows as a red dot on the third home tab. Each Discover
 * entry then opens its own screen. After logout, an entry asks the user to log in through a dialog
 * instead of opening.
 */
package com.fenvavo.run.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.discover.MyFriendActivity;
import com.fenvavo.run.activity.discover.MyGroupActivity;
import com.fenvavo.run.activity.discover.NearFriendActivity;
import com.fenvavo.run.activity.discover.NearGroupActivity;
import com.fenvavo.run.activity.discover.plan.TrainPlanListActivity;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.activity.run.InsureAdActivity;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.fenvavo.run.utils.LinkDecoder;
import com.fenvavo.run.view.PagerSlidingTabStrip;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ksserver.KsServer;

public class DiscoverTabTest extends ServerTest {

    @Test
    public void discoverEntriesOpenForAnAccountAndAnUnreadMessageRedDotsTheTab() {
        // runner 10002 follows 10001, who then has an unread message
        HomeActivity other = HomeScreens.logIn("13800000002");
        LinkDecoder.decode(other, "{\"service\":\"follow.follow\",\"info\":{\"userid\":\"10001\"}}");
        Screens.waitFor("the follow", () -> !KsServer.messages("10001").isEmpty());

        HomeActivity home = HomeScreens.logIn("13800000001");
        PagerSlidingTabStrip tabs = Screens.view(home, R.id.home_tabs);
        // The red-dot map can still be null before the unread state arrives; key 2 is the Discover
        // tab.
        Screens.waitFor("the red dot", () -> tabs.getDrawRedPointMap() != null && tabs.getDrawRedPointMap().get(2));
        tabs.getTabsContainer().getChildAt(2).performClick();
        Screens.idle();
        int[] entries = {R.id.discover_friend, R.id.discover_friend_near, R.id.discover_group,
                R.id.discover_group_near, R.id.discover_training_plan, R.id.discover_my_ensure};
        Class<?>[] screens = {MyFriendActivity.class, NearFriendActivity.class, MyGroupActivity.class,
                NearGroupActivity.class, TrainPlanListActivity.class, InsureAdActivity.class};
        // Each click starts its screen at once, and Screens.next takes it, so the screen checked
        // on every pass belongs to that pass's entry.
        for (int i = 0; i < entries.length; i++) {
            Screens.view(home, entries[i]).performClick();
            assertEquals(screens[i], Screens.next().getClass());
        }

        // without an account an entry asks to log in instead (once My groups has its answer, which reads the account)
        Screens.waitFor("group.myCreateGroup", () -> !AppContext.getNoClearString("group_num10001", "").isEmpty());
        AppContext.getInstance().accountLogout();
        Screens.view(home, R.id.discover_group).performClick();
        // Nothing is started; the login dialog shows instead, and its positive button opens the
        // login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Activity login = Screens.next();
        assertEquals(LoginActivity.class, login.getClass());
    }
}
