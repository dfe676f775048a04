/*
 * Checks how decoded links reach their server services. JSON payloads naming follow, group
 * application and activity sign-in each produce their own toast and server-side effect, and
 * anything else is refused. The second test wraps the payloads in Base64 as the p parameter of
 * browser and app links. It covers the browser screen decoding the link itself while home is open,
 * handing the link to home when home is closed, and the splash passing an app link's query on to
 * home.
 */
package com.fenvavo.run.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.QRBrowserActivity;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.fenvavo.run.utils.LinkDecoder;
import io.chgocn.plug.util.AppManager;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LinkDecoderTest extends ServerTest {

    /**
     * The payload builders assemble the JSON each service expects: a service name and an info
     * object carrying the ids.
     */
    private static String follow(String userid) {
        return "{\"service\":\"follow.follow\",\"info\":{\"userid\":\"" + userid + "\"}}";
    }

    private static String join(String groupid) {
        return "{\"service\":\"group.application\",\"info\":{\"groupid\":\"" + groupid + "\"}}";
    }

    private static String sign(String groupid, String activityid) {
        return "{\"service\":\"group.signActivity\",\"info\":{\"groupid\":\"" + groupid + "\",\"activityid\":\"" + activityid + "\"}}";
    }

    /** The toast the action shows, once the server has answered. */
    private static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        Screens.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static String p(String json) {
        // Links carry the JSON payload as UTF-8 bytes in Base64, in the p parameter.
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void eachLinkCallsItsServiceAndAnythingElseIsNotSupported() {
        HomeActivity home = HomeScreens.logIn("13800000003");
        assertEquals("关注成功", toastAfter(() -> LinkDecoder.decode(home, follow("10001"))));
        assertEquals("10003", KsServer.messages("10001").get(0).getString("userid"));
        assertEquals(home.getString(R.string.toast_join_group_success), toastAfter(() -> LinkDecoder.decode(home, join("2001"))));
        assertTrue(KsServer.groupMembers("2001").contains("10003"));
        assertEquals("签到成功", toastAfter(() -> LinkDecoder.decode(home, sign("2002", "3002"))));
        // Signing in to the same activity a second time is refused with a different toast.
        assertEquals("您已签到", toastAfter(() -> LinkDecoder.decode(home, sign("2002", "3002"))));
        // A real service outside the three supported ones and text that is not JSON both get the
        // same unsupported toast.
        assertEquals("暂不支持的定义", toastAfter(() -> LinkDecoder.decode(home, "{\"service\":\"user.login\",\"info\":{}}")));
        assertEquals("暂不支持的定义", toastAfter(() -> LinkDecoder.decode(home, "hello")));
    }

    @Test
    public void browserAndAppLinksReachTheDecoderDirectlyOrThroughHome() throws Exception {
        HomeScreens.logIn("13800000001");
        // home is open: the browser screen decodes the link itself
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.20:92/index.php?c=Qr&p=" + p(follow("10002"))));
        // The link starts the browser screen, which decodes the link itself because home is open.
        assertEquals("关注成功", toastAfter(() -> assertEquals(QRBrowserActivity.class, Screens.start(link).getClass())));

        // home is closed: the browser screen hands the link to home (group 2002 asks its leader 10003)
        AppManager.getAppManager().finishActivity(HomeActivity.class);
        // its toast is awaited, so it can't land on the next step's
        toastAfter(() -> {
            // With home closed, the browser screen starts home and passes the link on to it.
            Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.20:92/index.php?c=Qr&p=" + p(join("2002")))));
            assertEquals(HomeActivity.class, Screens.next().getClass());
        });
        // The application reaches the group's leader as a group_apply message.
        Screens.waitFor("the application", () -> !KsServer.messages("10003").isEmpty());
        assertEquals("group_apply", KsServer.messages("10003").get(0).getString("type"));

        // an app link opens the splash, which hands its query to home
        Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fenvavorun://open?p=" + p(sign("2001", "3001")))));
        // The splash passes the link on only after a delay, so scheduled time is run before home
        // is taken.
        Screens.idleFor(2000);
        assertEquals("签到成功", toastAfter(() -> assertEquals(HomeActivity.class, Screens.next().getClass())));
    }
}
