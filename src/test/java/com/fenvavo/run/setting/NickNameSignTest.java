/*
 * Checks editing the nickname and the signature from the personal screen of user 13800000002. A
 * valid value is saved through user.setuseroneinfo, and its screen closes when the reply arrives.
 * The new values then appear both on the server and on the home screen's record tab. Invalid
 * values are refused with a toast, and the server keeps the old nickname.
 */
package com.fenvavo.run.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.setting.NickNameActivity;
import com.fenvavo.run.activity.setting.SignActivity;
import com.fenvavo.run.testing.Screens;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NickNameSignTest extends SettingSteps {

    @Test
    public void newNicknameAndSignAreSavedAndShownOnTheRecordTab() {
        Activity personal = open(openSettings("13800000002"), R.id.setting_personal);
        Activity nickname = open(personal, R.id.personal_rl_nickname);
        assertEquals(NickNameActivity.class, nickname.getClass());
        assertEquals("晨跑小王", text(nickname, R.id.setting_nickname_edit));
        type(nickname, R.id.setting_nickname_edit, "晨跑小王_2");
        action(nickname, R.string.save);
        // Saving is asynchronous; the screen finishing marks that the nickname reply has arrived.
        Screens.waitFor("user.setuseroneinfo nickname", nickname::isFinishing);

        Activity sign = open(personal, R.id.personal_rl_sign);
        assertEquals(SignActivity.class, sign.getClass());
        type(sign, R.id.setting_sign_edit, "每天十公里");
        action(sign, R.string.save);
        Screens.waitFor("user.setuseroneinfo my_slogan", sign::isFinishing);

        assertEquals("晨跑小王_2", KsServer.user("13800000002").getString("nickname"));
        assertEquals("每天十公里", KsServer.user("13800000002").getString("my_slogan"));
        // The record tab on the home screen shows both new values without being reopened.
        assertEquals("晨跑小王_2", text(home, R.id.nickname));
        assertEquals("每天十公里", text(home, R.id.my_slogan));
    }

    /** Nickname: 4-20 (CJK counting 2) of letters, digits, CJK, '-', '_', and not the same; sign: no emoji, same closes. */
    @Test
    public void nicknameAndSignChecksRefuseBeforeAnythingIsSent() {
        Activity personal = open(openSettings("13800000002"), R.id.setting_personal);
        Activity nickname = open(personal, R.id.personal_rl_nickname);
        String[][] refused = {{"跑", "setting_name_tip_error"},
                {"跑步😀", "setting_name_tip_error"}, {"晨跑小王", "tip_same_nickname"}};
        for (String[] c : refused) {
            // Clearing the toast history makes the toast read below come from this attempt only.
            ShadowToast.reset();
            type(nickname, R.id.setting_nickname_edit, c[0]);
            action(nickname, R.string.save);
            int id = nickname.getResources().getIdentifier(c[1], "string", nickname.getPackageName());
            // The refused value is the assertion message, so a failure names its case.
            assertEquals(c[0], nickname.getString(id), ShadowToast.getTextOfLatestToast());
        }
        type(nickname, R.id.setting_nickname_edit, "abcdefghijklmnopqrstuvwxyz");
        // Typing 26 letters leaves 20, so the field itself cuts input at the 20-character limit.
        assertEquals("abcdefghijklmnopqrst", text(nickname, R.id.setting_nickname_edit));
        // The cut does not save anything, and the screen stays open.
        assertFalse(nickname.isFinishing());

        Activity sign = open(personal, R.id.personal_rl_sign);
        type(sign, R.id.setting_sign_edit, "加油💪");
        action(sign, R.string.save);
        // A signature with an emoji is refused with the same toast as emoji feedback.
        assertEquals(sign.getString(R.string.error_include), ShadowToast.getTextOfLatestToast());
        type(sign, R.id.setting_sign_edit, "每天五公里");
        action(sign, R.string.save);
        // A valid signature closes the screen. The server nickname is still the original, since
        // every nickname attempt above was refused.
        assertTrue(sign.isFinishing());
        assertEquals("晨跑小王", KsServer.user("13800000002").getString("nickname"));
    }
}
