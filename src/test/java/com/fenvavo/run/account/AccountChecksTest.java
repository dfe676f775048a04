/*
 * Checks refusals on the account screens. Login rejects a malformed phone, a password that is too
 * short or has other characters, and a wrong password reported by the server. Registration rejects
 * a malformed phone and a wrong SMS code without creating the user.
 */
package com.fenvavo.run.account;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.activity.login.RegisterActivity;
import com.fenvavo.run.testing.Screens;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks the login and register forms and the server make before an account is let in. */
public class AccountChecksTest extends AccountSteps {

    /** A fresh login screen (its button ignores taps within a second of the last). */
    private static Activity tryLogIn(String phone, String password) {
        Activity login = Screens.start(LoginActivity.createIntent());
        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_login);
        return login;
    }

    @Test
    public void badPhoneShortOrOddPasswordAndWrongPasswordAreRefused() {
        // Ten digits, so the phone check fails before any request is sent.
        tryLogIn("2380000000", "123456");
        assertTrue(ShadowToast.showedToast("请输入正确的手机号"));
        tryLogIn("13800000001", "12345");
        assertTrue(ShadowToast.showedToast("密码须为6-20位字母或数字"));
        // Reset so the next assertion can pass only on a new toast, since showedToast looks at
        // every toast shown so far.
        ShadowToast.reset();
        tryLogIn("13800000001", "12345_78");
        assertTrue(ShadowToast.showedToast("密码须为6-20位字母或数字"));
        // Well-formed input passes the local checks, so this refusal comes from the user.login
        // reply, and no screen is started.
        tryLogIn("13800000001", "654321");
        waitToast("user.login", "手机号或密码错误");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerRefusesABadPhoneAndAWrongSmsCode() {
        Activity register = Screens.start(RegisterActivity.createIntent().putExtra("type", "register"));
        type(register, R.id.register_edit_phone, "1390000003");
        click(register, R.id.register_btn_sms_timer);
        assertTrue(ShadowToast.showedToast("请输入正确的手机号"));

        String code = requestSms(register, R.id.register_edit_phone, R.id.register_btn_sms_timer, "13900000031");
        // Whatever code the server sent, the typed one differs from it.
        type(register, R.id.register_edit_sms, code.equals("1234") ? "4321" : "1234");
        type(register, R.id.register_edit_pwd, "abc123");
        click(register, R.id.register_button);
        waitToast("user.phoneReg", "验证码错误");
        assertNull(KsServer.user("13900000031"));
    }
}
