package com.fenvavo.run.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import java.util.Arrays;
import ksserver.KsServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the account screens: type, tap, answer prompts, wait for the next screen. */
abstract class AccountSteps extends ServerTest {

    /** The app as started from the launcher, at its login screen. */
    static Activity openLogin() throws Exception {
        Screens.startLauncher();
        Screens.idleFor(2000);
        Activity login = Screens.next();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    static void type(Activity screen, int id, String text) {
        EditText edit = Screens.view(screen, id);
        edit.requestFocus();
        edit.setText(text);
        Screens.idle();
    }

    static void click(Activity screen, int id) {
        Screens.view(screen, id).performClick();
        Screens.idle();
    }

    static String text(Activity screen, int id) {
        return Screens.<TextView>view(screen, id).getText().toString();
    }

    /** Logs in on the login screen and returns the screen it leads to. */
    static Activity logIn(Activity login, String phone, String password) {
        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_login);
        return Screens.start(waitStarted("log-in reply"));
    }

    /** Types the phone, taps "get code", and returns the code ksserver sent to it. */
    static String requestSms(Activity screen, int phoneId, int buttonId, String phone) {
        type(screen, phoneId, phone);
        click(screen, buttonId);
        Screens.waitFor("sms.get", () -> text(screen, buttonId).endsWith(screen.getString(R.string.forget_tip_getcode_time)));
        return KsServer.lastSmsCode(phone);
    }

    /** Waits (serving HTTP replies) until the app asks for a new screen, and returns its intent. */
    static Intent waitStarted(String what) {
        Screens.waitFor(what, () -> Screens.peekNextScreen() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void waitToast(String what, String text) {
        Screens.waitFor(what, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers the screen's last permission prompt with "allow". */
    static void allow(Activity screen, int requestCode) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(requestCode, asked.requestedPermissions, granted);
        Screens.idle();
    }
}
