package com.fenvavo.run.treadmill;

import static com.fenvavo.run.treadmill.TreadmillSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import ksserver.KsServer;
import org.junit.After;
import org.junit.Test;
import treadmill.StandInTreadmill;

public class TreadmillRunTest extends ServerTest {
    @After
    public void forget() {
        TreadmillSteps.forget();
    }

    private static Activity treadmillScreen(HomeActivity home) {
        Screens.view(home, R.id.inside_model).performClick();
        return Screens.next();
    }

    @Test
    public void treadmillRunFromScanToResultWithTheBeltsDistance() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        StandInTreadmill belt = TreadmillSteps.newModel();
        TreadmillSteps.nearby(belt);
        Activity indoor = treadmillScreen(home);
        TreadmillSteps.connect(indoor);
        assertEquals("已连接 ZYBLE-A1", text(indoor, R.id.ble_connect));
        assertEquals(indoor.getString(R.string.tip_sport_ready), text(indoor, R.id.tip_bluetooth_remind));

        InRunning running = TreadmillSteps.startRun(indoor);
        assertTrue(belt.isRunning());
        Screens.idleFor(5000);
        assertEquals("1.0 km/h", text(running, R.id.btn_speed));
        belt.pressSpeed(180); // the runner speeds up on the panel
        Screens.idleFor(210_000);
        assertEquals("18.0 km/h", text(running, R.id.btn_speed));
        String km = String.format("%.2f", Math.floor(belt.metres() / 10) / 100);
        assertEquals(km + " 公里", text(running, R.id.preview_distance));

        Screens.view(running, R.id.btn_finish).performClick();
        assertEquals(running.getString(R.string.tip_upload_legal_data), TreadmillSteps.dialogText());
        TreadmillSteps.agree();
        Screens.idleFor(1000);
        assertFalse(belt.isRunning());
        Activity result = Screens.next();
        assertEquals(RunResultActivity.class, result.getClass());
        Screens.idleFor(1000);
        assertEquals(km + " 公里", text(result, R.id.distance));
        assertEquals("数据来源：Stridewell T460", text(result, R.id.fenvavo_model));

        // the record goes up to the server as a treadmill run: a point every 10 m, one milestone a km
        Screens.waitFor("the upload", () -> !KsServer.records("10001").isEmpty());
        JSONObject record = KsServer.records("10001").get(0);
        JSONObject summary = record.getJSONObject("summary");
        assertEquals("2", summary.getString("type"));
        assertEquals("ZYBLE-A1", summary.getString("tuuid"));
        assertEquals(km, String.format("%.2f", summary.getDoubleValue("dist")));
        JSONArray points = record.getJSONArray("points");
        assertTrue(points.size() >= 100);
        for (int i = 1; i < points.size(); i++) {
            assertEquals(10, points.getJSONObject(i).getIntValue("predist"));
        }
        assertEquals(1, record.getJSONArray("mps").getJSONObject(0).getIntValue("km"));
    }
}
