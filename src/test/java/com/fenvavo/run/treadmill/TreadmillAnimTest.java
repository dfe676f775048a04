package com.fenvavo.run.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.activity.setting.SettingTreadmillAnimActivity;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import org.junit.After;
import org.junit.Test;

/**
 * Extends ServerTest like the other run tests, and resets TreadmillSteps state after each test.
 */
public class TreadmillAnimTest extends ServerTest {
    @After
    public void forget() {
        TreadmillSteps.forget();
    }

    /**
     * Reads the resource id through the Robolectric shadow, from the ImageView's drawable when it
     * has one and otherwise from the view's background. This only identifies drawables created
     * from a resource.
     */
    private static int drawn(View view) {
        return shadowOf(view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void theChosenSeasonDressesTheTreadmillScene() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        Screens.view(home, R.id.menu_settings).performClick();
        Activity settings = Screens.next();
        Screens.view(settings, R.id.setting_treadmill_anim).performClick();
        Activity seasons = Screens.next();
        assertEquals(SettingTreadmillAnimActivity.class, seasons.getClass());
        // At 720×1280 every season row is laid out; row 3 is Winter and row 1 is the default,
        // summer.
        RecyclerView list = TreadmillSteps.laidOut(Screens.view(seasons, R.id.recyclerView), 1280);
        View winter = list.getChildAt(3);
        assertEquals("Winter", TreadmillSteps.text(winter, R.id.season_eg));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.select).getVisibility()); // summer, the default
        winter.findViewById(R.id.cardView).performClick();
        Screens.idle();
        // Laid out again because the click re-binds the rows and moves the select mark.
        TreadmillSteps.laidOut(list, 1280);
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.select).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.select).getVisibility());
        seasons.onBackPressed();
        // The saved season is checked only after the screen has been paused and destroyed, which
        // the test must trigger itself under Robolectric.
        TreadmillSteps.destroyFinished(seasons);
        assertEquals("Winter", AppContext.getInstance().getUserConfig().getAnim_season());

        // nearby is called directly here because linkedTreadmillScreen would log in again, and
        // this test keeps its own home screen.
        TreadmillSteps.nearby(TreadmillSteps.newModel());
        Activity indoor = TreadmillSteps.treadmillScreen(home);
        TreadmillSteps.connect(indoor);
        InRunning running = TreadmillSteps.startRun(indoor);
        assertEquals(R.drawable.bg_winter, drawn(running.findViewById(R.id.background)));
        assertEquals(R.drawable.bg_winter_left, drawn(running.findViewById(R.id.left_tree1)));
        assertEquals(R.drawable.bg_winter_right, drawn(running.findViewById(R.id.right_anim4)));
        View runner = running.findViewById(R.id.runner);
        int frame = drawn(runner);
        // At 16 frames a second a frame lasts 62.5 ms, so 63 ms is enough for the runner to show a
        // different frame.
        Screens.idleFor(63); // 16 frames a second
        assertNotEquals(frame, drawn(runner));
    }
}
