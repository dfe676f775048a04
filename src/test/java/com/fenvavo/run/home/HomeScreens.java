/*
 * Puts the test device in Beijing and logs a seed user in through the real login screen, returning
 * the home screen that the login starts. The location permission and a last-known network fix are
 * set before the login screen starts, so that its one-shot location lookup finds them.
 */
package com.fenvavo.run.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.testing.Screens;
import org.robolectric.RuntimeEnvironment;

/** Logs in through the login screen (seed users of ksserver, password 123456) and opens the home screen it starts. */
public final class HomeScreens {
    private HomeScreens() {}

    /** The phone stands in Beijing (its network fix), so the login's one-shot location stores the city. */
    public static HomeActivity logIn(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location beijing = new Location(LocationManager.NETWORK_PROVIDER);
        beijing.setLatitude(39.9042);
        beijing.setLongitude(116.4074);
        beijing.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, beijing);
        Activity login = Screens.start(LoginActivity.createIntent());
        Screens.<EditText>view(login, R.id.login_username).setText(phone);
        Screens.<EditText>view(login, R.id.login_password).setText("123456");
        Screens.view(login, R.id.login_login).performClick();
        // Home is started only after the server has accepted the login, so the test waits for a
        // pending start instead of taking the screen at once.
        Screens.waitFor("the home screen", () -> Screens.peekNextScreen() != null);
        Activity home = Screens.next();
        assertEquals(HomeActivity.class, home.getClass());
        return (HomeActivity) home;
    }
}
