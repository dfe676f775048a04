package com.fenvavo.run.testing;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.service.DbService;
import io.chgocn.plug.util.AppManager;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import ksserver.KsServer;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the app's tests: the stand-in server runs on 127.0.0.1 before the Application is created. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public abstract class ServerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        KsServer.start();
    }

    /**
     * Each test starts from the server's seed data (same port), and the app's static holders, which outlive
     * Robolectric's per-test Application, forget earlier tests' screens and context.
     */
    @Before
    public void forgetEarlierTests() throws Exception {
        KsServer.start();
        AppManager screens = AppManager.getAppManager();
        while (!screens.isActivityStackEmpty()) {
            screens.removeActivity(screens.currentActivity());
        }
        // the context is this test's Application at once, so a late call of an earlier test's thread can't capture its own
        for (String name : new String[]{"instance", "appContext"}) {
            Field field = DbService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("instance") ? null : RuntimeEnvironment.getApplication());
        }
        // EventBus's main-thread poster stays "active" if a message of an earlier test was dropped with its looper
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** A request sent to the stand-in server from elsewhere (another phone, the web); its data, which must be code "0". */
    public static JSONObject post(JSONObject request) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("ks.server") + "V0.7/").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(request.toJSONString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            JSONObject data = JSON.parseObject(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("data"));
            assertEquals(request.getString("service"), "0", data.getString("code"));
            return data;
        }
    }
}
