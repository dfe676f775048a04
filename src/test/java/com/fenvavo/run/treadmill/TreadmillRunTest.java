package com.fenvavo.run.treadmill;

import static com.fenvavo.run.treadmill.TreadmillSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.activity.run.MicroShopActivity;
import com.fenvavo.run.activity.run.bluetooth.RxBleScanActivity;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.dao.Treadmill;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.umeng.analytics.MobclickAgent;
import ksserver.KsServer;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import treadmill.KsTreadmill;
import treadmill.StandInTreadmill;

/**
 * Each test logs in as the seed runner 13800000001, either directly or through TreadmillSteps.
 */
public class TreadmillRunTest extends ServerTest {
    @After
    public void forget() {
        TreadmillSteps.forget();
    }

    @Test
    public void treadmillRunFromScanToResultWithTheBeltsDistance() throws Exception {
        StandInTreadmill belt = TreadmillSteps.newModel();
        Activity indoor = TreadmillSteps.linkedTreadmillScreen(belt);
        assertEquals("已连接 ZYBLE-A1", text(indoor, R.id.ble_connect));
        assertEquals(indoor.getString(R.string.tip_sport_ready), text(indoor, R.id.tip_bluetooth_remind));

        InRunning running = TreadmillSteps.startRun(indoor);
        assertTrue(belt.isRunning());
        Screens.idleFor(5000);
        assertEquals("1.0 km/h", text(running, R.id.btn_speed));
        // 180 tenths, so 18.0 km/h, set from the belt's own panel rather than from the app.
        belt.pressSpeed(180); // the runner speeds up on the panel
        // At 18 km/h (5 m/s), 210 s covers at most 1050 m. That is enough for the hundred 10 m
        // points and the first km milestone checked below.
        Screens.idleFor(210_000);
        assertEquals("18.0 km/h", text(running, R.id.btn_speed));
        // Truncated, not rounded. For example, 1057 m gives floor(105.7) = 105, so "1.05".
        String km = String.format("%.2f", Math.floor(belt.metres() / 10) / 100);
        assertEquals(km + " 公里", text(running, R.id.preview_distance));

        Activity result = TreadmillSteps.finishToResult(running, belt);
        assertEquals(km + " 公里", text(result, R.id.distance));
        assertEquals("数据来源：Stridewell T460", text(result, R.id.fenvavo_model));

        // the record goes up to the server as a treadmill run: a point every 10 m, one milestone a km
        Screens.waitFor("the upload", () -> !KsServer.records("10001").isEmpty());
        JSONObject record = KsServer.records("10001").get(0);
        JSONObject summary = record.getJSONObject("summary");
        // Type "2" marks a treadmill run, and the discard test below looks for the same value.
        assertEquals("2", summary.getString("type"));
        assertEquals("ZYBLE-A1", summary.getString("tuuid"));
        assertEquals(km, String.format("%.2f", summary.getDoubleValue("dist")));
        JSONArray points = record.getJSONArray("points");
        assertTrue(points.size() >= 100);
        // The loop starts at 1, so only the first point is left out of the 10 m spacing check.
        for (int i = 1; i < points.size(); i++) {
            assertEquals(10, points.getJSONObject(i).getIntValue("predist"));
        }
        // The first milestone is at km 1.
        assertEquals(1, record.getJSONArray("mps").getJSONObject(0).getIntValue("km"));
    }

    @Test
    public void startIsRefusedWhileTheTreadmillSleepsRunsOrMissesItsKeyAndAnOldModelIsStartedOnItsPanel() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        StandInTreadmill busy = TreadmillSteps.newModel();
        // A second belt with a different first number, which the app treats as an old model that
        // the runner must start on its panel.
        StandInTreadmill old = new StandInTreadmill("ZYBLE-B2", "AA:BB:CC:00:00:02", 100, 14, 3);
        TreadmillSteps.nearby(busy, old);
        // The belt runs before the phone links, so the first refusal is for a treadmill already
        // running.
        busy.pressStart(); // someone runs on it before the phone links up
        Screens.idleFor(5000);
        Activity indoor = TreadmillSteps.treadmillScreen(home);

        Screens.view(indoor, R.id.start_run).performClick();
        assertEquals(indoor.getString(R.string.connect_bluetooth_first), TreadmillSteps.dialogText());
        TreadmillSteps.agree();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        Activity scan = TreadmillSteps.openForResult(indoor, asked);
        assertEquals(RxBleScanActivity.class, scan.getClass());
        // Row 0 is the busy ZYBLE-A1.
        TreadmillSteps.connectRow(indoor, asked[0], scan, 0);
        // Each case is a state and the name of the string resource for its expected tip, resolved
        // with getIdentifier below.
        String[][] cases = {{"running", "tip_treadmill_running"}, {"asleep", "tip_treadmill_sleep"}, {"no key", "tip_treadmill_none_safe_lock"}};
        for (String[] c : cases) {
            // The belt keeps running through all three cases. The asleep and no-key tips are still
            // expected, so those states take precedence over running.
            busy.asleep = c[0].equals("asleep");
            busy.safetyKey = !c[0].equals("no key");
            // Half a second lets a poll report the changed flags before start is tapped.
            Screens.idleFor(500);
            Screens.view(indoor, R.id.start_run).performClick();
            int tip = indoor.getResources().getIdentifier(c[1], "string", indoor.getPackageName());
            // c[0] names the failing case in the assertion message.
            assertEquals(c[0], indoor.getString(tip), TreadmillSteps.dialogText());
            TreadmillSteps.agree();
        }
        // None of the refusals stopped the belt.
        assertTrue(busy.isRunning());

        // an old model is not started by the app: the runner presses start, and the run follows
        Screens.view(indoor, R.id.device_connect).performClick();
        scan = TreadmillSteps.openForResult(indoor, asked);
        assertEquals("ZYBLE-B2", TreadmillSteps.text(TreadmillSteps.row(scan, 1), R.id.ble_name));
        // The app is already linked to the busy belt, so connectRow agrees to the swap dialog.
        TreadmillSteps.connectRow(indoor, asked[0], scan, 1);
        assertEquals("已连接 ZYBLE-B2", text(indoor, R.id.ble_connect));
        Screens.view(indoor, R.id.start_run).performClick();
        assertEquals(indoor.getString(R.string.tip_treadmill_start_bybutton), TreadmillSteps.dialogText());
        TreadmillSteps.agree();
        // Agreeing does not start an old model. The belt starts only when start is pressed on its
        // panel, and within a second the running screen opens.
        assertFalse(old.isRunning());
        old.pressStart();
        Screens.idleFor(1000);
        assertEquals(InRunning.class, Screens.next().getClass());
    }

    @Test
    public void aLostLinkIsReconnectedFromTheTitle() throws Exception {
        TreadmillSteps.loseAndReconnect(TreadmillSteps.newModel());
    }

    @Test
    public void aRunUnderATenthOfAKilometreIsDiscardedAndAZhongYangBeltTakesNoPresets() throws Exception {
        StandInTreadmill belt = TreadmillSteps.newModel();
        Activity indoor = TreadmillSteps.linkedTreadmillScreen(belt);
        InRunning running = TreadmillSteps.startRun(indoor);

        Screens.view(running, R.id.btn_speed).performClick();
        // ZhongYang belts take no presets, so the speed button gives a toast instead of the popup.
        assertEquals("当前设备不支持该功能", ShadowToast.getTextOfLatestToast());

        Screens.view(running, R.id.btn_finish).performClick();
        // Finished straight after the countdown, the run is well under 0.1 km, so the discard tip
        // replaces the legal-data one.
        assertEquals(running.getString(R.string.tip_upload_illegal_data), TreadmillSteps.dialogText());
        TreadmillSteps.agree();
        Screens.idleFor(1000);
        assertFalse(belt.isRunning());
        TreadmillSteps.destroyFinished(running);
        // No result screen was started.
        assertNull(Screens.peekNextScreen());
        // No stored summary has the treadmill type.
        for (Summary summary : DbService.getInstance(running).loadAllSummaryList()) {
            assertNotEquals("2", summary.getType());
        }
        // Discarding the run also drops the link, and the treadmill screen then shows it as
        // disconnected.
        assertEquals("ZYBLE-A1 已断开", text(indoor, R.id.ble_connect));
    }

    @Test
    public void theScanListsTreadmillsOnlyMostUsedFirstKeepsTheirNewNamesAndLeadsToTheShop() throws Exception {
        HomeActivity home = HomeScreens.logIn("13800000001");
        Treadmill known = new Treadmill();
        known.setMac("AA:BB:CC:00:00:03");
        known.setName("ZYBLE-C3");
        known.setConnect_count(5);
        // A known belt with 5 connections is saved first, so it should lead the list.
        DbService.getInstance(home).saveTreadmill(known);
        // Four devices are nearby, but the list shows three: the rows below name the other three
        // and never the Mi Band.
        TreadmillSteps.nearby(TreadmillSteps.newModel(), new StandInTreadmill("Mi Band 3", "AA:BB:CC:00:00:09", 1, 17, 1),
                new KsTreadmill("FenvaVo-T1", "AA:BB:CC:00:00:04", 346, 17, 5),
                new StandInTreadmill("ZYBLE-C3", "AA:BB:CC:00:00:03", 346, 17, 5));
        Activity indoor = TreadmillSteps.treadmillScreen(home);
        Screens.view(indoor, R.id.device_connect).performClick();
        Activity scan = TreadmillSteps.openForResult(indoor, new ShadowActivity.IntentForResult[1]);

        RecyclerView list = Screens.view(scan, R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("ZYBLE-C3", TreadmillSteps.text(TreadmillSteps.row(scan, 0), R.id.ble_name));
        assertEquals("已连接 5 次", TreadmillSteps.text(TreadmillSteps.row(scan, 0), R.id.connect_count));
        assertEquals("ZYBLE-A1", TreadmillSteps.text(TreadmillSteps.row(scan, 1), R.id.ble_name));
        assertEquals("FenvaVo-T1", TreadmillSteps.text(TreadmillSteps.row(scan, 2), R.id.ble_name));

        // Tapping the name opens a rename dialog, and the new name is saved as edit_name under
        // A1's MAC while the list row shows it.
        TreadmillSteps.row(scan, 1).findViewById(R.id.ble_name).performClick();
        ((EditText) TreadmillSteps.dialog().getCustomView().findViewById(R.id.edit_device_name)).setText("客厅跑步机");
        TreadmillSteps.agree();
        assertEquals("客厅跑步机", TreadmillSteps.text(TreadmillSteps.row(scan, 1), R.id.ble_name));
        assertEquals("客厅跑步机", DbService.getInstance(scan).queryTreadmillByMac("AA:BB:CC:00:00:01").getEdit_name());

        int shopVisits = MobclickAgent.getEventCount("ShopClick");
        Screens.view(scan, R.id.no_device).performClick();
        assertEquals(MicroShopActivity.class, Screens.next().getClass());
        // Opening the shop is counted once as a ShopClick event.
        assertEquals(shopVisits + 1, MobclickAgent.getEventCount("ShopClick"));
    }
}
