/*
 * Drives the personal information screen of settings, both the avatar from the gallery through
 * cropping and upload and the gender, birthday, height, weight and city fields. Dialogs and the
 * popup are found through Robolectric's latest-dialog and latest-popup shadows. Activities started
 * for a result are replayed by hand with receiveResult. Each change is awaited on screen and then
 * read back from KsServer and from the shared AppContext user info.
 */
package com.fenvavo.run.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.setting.CropPhotoActivity;
import com.fenvavo.run.activity.setting.SettingActivity;
import com.fenvavo.run.testing.Screens;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PersonalTest extends SettingSteps {

    /**
     * A null drawable or a ShapeDrawable counts as not loaded; any other drawable counts as the
     * picture.
     */
    private static boolean avatarLoaded(Activity screen, int id) {
        Drawable shown = Screens.<ImageView>view(screen, id).getDrawable();
        return shown != null && !(shown instanceof ShapeDrawable);
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndShownHereInTheHubAndOnTheRecordTab() throws Exception {
        SettingActivity settings = openSettings("13800000002");
        Activity personal = open(settings, R.id.setting_personal);
        // Both storage permissions are granted to the application before the gallery is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(personal, R.id.personal_rl_avatar);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's first button starts the gallery for a result, recorded with request code 2.
        popup.getContentView().findViewById(R.id.popup_btn_first).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        // A 600 by 400 blue PNG is written to the cache directory and handed back as the gallery
        // result, so the crop screen has a real file to read.
        File picture = new File(personal.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(personal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity crop = Screens.next();
        assertEquals(CropPhotoActivity.class, crop.getClass());
        // The "type" extra tells the crop screen that the picture is for the avatar.
        assertEquals("setAvatar", crop.getIntent().getStringExtra("type"));
        click(crop, R.id.buttonDone);
        Screens.waitFor("user.setUserAvatar", crop::isFinishing);

        String avatar = KsServer.user("13800000002").getString("avatar");
        // The stored address lies under upload/avatar/ of the ks.server address, and the same
        // string is held in the app's user info.
        assertTrue(avatar.startsWith(System.getProperty("ks.server") + "upload/avatar/"));
        assertEquals(avatar, AppContext.getInstance().getUserInfo().getAvatar());
        // Each place loads the picture on its own schedule, so the hub, the home record tab and a
        // freshly opened personal screen are awaited one by one.
        Screens.waitFor("the hub's avatar", () -> avatarLoaded(settings, R.id.setting_avatar));
        Screens.waitFor("the Record tab's avatar", () -> avatarLoaded(home, R.id.avatar));
        Activity again = open(settings, R.id.setting_personal);
        Screens.waitFor("the avatar here", () -> avatarLoaded(again, R.id.personal_iv_avatar));
    }

    /** The picker as if scrolled to the value (setValue alone tells no listener). */
    private static void scroll(NumberPicker picker, int value) throws Exception {
        // NumberPicker's private setValueInternal is reached by reflection; its true argument
        // makes it notify the value-change listener as a real scroll would.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    private static void pick(Activity screen, int listId, String item) {
        ListView list = Screens.view(screen, listId);
        // Searches positions from zero until the item matches, so the item must be present in the
        // list.
        int i = 0;
        while (!item.equals(list.getItemAtPosition(i))) {
            i++;
        }
        // The click passes no view and uses the position as the id too; Screens.idle then lets the
        // click's work run.
        list.performItemClick(null, i, i);
        Screens.idle();
    }

    /** Each field goes out as user.setuseroneinfo tagged with its name, and the reply saves it in the user info. */
    @Test
    public void genderBirthdayHeightWeightAndCityAreSavedOnTheServerAndShown() throws Exception {
        Activity personal = open(openSettings("13800000001"), R.id.setting_personal);
        click(personal, R.id.personal_rl_sex);
        MaterialDialog genders = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the entry the screen is expected to show as "女".
        genders.getListView().performItemClick(genders.getListView().getChildAt(1), 1, 1);
        confirm(genders);
        Screens.waitFor("gender", () -> text(personal, R.id.personal_tv_sex).equals("女"));

        click(personal, R.id.personal_rl_birth);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dialog_date_datePicker)).updateDate(1990, 4, 7);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor("birthday", () -> text(personal, R.id.personal_tv_birth).equals("1990-05-07"));

        // Each row holds the row to tap, the value to scroll to and the text view that should then
        // show that value.
        int[][] pickers = {{R.id.personal_rl_height, 181, R.id.personal_tv_height}, {R.id.personal_rl_weight, 72, R.id.personal_tv_weight}};
        for (int[] row : pickers) {
            click(personal, row[0]);
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            scroll(dialog.findViewById(R.id.number_piker), row[1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.waitFor("picker", () -> text(personal, row[2]).equals(String.valueOf(row[1])));
        }

        click(personal, R.id.personal_rl_local);
        ShadowActivity.IntentForResult provinceAsked = shadowOf(personal).getNextStartedActivityForResult();
        // The province screen is started by hand from the recorded intent; it in turn starts the
        // city screen for a result.
        Activity provinces = Screens.start(new Intent(provinceAsked.intent));
        pick(provinces, R.id.lv_get_province, "浙江");
        ShadowActivity.IntentForResult cityAsked = shadowOf(provinces).getNextStartedActivityForResult();
        Activity cities = Screens.start(new Intent(cityAsked.intent));
        pick(cities, R.id.lv_get_city, "杭州");
        // Results are handed back innermost first, city to province and then province to the
        // personal screen, since the province screen forwards the city choice it received.
        shadowOf(provinces).receiveResult(cityAsked.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        shadowOf(personal).receiveResult(provinceAsked.intent, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        Screens.waitFor("city", () -> text(personal, R.id.personal_tv_local).equals("浙江 杭州"));

        JSONObject user = KsServer.user("13800000001");
        assertEquals("女", user.getString("gender"));
        assertEquals("1990-05-07", user.getString("birthday"));
        assertEquals("181", user.getString("height"));
        assertEquals("72", user.getString("weight"));
        assertEquals("浙江", user.getString("province"));
        assertEquals("杭州", user.getString("city"));
        // The same values also land in AppContext's user info, checked here for height and city.
        assertEquals("181", AppContext.getInstance().getUserInfo().getHeight());
        assertEquals("杭州", AppContext.getInstance().getUserInfo().getCity());
    }
}
