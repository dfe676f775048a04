/*
 * Covers sign-in through WeChat, QQ and Weibo. Platform.setStandInUser decides which user the
 * platform's sign-in returns. An account with no phone bound yet is sent to RegisterActivity
 * titled as phone binding. bindPhone fills that screen in with an SMS code and a password, and
 * returns whatever screen follows. The tests then check that the server copied the platform
 * nickname or avatar, and that a bound WeChat account signs straight in.
 */
package com.fenvavo.run.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.login.GuideActivity;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.activity.login.RegisterActivity;
import com.fenvavo.run.testing.Screens;
import ksserver.KsServer;
import org.junit.Test;

public class SnsLoginTest extends AccountSteps {

    /** Signs in with the platform's button; an account not bound yet (code "137") gets the bind-phone screen. */
    private static Activity bindPhone(Activity login, int button, String phone) {
        click(login, button);
        // After an unbound sign-in, the app starts RegisterActivity in bind mode instead of going
        // home, which the title check confirms.
        Activity bind = Screens.start(waitStarted("sns sign-in"));
        assertEquals(RegisterActivity.class, bind.getClass());
        assertEquals(bind.getString(R.string.bind_bind_phone), bind.getTitle().toString());
        String code = requestSms(bind, R.id.register_edit_phone, R.id.register_btn_sms_timer, phone);
        type(bind, R.id.register_edit_sms, code);
        type(bind, R.id.register_edit_pwd, "bind2017");
        click(bind, R.id.register_button);
        // The screen started once the binding reply is handled is returned for the caller to
        // check, and both tests expect GuideActivity.
        return Screens.start(waitStarted("phone bind"));
    }

    @Test
    public void wechatAccountIsBoundToAPhoneThenSignsStraightIn() throws Exception {
        // The WeChat user set here has a nickname and a union id but no icon.
        Platform.setStandInUser(Wechat.NAME, "wx-openid-1", "wx-token-1", "微信跑友", null, "wx-union-1");
        assertEquals(GuideActivity.class, bindPhone(openLogin(), R.id.login_wechat, "13900000011").getClass());
        String ksid = KsServer.user("13900000011").getString("ksid");
        // Binding copies the platform nickname onto the server account of the bound phone.
        assertEquals("微信跑友", KsServer.user("13900000011").getString("nickname"));

        // A second WeChat sign-in from a fresh login screen must skip binding and open the guide
        // screen for the same ksid.
        click(Screens.start(LoginActivity.createIntent()), R.id.login_wechat);
        assertEquals(GuideActivity.class, Screens.start(waitStarted("user.weixin")).getClass());
        assertEquals(ksid, AppContext.getInstance().getAuthAccount().getKsid());
        // After this route, the login_by value read through getNoClearString is "3".
        assertEquals("3", AppContext.getNoClearString("login_by", ""));
    }

    @Test
    public void qqAccountIsBoundToAPhoneAfterItsUnionIdIsLookedUp() throws Exception {
        // The QQ user gets an avatar URL under the test server and no union id, so the app has to
        // look the union id up before binding.
        String icon = System.getProperty("ks.server") + "upload/avatar/qq-1.jpg";
        Platform.setStandInUser(QQ.NAME, "qq-openid-1", "qq-token-1", "QQ跑友", icon, null);
        assertEquals(GuideActivity.class, bindPhone(openLogin(), R.id.login_qq, "13900000012").getClass());
        assertEquals("QQ跑友", KsServer.user("13900000012").getString("nickname"));
        // The avatar URL is stored on the account unchanged.
        assertEquals(icon, KsServer.user("13900000012").getString("avatar"));
    }

    @Test
    public void weiboSaysItIsNotSupported() throws Exception {
        // Weibo sign-in goes no further than a not-supported toast.
        click(openLogin(), R.id.login_webo);
        waitToast("weibo", "新浪微博登录暂不支持！");
    }
}
