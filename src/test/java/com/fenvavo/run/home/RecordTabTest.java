/*
 * Logs in as a seeded runner and checks the home screen's Record tab: the profile texts, the
 * avatar, the distance, time and energy totals, the best times and the marathon count. It then
 * checks that each of three entry rows opens its own screen. The wait on the 5 km time comes first
 * because its placeholder is replaced only once the synced runs reach the tab, so every later read
 * sees final values.
 */
package com.fenvavo.run.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.record.BestScoreActivity;
import com.fenvavo.run.activity.record.PersonalMatchActivity;
import com.fenvavo.run.activity.record.RunHistoryActivity;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class RecordTabTest extends ServerTest {

    private static String text(HomeActivity home, int id) {
        return Screens.<TextView>view(home, id).getText().toString();
    }

    /** Seed user 10003 holds three runs and a marathon on the server; log-in syncs the runs into the DB. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordTabShowsProfileLocalAndServerTotalsAndOpensItsScreens() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        Screens.waitFor("record.home", () -> !text(home, R.id.km5_time).equals("--:--:--"));
        assertEquals("深圳湾老李", text(home, R.id.nickname));
        assertEquals("全马破三", text(home, R.id.my_slogan));
        ImageView avatar = Screens.<ImageView>view(home, R.id.avatar);
        assertNotNull(avatar.getDrawable());
        // no avatar uploaded: the gender circle shows (the centre of the view is drawn)
        Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(drawn));
        assertNotEquals(0, Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)));
        assertEquals("57.70 公里", text(home, R.id.total_distance_value));
        assertEquals("4.1 小时", text(home, R.id.total_time_value));
        assertEquals("3860.5 千卡", text(home, R.id.total_energy_value));
        assertEquals("00:20:00", text(home, R.id.km5_time));
        assertEquals("02:58:29", text(home, R.id.full_marathon_time));
        assertEquals("全程马拉松：1 次", text(home, R.id.full_marathon_count));
        assertEquals(true, text(home, R.id.begin_date).contains("2016-09-03"));

        // Each click starts an activity; Screens.next returns the screen just started, and its
        // class shows which route the row took.
        Screens.view(home, R.id.layout_history_sport).performClick();
        assertEquals(RunHistoryActivity.class, Screens.next().getClass());
        Screens.view(home, R.id.layout_best_score).performClick();
        assertEquals(BestScoreActivity.class, Screens.next().getClass());
        Screens.view(home, R.id.layout_my_match).performClick();
        assertEquals(PersonalMatchActivity.class, Screens.next().getClass());
    }
}
