package com.fenvavo.run.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.SportData;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.RunRecordManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.zip.DeflaterOutputStream;
import ksserver.KsServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a runner does on the record screens, and a run kept on the phone as the run flow keeps it. */
final class RecordSteps {
    private RecordSteps() {}

    /** A run that ended now, saved as the running screens save it: SportData, Summary, then its DayStats row. */
    static DayStats localRun(String type, float km, int seconds, double energy) {
        Context app = RuntimeEnvironment.getApplication();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        long localId = DbService.getInstance(app).saveSportData(new SportData(null, date));
        Summary summary = new Summary();
        summary.setLocal_id(localId);
        summary.setDate(date);
        summary.setType(type);
        summary.setDist(km);
        summary.setTime(seconds);
        summary.setEnergy(energy);
        DbService.getInstance(app).saveSummary(summary);
        return new RunRecordManager(app).generateDayStats(summary);
    }

    /** An account registered now on another phone, guide done (sms.get, user.phoneReg, user.setUserInfo); password 123456. */
    static void registeredElsewhere(String phone) throws IOException {
        ServerTest.post(new JSONObject().fluentPut("service", "sms.get").fluentPut("phone", phone).fluentPut("handle", "1"));
        JSONObject account = ServerTest.post(new JSONObject().fluentPut("service", "user.phoneReg").fluentPut("phone", phone)
                .fluentPut("pwd", CommonUtils.getInstance().getMD5("123456")).fluentPut("verifyCode", KsServer.lastSmsCode(phone)))
                .getJSONObject("info");
        ServerTest.post(new JSONObject().fluentPut("service", "user.setUserInfo").fluentPut("ksid", account.getString("ksid"))
                .fluentPut("token", account.getString("token")).fluentPut("nickname", "新跑者").fluentPut("gender", "女"));
    }

    /** A run of now that reached the server from elsewhere (the web, a reply lost): record.upload under this phone's account. */
    static void uploadedElsewhere(float km, int seconds) throws IOException {
        JSONObject summary = new JSONObject().fluentPut("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .fluentPut("type", "1").fluentPut("dist", km).fluentPut("time", seconds).fluentPut("energy", 60.0 * km);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write(new JSONObject().fluentPut("summary", summary).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        ServerTest.post(new JSONObject().fluentPut("service", "record.upload").fluentPut("ksid", ApiClient.getKsid())
                .fluentPut("token", ApiClient.getToken()).fluentPut("data", Base64.getEncoder().encodeToString(zipped.toByteArray())));
    }

    private static NetworkInfo network;

    /** Network on or off, as the app's CommonUtils.isNetworkAvailable sees it. */
    static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = on ? network : manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    /** The first view under root showing exactly this text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The run the screen asked the result screen (RunResultActivity, by its route) to show. */
    static DayStats openedResult() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RunResultActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return (DayStats) intent.getSerializableExtra("com.fenvavo.run.extra.RESULT_DAYSTATS");
    }

    /** Taps the toolbar's menu entry. */
    static void menu(Activity screen, int id) {
        Screens.view(screen, id).performClick();
        Screens.idle();
    }

    /** Picks the item at index in the list dialog on screen. */
    static void choose(int index) {
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(index), index, index);
        Screens.idle();
    }
}
