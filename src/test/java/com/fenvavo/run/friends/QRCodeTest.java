/*
 * Shows runner 10002's own QR card, saves it as a picture, shares it, and has 10001 scan the saved
 * picture to follow 10002. Saved pictures are counted in the "Ks" folder of external storage: one
 * after the save and a second after the QQ share. The scan runs through two activity results: the
 * gallery pick fed into CaptureActivity, and the capture result fed back to the home screen, which
 * then follows. Native graphics mode is needed so the card is really drawn and the saved file can
 * be decoded again.
 */
package com.fenvavo.run.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.PopupWindow;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.discover.qrcode.QRCodeDisplayActivity;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.qrcode.CaptureActivity;
import com.fenvavo.run.testing.Screens;
import java.io.File;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Native graphics: the saved card is drawn for real, and MediaStore decodes the file it registers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest extends FriendSteps {

    private static File[] saved() {
        // listFiles gives null while the folder does not exist, so a missing folder counts as no
        // saved files.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Ks").listFiles();
        return files == null ? new File[0] : files;
    }

    private static PopupWindow menu(Activity code) {
        Screens.view(code, R.id.menu_more).performClick();
        // The more button opens a popup menu, taken here as the application's latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void myCodeIsShownSavedSharedAndScannedBackToFollowMe() {
        // Writing to external storage needs this permission, so it is granted before the save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = HomeScreens.logIn("13800000002");
        Screens.view(home, R.id.menu_settings).performClick();
        Activity settings = Screens.next();
        Screens.view(settings, R.id.menu_qrcode).performClick();
        Activity code = Screens.next();
        assertEquals(QRCodeDisplayActivity.class, code.getClass());
        assertTrue(screen(code).contains("|晨跑小王|上海 上海|使用示例应用扫描上面的二维码，关注我吧|"));
        assertEquals("我的二维码", code.getTitle());

        // The popup's second button saves the card, shown by the "保存成功" toast and one .jpg file
        // that is not empty.
        menu(code).getContentView().findViewById(R.id.popup_btn_second).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] files = saved();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);

        menu(code).getContentView().findViewById(R.id.popup_btn_first).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.rl_share_qq).performClick();
        waitToast("QQ分享成功");
        // Sharing to QQ writes one more picture, so two files are counted.
        assertEquals(2, saved().length);

        // another runner scans the saved picture and follows 10002
        HomeActivity other = HomeScreens.logIn("13800000001");
        // The toolbar navigation button on the home screen starts the scanner for a result.
        other.getToolbarNavigationView().performClick();
        ShadowActivity.IntentForResult scan = shadowOf(other).getNextStartedActivityForResult();
        Activity capture = Screens.start(scan.intent);
        assertEquals(CaptureActivity.class, capture.getClass());
        Screens.view(capture, R.id.capture_pick_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        // The first saved picture is handed back as the image picker's result, and CaptureActivity
        // decodes the code from it.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(files[0])));
        // The scanner's result code and intent are passed back to the home screen, which follows
        // the runner the code names.
        shadowOf(other).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitToast("关注成功");
        // The first message 10002 receives comes from userid 10001.
        assertEquals("10001", KsServer.messages("10002").get(0).getString("userid"));
    }
}
