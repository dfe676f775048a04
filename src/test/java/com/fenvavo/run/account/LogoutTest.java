/*
 * Logs in, then logs out through the settings confirm dialog. It checks that login returns, the
 * push alias is cleared and push turned off, the stored account and ksid are gone, and a fresh
 * launch lands on login.
 */
package com.fenvavo.run.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.activity.setting.SettingActivity;
import com.fenvavo.run.testing.Screens;
import com.igexin.sdk.PushManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends AccountSteps {

    @Test
    public void loggingOutUnbindsPushClearsTheAccountAndTheNextStartAsksToLogIn() throws Exception {
        Activity home = logIn(openLogin(), "13800000001", "123456");
        click(home, R.id.menu_settings);
        Activity settings = Screens.next();
        assertEquals(SettingActivity.class, settings.getClass());
        click(settings, R.id.setting_quit);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Logging out happens only after the positive button, and the next screen must be login.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class, Screens.next().getClass());

        assertNull(PushManager.getInstance().getAlias());
        assertFalse(PushManager.getInstance().isPushTurnedOn(home));
        assertNull(AppContext.getInstance().getAuthAccount());
        // ksid reads back as the empty default, so the stored value was removed or emptied.
        assertEquals("", AppContext.get("ksid", ""));
        // openLogin starts from the launcher and asserts login itself, so this also checks the
        // next start.
        assertEquals(LoginActivity.class, openLogin().getClass());
    }
}
