/*
 * Walks a newly registered account through the guide screen. Each screen the guide asks for, such
 * as the gallery, crop, nickname editor, and province and city lists, is started from its recorded
 * intent and driven. The test then hands its result back with receiveResult to the screen that
 * asked. The first test confirms the guide and checks the server's saved profile, the home screen
 * and the default birthday. The second checks how the gender dialog treats cancel and a confirm
 * without a tap.
 */
package com.fenvavo.run.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.login.GuideActivity;
import com.fenvavo.run.testing.Screens;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class GuideTest extends AccountSteps {

    /** Registers the phone from the login screen; the registration leads to the guide. */
    private static Activity registerAndOpenGuide(String phone) throws Exception {
        // Registration starts from the login screen reached through the launcher, so the whole
        // start path runs first.
        click(openLogin(), R.id.login_register);
        Activity register = Screens.next();
        type(register, R.id.register_edit_sms, requestSms(register, R.id.register_edit_phone, R.id.register_btn_sms_timer, phone));
        type(register, R.id.register_edit_pwd, "guide2017");
        click(register, R.id.register_button);
        // The guide opens from the intent the app asks for once the user.phoneReg reply arrives.
        return Screens.start(waitStarted("user.phoneReg"));
    }

    @Test
    public void avatarNicknameGenderAndCityAreSavedOnTheServerThenHomeOpens() throws Exception {
        GuideActivity guide = (GuideActivity) registerAndOpenGuide("13900000021");

        // avatar: album -> gallery picks a picture -> crop screen (asks to read, then to write storage)
        click(guide, R.id.btn_take_photo);
        // The photo source choice opens as a popup window, and its first button is the album.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_btn_first).performClick();
        Intent gallery = waitStarted("gallery");
        // Writes a 600 by 400 solid red PNG into the cache directory, and its file URI is returned
        // as the gallery result.
        File picture = new File(guide.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(guide).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropAsked = waitStarted("crop screen");
        Activity crop = open(cropAsked);
        // The asserted request codes must match the crop screen's prompts: 3 when it opens, 4
        // after Done.
        allow(crop, 3);
        click(crop, R.id.buttonDone);
        allow(crop, 4);
        // The crop result is complete only after the crop screen finishes, so the test waits for
        // that before passing it back.
        Screens.waitFor("crop", crop::isFinishing);
        shadowOf(guide).receiveResult(cropAsked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // nickname
        click(guide, R.id.rl_nickname);
        Intent editAsked = waitStarted("nickname editor");
        Activity edit = open(editAsked);
        type(edit, R.id.edit, "新跑友");
        // The save control is found by its label text, and the first view carrying that text is
        // clicked.
        clickText(edit, edit.getString(R.string.save));
        shadowOf(guide).receiveResult(editAsked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // gender
        click(guide, R.id.rl_sex);
        MaterialDialog genders = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = genders.getListView();
        // Position 1 in the gender list, and the later assertion expects the girl string, so the
        // list order is part of what is tested.
        list.performItemClick(list.getChildAt(1), 1, 1);
        genders.getActionButton(DialogAction.POSITIVE).performClick();

        // province, then city
        click(guide, R.id.rl_local);
        Intent provinceAsked = waitStarted("province list");
        Activity provinces = open(provinceAsked);
        pick(provinces, R.id.lv_get_province, "浙江");
        Intent cityAsked = waitStarted("city list");
        Activity cities = open(cityAsked);
        pick(cities, R.id.lv_get_city, "杭州");
        // Results go back innermost first: city to province, then province to guide.
        shadowOf(provinces).receiveResult(cityAsked, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        shadowOf(guide).receiveResult(provinceAsked, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        assertEquals("浙江 杭州", text(guide, R.id.tv_local));

        click(guide, R.id.btn_confirm);
        // Confirming sends user.setUserInfo, and the screen started after that must be home.
        Activity home = Screens.start(waitStarted("user.setUserInfo"));
        assertEquals(HomeActivity.class, home.getClass());
        JSONObject user = KsServer.user("13900000021");
        assertEquals("新跑友", user.getString("nickname"));
        assertEquals(guide.getString(R.string.personal_sex_girl), user.getString("gender"));
        assertEquals("杭州", user.getString("city"));
        assertEquals("1", user.getString("guide"));
        // The uploaded avatar is served from the local test server, hence the loopback prefix.
        assertTrue(user.getString("avatar").startsWith("http://127.0.0.1:"));
        // The ksid the server holds for this phone must be the one the app stored for the
        // signed-in account.
        assertEquals(user.getString("ksid"), AppContext.getInstance().getAuthAccount().getKsid());

        // no birthday given yet: 设置 -> 个人资料 -> 生日 opens the picker at 1985-01-01
        click(home, R.id.menu_settings);
        Activity settings = Screens.next();
        click(settings, R.id.setting_personal);
        Activity personal = Screens.next();
        click(personal, R.id.personal_rl_birth);
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_date_datePicker);
        // DatePicker months count from 0, so 1 is added before comparing.
        assertEquals("1985-1-1", picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
    }

    @Test
    public void confirmingTheGenderDialogWithoutATapKeepsTheShownGender() throws Exception {
        GuideActivity guide = (GuideActivity) registerAndOpenGuide("13900000022");
        String girl = guide.getString(R.string.personal_sex_girl);
        click(guide, R.id.rl_sex);
        MaterialDialog genders = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = genders.getListView();
        // Picks the second item and confirms, so the dialog starts from the girl string in the
        // steps below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        genders.getActionButton(DialogAction.POSITIVE).performClick();

        // tapping 男 and cancelling changes nothing
        click(guide, R.id.rl_sex);
        genders = (MaterialDialog) ShadowDialog.getLatestDialog();
        list = genders.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        genders.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(girl, text(guide, R.id.tv_sex));

        // confirming without a tap keeps 女, the preselected item
        click(guide, R.id.rl_sex);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(girl, text(guide, R.id.tv_sex));
    }

    /** Starts the screen asked for with startActivityForResult (a copy: starting stamps the class on the intent). */
    private static Activity open(Intent asked) {
        return Screens.start(new Intent(asked));
    }

    private static void clickText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view carries the text; with several matches,
        // the first one found is clicked.
        found.get(0).performClick();
        Screens.idle();
    }

    private static void pick(Activity screen, int listId, String item) {
        ListView list = Screens.view(screen, listId);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched with equals against the adapter's item, so the list must hold the
            // names as plain strings.
            if (item.equals(list.getItemAtPosition(i))) {
                // No item view is needed, only the position and id passed to the click listener.
                list.performItemClick(null, i, i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }
}
