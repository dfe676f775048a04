/*
 * Logs in and checks the home screen's three tabs: their labels, that the middle one is selected
 * first, and that clicking a tab switches the pager and toggles the toolbar's navigation view. It
 * also checks that a fresh launch with the account kept goes straight to home.
 */
package com.fenvavo.run.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.fenvavo.run.view.PagerSlidingTabStrip;
import io.chgocn.plug.view.ViewPager;
import org.junit.Test;

public class HomeTabsTest extends ServerTest {

    @Test
    public void afterLogInAndOnTheNextStartHomeShowsThreeTabsThatSwitch() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        ViewPager pager = Screens.view(home, R.id.vp_home);
        ViewGroup tabs = Screens.<PagerSlidingTabStrip>view(home, R.id.home_tabs).getTabsContainer();
        assertEquals("记录", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("跑步", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("发现", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(1, pager.getCurrentItem());

        tabs.getChildAt(0).performClick();
        Screens.idle();
        assertEquals(0, pager.getCurrentItem());
        // On the first tab the toolbar's navigation view is hidden; back on the middle tab it
        // shows again.
        assertEquals(View.GONE, home.getToolbarNavigationView().getVisibility());
        tabs.getChildAt(2).performClick();
        Screens.idle();
        assertEquals(2, pager.getCurrentItem());
        tabs.getChildAt(1).performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, home.getToolbarNavigationView().getVisibility());

        Screens.startLauncher();
        // The launcher forwards after a delay, so two seconds of scheduled time are run before
        // home is expected.
        Screens.idleFor(2000);
        assertEquals(HomeActivity.class, Screens.next().getClass());
    }
}
