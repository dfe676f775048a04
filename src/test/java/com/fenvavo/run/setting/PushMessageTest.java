/*
 * Checks that a pass-through push payload becomes a notification and that tapping it starts the
 * right screen. deliverAndTap hands a JSON title/message payload to PushManager.sendPayload, idles
 * the main looper, reads notification 1 from the shadow NotificationManager, checks its title and
 * text, fires its content intent and returns the intent of the next started activity. ServerTest
 * empties the app's screen stack before each test, so only the first test has a live screen when
 * the tap lands.
 */
package com.fenvavo.run.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.setting.SettingActivity;
import com.fenvavo.run.testing.Screens;
import com.igexin.sdk.PushManager;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Getui's stand-in delivers a pass-through payload to the app's receiver, as the push service does. */
public class PushMessageTest extends SettingSteps {

    /** Delivers the payload, checks the notification it gave and taps it; returns the screen asked for. */
    private static Intent deliverAndTap(String title, String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The JSON is built by concatenation, so a title or message holding a quote or backslash
        // would break the payload.
        String payload = "{\"title\":\"" + title + "\",\"message\":\"" + message + "\"}";
        assertTrue(PushManager.getInstance().sendPayload(app, payload.getBytes(StandardCharsets.UTF_8)));
        Screens.idle();
        // The notification must be posted with id 1; any other id gives null here and the next
        // line fails.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(title, shadowOf(shown).getContentTitle().toString());
        assertEquals(message, shadowOf(shown).getContentText().toString());
        // The second idle lets the PendingIntent's start reach the application's started-activity
        // queue.
        shown.contentIntent.send();
        Screens.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappedPushMessageBringsBackTheScreenOnTop() throws Exception {
        openSettings("13800000001");
        Intent asked = deliverAndTap("新粉丝", "晨跑小王 关注了你");
        assertEquals(SettingActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue((asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void tappedPushMessageOpensHomeWithItsSplashWhenNoScreenIsAlive() throws Exception {
        // Nothing is opened in this test, so push is turned on here before the payload is sent.
        PushManager.getInstance().turnOnPush(RuntimeEnvironment.getApplication());
        Intent asked = deliverAndTap("训练提醒", "今天的训练计划：跑走结合");
        assertEquals(HomeActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.getBooleanExtra(HomeActivity.EXTRA_SHOW_SPLASH, false));
    }
}
