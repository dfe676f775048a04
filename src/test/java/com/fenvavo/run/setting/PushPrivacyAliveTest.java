/*
 * Exercises the push, privacy and keep-alive settings screens against the test server. openPush
 * treats the closing of the latest dialog as the sign that user.getPushControl has answered, so
 * the switches then show the server's flags. The push test reads results from the server's stored
 * settings for user 10001, reopens the screen to see them come back, then stops the server to make
 * a send fail and restarts it in a finally block. The keep-alive test reaches the run screen
 * through the static home that openSettings sets, and checks that the offer stops once
 * sp_show_alive is false.
 */
package com.fenvavo.run.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.OutDoorRunActivity;
import com.fenvavo.run.activity.setting.SettingActivity;
import com.fenvavo.run.activity.setting.SettingKeepAliveActivity;
import com.fenvavo.run.testing.Screens;
import com.kyleduo.switchbutton.SwitchButton;
import ksserver.KsServer;
import ksserver.Settings;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

public class PushPrivacyAliveTest extends SettingSteps {

    /**
     * Only a cast of Screens.view, which fails the test if the id is absent.
     */
    private static SwitchButton switchOf(Activity screen, int id) {
        return Screens.view(screen, id);
    }

    /** Opens the push screen and waits for user.getPushControl (its progress dialog closes). */
    private static Activity openPush(SettingActivity settings) {
        Activity push = open(settings, R.id.setting_push);
        // getLatestDialog must already be a dialog here; with no dialog shown yet the check throws
        // NullPointerException.
        Screens.waitFor("user.getPushControl", () -> !ShadowDialog.getLatestDialog().isShowing());
        return push;
    }

    /** The four switches show the server's flags; a switch sends all four, and a failed send puts it back. */
    @Test
    public void pushSwitchIsSentToTheServerAndRevertedWhenTheSendFails() throws Exception {
        SettingActivity settings = openSettings("13800000001");
        Activity push = openPush(settings);
        assertTrue(switchOf(push, R.id.push_sb_fans).isChecked());
        click(push, R.id.push_sb_fans);
        // The send is asynchronous, so the test polls the server's stored push object rather than
        // the switch.
        Screens.waitFor("user.setPushControl", () -> "0".equals(Settings.stored("10001").getJSONObject("push").getString("new_fans")));
        // group_apply stays "1" because each send carries all four flags, not only the one that
        // changed.
        assertEquals("1", Settings.stored("10001").getJSONObject("push").getString("group_apply"));
        Activity again = openPush(settings);
        assertFalse(switchOf(again, R.id.push_sb_fans).isChecked());
        assertTrue(switchOf(again, R.id.push_sb_group).isChecked());

        // With the server down, the click's setPushControl call fails.
        KsServer.stop();
        try {
            Screens.view(again, R.id.push_sb_group).performClick();
            // The switch flips as soon as it is clicked, before any reply.
            assertFalse(switchOf(again, R.id.push_sb_group).isChecked());
            Screens.waitFor("the switch put back", () -> switchOf(again, R.id.push_sb_group).isChecked());
        } finally {
            // Restarting in finally keeps the server up for later tests even when an assertion
            // above fails.
            KsServer.start();
        }
    }

    @Test
    public void trackVisibilityIsSentAsUserSetUserOneInfo() {
        Activity privacy = open(openSettings("13800000001"), R.id.setting_privacy);
        assertTrue(switchOf(privacy, R.id.privacy_sb_track_visible).isChecked());
        click(privacy, R.id.privacy_sb_track_visible);
        Screens.waitFor("user.setUserOneInfo", () -> "0".equals(AppContext.getInstance().getUserInfo().getVisible()));
        assertEquals("0", KsServer.user("13800000001").getString("visible"));
    }

    /** The pre-run screen offers the keep-alive help (text by maker) until the alive setting is turned off. */
    @Test
    public void keepAliveHelpIsOfferedBeforeARunUntilTurnedOff() {
        // The maker is set before any screen opens, and the help title is later checked for that
        // maker's name.
        ShadowBuild.setManufacturer("Xiaomi");
        SettingActivity settings = openSettings("13800000001");
        // home is the screen the openSettings above logged in to.
        Screens.view(home, R.id.outdoor_model).performClick();
        assertEquals(OutDoorRunActivity.class, Screens.next().getClass());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.setting_alive_title), shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Activity help = Screens.next();
        assertEquals(SettingKeepAliveActivity.class, help.getClass());
        assertTrue(text(help, R.id.title).contains("小米"));
        assertEquals(View.VISIBLE, Screens.view(help, R.id.button).getVisibility());

        Activity alive = open(settings, R.id.setting_alive);
        click(alive, R.id.sb_alive);
        // The alive switch writes false to sp_show_alive; true is only the default when the key is
        // absent.
        assertFalse(AppContext.get("sp_show_alive", true));
        Screens.view(home, R.id.outdoor_model).performClick();
        Screens.next();
        // assertSame means no new alert dialog was shown on the second visit.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }
}
