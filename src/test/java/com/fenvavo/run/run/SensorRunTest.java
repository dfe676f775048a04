/*
 * Drives an indoor run in sensor mode from login to the uploaded record. The test goes from the
 * home screen to the indoor screen and picks the sensor source, then accepts the warning dialog
 * and reaches SensorRunning after the countdown. It checks the running scene and walks for sixty
 * seconds before finishing. The same figures are then compared on the preview, in the server
 * record of user 10001 and on the result screen.
 */
package com.fenvavo.run.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.run.SensorRunning;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import ksserver.KsServer;
import org.junit.Test;

public class SensorRunTest extends RunSteps {

    /**
     * Reads which drawable resource the image shows right now through Robolectric's shadow, so two
     * reads taken at different clock times reveal whether the frame changed.
     */
    private static int shown(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sensorRunTurnsStepsIntoDistanceBesideTheRunningScene() {
        HomeActivity home = HomeScreens.logIn("13800000001");
        Screens.view(home, R.id.inside_model).performClick();
        Activity indoor = Screens.next();
        Screens.view(indoor, R.id.sensor).performClick();
        assertEquals("当前为传感器模式，请您随身携带手机，否则无法记录你的跑步数据", dialogText());
        framesWithTheClock();
        press(DialogAction.POSITIVE);
        Activity run = afterCountdown(Screens.next());
        assertEquals(SensorRunning.class, run.getClass());
        // no season chosen: summer, with its sun; the runner (a man) changes frames as time goes
        assertEquals(R.drawable.bg_summer, shadowOf(Screens.view(run, R.id.background).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, Screens.view(run, R.id.sun).getVisibility());
        ImageView runner = Screens.view(run, R.id.runner);
        int frame = shown(runner);
        Screens.idleFor(100);
        // The clock moved 100 ms between the two reads, and the frame id must differ; an equal id
        // would mean the runner is not animated by time.
        assertNotEquals(frame, shown(runner));
        // Every frame drawn for the man has a resource entry name starting with "nanm", so this
        // also proves which frame set was chosen.
        assertTrue(run.getResources().getResourceEntryName(shown(runner)).startsWith("nanm"));

        // a minute at two steps a second: 120 steps, 1.77 m a stride (a man of 178 cm)
        walk(60);
        // Sixty seconds of walking is shown as one minute and zero seconds.
        assertEquals("01分00秒", text(run, R.id.preview_time));
        assertEquals("0.11 公里", text(run, R.id.preview_distance));
        Screens.view(run, R.id.btn_finish).performClick();
        press(DialogAction.POSITIVE);
        Activity result = Screens.next();
        // The record reaches the server asynchronously, so the test waits on the clock until
        // exactly one record exists for user 10001.
        waitOnClock("the upload", () -> KsServer.records("10001").size() == 1);
        JSONObject summary = KsServer.records("10001").get(0).getJSONObject("summary");
        assertEquals("6", summary.getString("type"));
        // 120 is sixty seconds at two steps a second.
        assertEquals(120, summary.getIntValue("steps"));
        assertEquals(0.11, summary.getDoubleValue("dist"), 0);
        assertEquals("120", text(result, R.id.summary_step));
        assertEquals("0.11 公里", text(result, R.id.distance));
        assertEquals("数据来源：传感器", text(result, R.id.fenvavo_model));
    }
}
