/*
 * Checks that the voice, language and route-colour settings are kept and take effect. The voice
 * screen is built by hand with a controller so the test can close it, which is when its switches
 * reach UserConfig. The language test switches to English and back and reads each result from the
 * hub's title, reopened through the Run tab menu by settingsTitle. The route test picks blue,
 * checks it is stored as locus_select 1, draws one horizontal stroke on the preview and compares
 * the paint of the first drawn path with blue_locus.
 */
package com.fenvavo.run.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.setting.SettingActivity;
import com.fenvavo.run.activity.setting.VoiceActivity;
import com.fenvavo.run.dao.UserConfig;
import com.fenvavo.run.testing.Screens;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class VoiceLanguageLocusTest extends SettingSteps {

    /** The voice switches are kept in UserConfig when the screen closes; the engines read them from there. */
    @Test
    public void voiceSwitchesAreKeptInTheUserConfig() {
        SettingActivity settings = openSettings("13800000001");
        click(settings, R.id.setting_voice);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // buildActivity instead of Screens.next, because the test needs the controller to drive
        // the screen through pause, stop and destroy.
        ActivityController<VoiceActivity> voice = Robolectric.buildActivity(VoiceActivity.class, asked).setup();
        click(voice.get(), R.id.voice_sb_running_machine);
        click(voice.get(), R.id.voice_sb_last_kilometer);
        // Closing the screen is what stores the switches; reading UserConfig before this would
        // miss the two toggles.
        voice.pause().stop().destroy();

        UserConfig kept = AppContext.getInstance().getUserConfig();
        assertEquals("1_0", kept.getVoice_range());
        assertEquals("1_0_1_1", kept.getVoice_content());
    }

    /** The settings hub opened again from the Run tab's menu: its title. */
    static String settingsTitle() {
        // home is the static field set by the last openSettings; each call starts a fresh hub so
        // the current locale is applied.
        click(home, R.id.menu_settings);
        return Screens.next().getTitle().toString();
    }

    @Test
    public void englishIsAppliedToTheResourcesAndKeptAndChineseComesBack() {
        SettingActivity settings = openSettings("13800000001");
        Activity language = open(settings, R.id.setting_language);
        assertTrue(Screens.<CheckBox>view(language, R.id.language_cb_system).isChecked());
        click(language, R.id.language_rl_en);
        assertEquals("en", language.getResources().getConfiguration().locale.getLanguage());
        // English is stored as language 2; 0 is only the default when the key is missing.
        assertEquals(2, AppContext.get("language", 0));
        assertEquals("Settings", settingsTitle());
        // Reopened from the first hub instance, which stays usable after the language change.
        language = open(settings, R.id.setting_language);
        assertTrue(Screens.<CheckBox>view(language, R.id.language_cb_en).isChecked());
        click(language, R.id.language_rl_ch);
        assertEquals("设置", settingsTitle());
    }

    /** Blue is kept as locus_select 1, which the preview (and the route drawing) paints with. */
    @Test
    public void blueRouteColourIsKeptAndDrawnInThePreview() {
        Activity locus = open(openSettings("13800000001"), R.id.setting_locus);
        click(locus, R.id.rl_blue);
        assertTrue(Screens.<CheckBox>view(locus, R.id.cb_blue).isChecked());
        assertEquals(1, AppContext.get("locus_select", 0));

        View drawing = Screens.view(locus, R.id.drawing_view);
        // All three events share down time t; event times t, t+10 and t+20 draw a stroke from (20,
        // 40) to (200, 40).
        long t = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 40, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 40, 0));
        assertEquals(View.VISIBLE, Screens.view(locus, R.id.iv_end_marker).getVisibility());
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888));
        drawing.draw(canvas);
        // The shadow canvas records each path drawn, and index 0 is the first.
        assertEquals(locus.getResources().getColor(R.color.blue_locus), shadowOf(canvas).getDrawnPathPaint(0).getColor());
    }
}
