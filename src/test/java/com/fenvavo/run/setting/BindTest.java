/*
 * Exercises the account binding screen against KsServer, with its stored settings read back
 * through Settings.stored. Each test opens the bind screen from settings for a logged-in phone and
 * waits for the user.userbind reply to fill the phone row. It then taps rows and waits for their
 * state text to flip. Bound accounts go into the "sns" object of user 10001, and phone moves show
 * up in KsServer.user lookups by number.
 */
package com.fenvavo.run.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.setting.BindActivity;
import com.fenvavo.run.activity.setting.RebindPhoneActivity;
import com.fenvavo.run.testing.Screens;
import ksserver.KsServer;
import ksserver.Settings;
import org.junit.Test;

public class BindTest extends SettingSteps {

    /**
     * Returns only once the phone row shows the given number, so later taps act on a screen that
     * already holds the server's bind state.
     */
    private static Activity openBind(String phone) {
        Activity bind = open(openSettings(phone), R.id.setting_bind);
        assertEquals(BindActivity.class, bind.getClass());
        Screens.waitFor("user.userbind", () -> text(bind, R.id.bind_tv_phone).equals(phone));
        return bind;
    }

    /**
     * Waits until the row's state text equals the given string resource; the same resolved text
     * labels the wait.
     */
    private static void waitRow(Activity bind, int id, int textId) {
        Screens.waitFor("row " + bind.getString(textId), () -> text(bind, id).equals(bind.getString(textId)));
    }

    /** QQ (after its unionid look-up) and WeChat are bound as the ShareSDK stand-in's users, then unbound. */
    @Test
    public void qqAndWechatAreBoundAndUnbound() {
        // Only the WeChat user is given a union id; the checks below expect the qq union id to be
        // filled in with a "UID_" prefix and the WeChat one stored as given.
        Platform.setStandInUser(QQ.NAME, "qq-openid-7", "qq-token-7", "QQ老王", null, null);
        Platform.setStandInUser(Wechat.NAME, "wx-openid-7", "wx-token-7", "微信老王", null, "wx-union-7");
        Activity bind = openBind("13800000001");
        click(bind, R.id.bind_ll_qq);
        waitRow(bind, R.id.bind_tv_isband_qq, R.string.bind_remove_bind);
        click(bind, R.id.bind_ll_wechat);
        waitRow(bind, R.id.bind_tv_isband_wechat, R.string.bind_remove_bind);
        assertEquals("QQ老王", text(bind, R.id.bind_tv_qq));
        assertEquals("微信老王", text(bind, R.id.bind_tv_wechat));
        JSONObject sns = Settings.stored("10001").getJSONObject("sns");
        assertEquals("qq-openid-7", sns.getString("qq"));
        assertTrue(sns.getString("qq_unionid").startsWith("UID_"));
        assertEquals("wx-union-7", sns.getString("wx_unionid"));

        // Tapping a bound row again unbinds it, so each row returns to the bind text and the
        // stored sns object ends up empty.
        click(bind, R.id.bind_ll_qq);
        waitRow(bind, R.id.bind_tv_isband_qq, R.string.bind_bind);
        click(bind, R.id.bind_ll_wechat);
        waitRow(bind, R.id.bind_tv_isband_wechat, R.string.bind_bind);
        assertEquals("", text(bind, R.id.bind_tv_qq));
        assertTrue(Settings.stored("10001").getJSONObject("sns").isEmpty());
    }

    @Test
    public void phoneIsMovedToANewNumberWithAnSmsCode() {
        Activity rebind = open(openBind("13800000001"), R.id.bind_ll_phone);
        assertEquals(RebindPhoneActivity.class, rebind.getClass());
        assertEquals(rebind.getString(R.string.bind_rebind_phone), rebind.getTitle().toString());
        type(rebind, R.id.rebind_phone_edit_phone, "13900000031");
        click(rebind, R.id.rebind_phone_getcode);
        // Once the code request succeeds, the button text starts with the resend prompt and "(",
        // and the button stays disabled while it shows.
        Screens.waitFor("sms.get", () -> text(rebind, R.id.rebind_phone_getcode).startsWith(rebind.getString(R.string.tip_getsms_again) + "("));
        assertFalse(Screens.view(rebind, R.id.rebind_phone_getcode).isEnabled());
        // The code typed is the last one KsServer recorded for the new number.
        type(rebind, R.id.rebind_phone_code_edit, KsServer.lastSmsCode("13900000031"));
        action(rebind, R.string.complete);
        confirm(waitDialog(rebind.getString(R.string.setting_bind_phone)));
        assertTrue(rebind.isFinishing());
        // After the move the same ksid 10001 is found under the new number, and the old number has
        // no user at all.
        assertEquals("10001", KsServer.user("13900000031").getString("ksid"));
        assertEquals(null, KsServer.user("13800000001"));
    }

    /** Rows: phone bound "3" (change it), QQ/WeChat "1" (bind) or "4" (unbind); a QQ bound to someone else is refused (code 17), as is a phone already registered. */
    @Test
    public void rowsFollowTheBindStatesAndTakenAccountsAreRefused() {
        Platform.setStandInUser(QQ.NAME, "qq-openid-8", "qq-token-8", "QQ小王", null, null);
        Activity bind = openBind("13800000002");
        assertEquals(bind.getString(R.string.bind_rebind), text(bind, R.id.bind_tv_isband_phone));
        assertEquals(bind.getString(R.string.bind_bind), text(bind, R.id.bind_tv_isband_wechat));
        assertEquals(bind.getString(R.string.bind_bind), text(bind, R.id.bind_tv_isband_weibo));
        click(bind, R.id.bind_ll_qq);
        waitRow(bind, R.id.bind_tv_isband_qq, R.string.bind_remove_bind);

        // The second user tries the qq account that the steps above bound to 13800000002, so this
        // part depends on that binding having succeeded first.
        Activity other = openBind("13800000001");
        click(other, R.id.bind_ll_qq);
        waitToast("该账号已绑定其他用户");
        // The refused bind leaves this row on the bind text.
        assertEquals(other.getString(R.string.bind_bind), text(other, R.id.bind_tv_isband_qq));

        // 13800000003 is expected to be registered already, so asking for a code on it is refused
        // with the already-registered toast.
        Activity rebind = open(other, R.id.bind_ll_phone);
        type(rebind, R.id.rebind_phone_edit_phone, "13800000003");
        click(rebind, R.id.rebind_phone_getcode);
        waitToast("该手机号已注册");
    }
}
