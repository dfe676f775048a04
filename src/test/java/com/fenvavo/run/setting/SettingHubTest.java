/*
 * Checks the settings hub: its version label, the screen each row opens, the follow QR code from
 * the menu, and the version check. In the first test, rows and screens are parallel arrays, so
 * rows[i] must open screens[i]; a new row needs its class added at the same index. The QR menu is
 * checked only through the intent it asks for: the action from QRCodeDisplayActivity.createIntent,
 * and a QRCode extra whose code string is JSON naming user 10001 and the follow.follow service.
 * The version test first gets an up-to-date toast, then sets the installed versionCode to 0 so the
 * released version 1 is newer and an update dialog is offered.
 */
package com.fenvavo.run.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.alibaba.fastjson.JSON;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.qrcode.QRCodeDisplayActivity;
import com.fenvavo.run.activity.setting.BindActivity;
import com.fenvavo.run.activity.setting.FAQActivity;
import com.fenvavo.run.activity.setting.LanguageActivity;
import com.fenvavo.run.activity.setting.LocusActivity;
import com.fenvavo.run.activity.setting.OpinionActivity;
import com.fenvavo.run.activity.setting.PersonalActivity;
import com.fenvavo.run.activity.setting.SettingActivity;
import com.fenvavo.run.activity.setting.SettingAliveActivity;
import com.fenvavo.run.activity.setting.SettingPrivacyActivity;
import com.fenvavo.run.activity.setting.SettingPushActivity;
import com.fenvavo.run.activity.setting.SettingTreadmillAnimActivity;
import com.fenvavo.run.activity.setting.VoiceActivity;
import com.fenvavo.run.entity.QRCode;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingHubTest extends SettingSteps {

    @Test
    public void hubShowsTheVersionOpensEachRowsScreenAndMyFollowCode() {
        SettingActivity settings = openSettings("13800000001");
        assertEquals("版本 1.0 (1)", text(settings, R.id.version));
        int[] rows = {R.id.setting_personal, R.id.setting_voice, R.id.setting_language, R.id.setting_bind,
                R.id.setting_opinion, R.id.setting_faq, R.id.setting_locus, R.id.setting_treadmill_anim,
                R.id.setting_push, R.id.setting_privacy, R.id.setting_alive};
        Class<?>[] screens = {PersonalActivity.class, VoiceActivity.class, LanguageActivity.class, BindActivity.class,
                OpinionActivity.class, FAQActivity.class, LocusActivity.class, SettingTreadmillAnimActivity.class,
                SettingPushActivity.class, SettingPrivacyActivity.class, SettingAliveActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // open taps the row, then starts whatever the app asked for; the class comparison
            // fails if the row opened nothing or another screen.
            assertEquals(screens[i], open(settings, rows[i]).getClass());
        }

        click(settings, R.id.menu_qrcode);
        // The intent is taken from the queue without starting it, so the QR screen is never built.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // createIntent(null) only supplies the expected action; the extras are checked separately
        // below.
        assertEquals(QRCodeDisplayActivity.createIntent(null).getAction(), asked.getAction());
        QRCode code = asked.getParcelableExtra("com.fenvavo.run.extra.QR_CODE");
        assertEquals("我的二维码", code.getTitle());
        assertEquals("奥森团长", code.getName());
        assertEquals("10001", JSON.parseObject(code.getCodeStr()).getJSONObject("info").getString("userid"));
        assertEquals("follow.follow", JSON.parseObject(code.getCodeStr()).getString("service"));
    }

    /** The app is version 1; version.json names the released version 1 (up to date), then the app is an older install. */
    @Test
    public void versionCheckSaysUpToDateOrOffersTheReleasedVersion() {
        SettingActivity settings = openSettings("13800000001");
        click(settings, R.id.setting_version_check);
        waitToast("已是最新版本！");

        // The shadow's package info is mutable, so versionCode 0 is what the app reads on the next
        // check, making release 1 newer than the install.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 0;
        click(settings, R.id.setting_version_check);
        MaterialDialog update = waitDialog("最新版本: 1.0");
        assertEquals(settings.getString(R.string.UMUpdateTitle), update.getTitleView().getText().toString());
    }
}
