/*
 * Registers a new phone account from the login screen and checks it on both sides. On the app side
 * the test opens the user agreement, runs the SMS button's countdown and lands on the guide
 * screen. On the server side it checks the ksid and password hash stored for that phone.
 */
package com.fenvavo.run.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.alibaba.fastjson.JSON;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.login.GuideActivity;
import com.fenvavo.run.activity.login.ProtocolActivity;
import com.fenvavo.run.activity.login.RegisterActivity;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.utils.CommonUtils;
import ksserver.KsServer;
import org.junit.Test;

public class RegisterTest extends AccountSteps {

    @Test
    public void smsCodeAndPasswordRegisterTheAccountThenTheGuideOpens() throws Exception {
        click(openLogin(), R.id.login_register);
        Activity register = Screens.next();
        assertEquals(RegisterActivity.class, register.getClass());

        // The agreement link opens ProtocolActivity, whose content must start with the agreement's
        // heading.
        click(register, R.id.protocol);
        Activity protocol = Screens.next();
        assertEquals(ProtocolActivity.class, protocol.getClass());
        assertTrue(text(protocol, R.id.content).startsWith("示例跑步用户协议"));

        String code = requestSms(register, R.id.register_edit_phone, R.id.register_btn_sms_timer, "13900000001");
        // Right after the code is sent, the SMS button stays disabled while it counts down.
        assertFalse(Screens.view(register, R.id.register_btn_sms_timer).isEnabled());
        // Sixty seconds of idle time run the countdown out, and the button gets back its "获取验证码"
        // label.
        Screens.idleFor(60_000);
        assertEquals("获取验证码", text(register, R.id.register_btn_sms_timer));

        type(register, R.id.register_edit_sms, code);
        type(register, R.id.register_edit_pwd, "run2017");
        click(register, R.id.register_button);
        // waitStarted yields the intent the app fires after the register tap, and Screens.start
        // turns it into the guide screen.
        Activity guide = Screens.start(waitStarted("user.phoneReg"));
        assertEquals(GuideActivity.class, guide.getClass());
        // The guide screen gets the new account as JSON in its "info" extra, and its ksid must be
        // the one the server saved.
        String ksid = JSON.parseObject(guide.getIntent().getStringExtra("info")).getString("ksid");
        assertEquals(ksid, KsServer.user("13900000001").getString("ksid"));
        // The server keeps the MD5 of the password, computed with the app's own CommonUtils, not
        // the plain text.
        assertEquals(CommonUtils.getInstance().getMD5("run2017"), KsServer.user("13900000001").getString("pwd"));
    }
}
