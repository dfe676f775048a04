/*
 * These tests cover the password-reset form against the test server by two routes: from the login
 * screen's forgotten-password link, and opened directly in change mode while logged in. Both
 * routes go through resetPassword. It gets an SMS code, submits the new password, confirms the
 * success dialog and checks that the app lands on the login screen. Each test then proves the new
 * password logs in. The first also shows that the old "123456" is refused, and the second that the
 * change clears the logged-in account.
 */
package com.fenvavo.run.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.login.ForgetPassActivity;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.testing.Screens;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PasswordTest extends AccountSteps {

    /** Fills in the forgotten/changed password form, confirms the dialog, and returns the login screen it leads to. */
    private static Activity resetPassword(Activity form, String phone, String newPassword) {
        // requestSms returns the code that is then typed into the SMS field, so the form is only
        // submitted with a code obtained for this phone.
        String code = requestSms(form, R.id.forget_edit_phone, R.id.forget_getcode, phone);
        type(form, R.id.forget_edit_sms, code);
        type(form, R.id.forget_edit_pwd, newPassword);
        click(form, R.id.forget_btn);
        // The confirm button can only be tapped once a MaterialDialog carrying the
        // setting_change_pwd text is up, so the test waits for that exact dialog instead of any
        // dialog.
        Screens.waitFor("user.findPwd", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                        .equals(form.getString(R.string.setting_change_pwd)));
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button of this dialog is what leads on to the login screen that
        // Screens.next then hands back.
        done.getActionButton(DialogAction.POSITIVE).performClick();
        Activity login = Screens.next();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    @Test
    public void forgottenPasswordIsReplacedSoOnlyTheNewOneLogsIn() throws Exception {
        click(openLogin(), R.id.login_forget_pwd);
        Activity form = Screens.next();
        assertEquals(ForgetPassActivity.class, form.getClass());
        Activity login = resetPassword(form, "13800000002", "fresh2017");

        type(login, R.id.login_username, "13800000002");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_login);
        // The seed password "123456" has to be rejected with the wrong-phone-or-password toast
        // once the reset has gone through.
        waitToast("old password refused", "手机号或密码错误");
        Thread.sleep(1100); // the log-in button ignores a second tap within a second
        assertEquals(HomeActivity.class, logIn(login, "13800000002", "fresh2017").getClass());
    }

    @Test
    public void changedPasswordLogsTheAccountOutAndTheNewOneLogsIn() throws Exception {
        logIn(openLogin(), "13800000003", "123456");
        // The "type" extra set to "changePwd" puts the same form into change mode, which the title
        // check below confirms.
        Activity form = Screens.start(ForgetPassActivity.createIntent().putExtra("type", "changePwd"));
        assertEquals(form.getString(R.string.personal_changepwd), form.getTitle().toString());
        Activity login = resetPassword(form, "13800000003", "changed99");
        // The change also leaves AppContext with no authenticated account, so a fresh log-in is
        // needed.
        assertNull(AppContext.getInstance().getAuthAccount());
        assertEquals(HomeActivity.class, logIn(login, "13800000003", "changed99").getClass());
    }
}
