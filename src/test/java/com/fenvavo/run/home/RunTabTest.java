/*
 * Exercises the home screen's Run tab against the test server after logging in as a seeded runner.
 * The first test reads the weather card and stores a finished run through RunRecordManager. It
 * then sees the week and month totals and today's weekday mark update, and starts a plan so that
 * today's tip appears. Last, it stops the server and relaunches, expecting the weather card still
 * filled. The second test follows the run-mode, settings and scan buttons, feeding a generated QR
 * code image through the capture screen until the server holds a follow message.
 */
package com.fenvavo.run.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.discover.plan.TrainPlanChooseStartDateActivity;
import com.fenvavo.run.activity.run.InDoorRunActivity;
import com.fenvavo.run.activity.run.OutDoorRunActivity;
import com.fenvavo.run.activity.setting.SettingActivity;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.qrcode.CaptureActivity;
import com.fenvavo.run.qrcode.QRCodeEncoder;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.fenvavo.run.utils.RunRecordManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class RunTabTest extends ServerTest {

    private static String text(Activity activity, int id) {
        return Screens.<TextView>view(activity, id).getText().toString();
    }

    @Test
    public void runTabShowsWeatherWeekAndTodaysPlanAndKeepsTheWeatherAnHour() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        Screens.waitFor("the weather", () -> text(home, R.id.city).equals("北京"));
        assertEquals("晴", text(home, R.id.weather));
        assertEquals("26℃", text(home, R.id.temperature));
        assertEquals("35", text(home, R.id.pm25));
        // The tip string depends on the PM2.5 reading; 35 must select the below-51 string.
        assertEquals(home.getString(R.string.tip_weather_pm25_below_51), text(home, R.id.tip_weather));

        // a 5 km run ends: it is stored and marks today in the week and both totals
        Summary run = Summary.newInstance("1");
        run.setDist(5f);
        run.setTime(1800);
        run.setEnergy(300d);
        // The tab refreshes asynchronously after the day's statistics are stored, hence the wait
        // on the week total before the other reads.
        new RunRecordManager(home).generateDayStats(run);
        Screens.waitFor("the week total", () -> text(home, R.id.total_distance_week).equals("5.00"));
        assertEquals("5.00", text(home, R.id.total_distance_month));
        int[] days = {R.id.cb1, R.id.cb2, R.id.cb3, R.id.cb4, R.id.cb5, R.id.cb6, R.id.cb7};
        // Maps Calendar's Sunday-first DAY_OF_WEEK (1..7) to a Monday-first index into cb1..cb7.
        // Monday 2 gives (2+5)%7 = 0, and Sunday 1 gives 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(R.drawable.ic_sign, shadowOf(Screens.view(home, days[today]).getBackground()).getCreatedFromResId());

        // a plan started today (every day a training day) gives today's tip
        Activity start = Screens.start(TrainPlanChooseStartDateActivity.createIntent()
                .putExtra("planId", "1").putExtra("chooseDay", "1111111"));
        Screens.view(start, R.id.btn_train_confirm).performClick();
        Screens.waitFor("the plan tip", () -> Screens.view(home, R.id.plan_detail_day_tip).getVisibility() == View.VISIBLE);
        assertEquals("跑走结合", text(home, R.id.plan_detail_day_tip));

        // on the next start within the hour the card comes from the preferences, with no server
        KsServer.stop();
        try {
            Screens.startLauncher();
            // Two seconds of looper time take the launcher screen past its timed hand-off, so
            // Screens.next yields the screen it opened.
            Screens.idleFor(2000);
            Activity again = Screens.next();
            Screens.idle();
            assertEquals("北京", text(again, R.id.city));
            assertEquals("26℃", text(again, R.id.temperature));
        } finally {
            KsServer.start();
        }
    }

    @Test
    public void runTabButtonsOpenTheirScreensAndAScannedCodeFollowsTheRunner() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        Screens.view(home, R.id.outdoor_model).performClick();
        assertEquals(OutDoorRunActivity.class, Screens.next().getClass());
        Screens.view(home, R.id.inside_model).performClick();
        assertEquals(InDoorRunActivity.class, Screens.next().getClass());
        Screens.view(home, R.id.menu_settings).performClick();
        assertEquals(SettingActivity.class, Screens.next().getClass());

        // The toolbar's navigation button starts the scanner for a result. Its intent is replayed
        // with Screens.start to get a live capture activity.
        home.getToolbarNavigationView().performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        Activity capture = Screens.start(scan.intent);
        assertEquals(CaptureActivity.class, capture.getClass());
        Screens.view(capture, R.id.capture_pick_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        File image = new File(capture.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The QR payload asks the app to follow user 10002. It is drawn at 400 by 400 pixels
            // and written as lossless PNG into the capture screen's cache directory, so the file
            // Uri can be read back.
            QRCodeEncoder.createImage("{\"service\":\"follow.follow\",\"info\":{\"userid\":\"10002\"}}", 400, 400, null)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering the picked image finishes the capture screen with a result, which is then
        // handed to home as the answer to its scan request.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(capture.isFinishing());
        shadowOf(home).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Screens.waitFor("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the follow as a message to 10002 whose userid is 10001, the logged-in
        // follower.
        assertEquals("10001", KsServer.messages("10002").get(0).getString("userid"));
    }
}
