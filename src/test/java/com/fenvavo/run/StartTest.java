/*
 * Robolectric tests, run against a test server, for app start. They cover the splash leading to
 * login, leaving the splash early, storing the server date, library resource ids matching the
 * app's R, and saving a new run in the account database.
 */
package com.fenvavo.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends ServerTest {

    @Test
    public void launcherShowsSplashThenLoginWhenNoAccountIsStored() throws Exception {
        Activity splash = Screens.startLauncher();
        assertTrue(Screens.<android.widget.TextView>view(splash, R.id.version).getText().toString().contains("1.0"));
        // The splash shows a version text, then after two seconds of idle time starts login and
        // finishes itself.
        Screens.idleFor(2000);
        Activity login = Screens.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertNotNull(Screens.view(login, R.id.login_username));
        assertNotNull(Screens.view(login, R.id.login_login));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashBeforeItsFadeEndsOpensNoOtherScreen() throws Exception {
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(Screens.launcherActivity());
        // left half a second into the fade, which the first setup plays out frame by frame
        new Handler(Looper.getMainLooper()).postDelayed(() -> splash.pause().stop().destroy(), 500);
        splash.setup();
        Screens.idleFor(2000);
        // Once the splash is destroyed mid-fade, no screen may be started.
        assertNull(Screens.peekNextScreen());
    }

    @Test
    public void splashStoresTheServerDateFromOpenNowTime() throws Exception {
        Screens.startLauncher();
        // Waits until today_time_xie is filled in, then checks that today_time_heng starts with
        // today's yyyy-MM-dd date from the test machine's clock.
        Screens.waitFor("open.nowTime", () -> !AppContext.getNoClearString("today_time_xie", "").isEmpty());
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(AppContext.getNoClearString("today_time_heng", "").startsWith(today));
    }

    @Test
    public void hardCodedLibraryIdsKeepTheirValuesInTheAppR() throws Exception {
        // For each resource type in the share and amap library R classes, every field must equal
        // the same-named field in the app's R. A missing class or field makes the lookup throw.
        for (Class<?> libR : new Class<?>[]{com.fenvavo.plug.share.R.class, com.fenvavo.plug.amap.R.class}) {
            for (Class<?> type : libR.getDeclaredClasses()) {
                Class<?> appType = Class.forName("com.fenvavo.run.R$" + type.getSimpleName());
                for (Field f : type.getDeclaredFields()) {
                    assertEquals(libR.getName() + "." + type.getSimpleName() + "." + f.getName(),
                            f.getInt(null), appType.getField(f.getName()).getInt(null));
                }
            }
        }
        // Two ids are pinned to fixed values, so any change in resource numbering fails here.
        assertEquals(2131559062, R.id.image_menu);
        assertEquals(2131296278, R.dimen.wheel_label_padding);
    }

    @Test
    public void newRunIsStoredAndFoundInTheAccountDatabase() {
        // Called so the application is ready before Summary and DbService are used.
        RuntimeEnvironment.getApplication();
        Summary summary = Summary.newInstance("1");
        Summary stored = DbService.getInstance(AppContext.getAppContext()).querySummaryByLocalId(summary.getLocal_id());
        assertEquals("1", stored.getType());
        // A new run is stored with this ksid and keeps its type and date through the database
        // round trip.
        assertEquals("00000", stored.getKsid());
        assertEquals(summary.getDate(), stored.getDate());
    }
}
