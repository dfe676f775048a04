package com.fenvavo.run.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.setting.SettingActivity;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does in the settings: open them from the Run tab's menu, tap rows, type, answer dialogs. */
abstract class SettingSteps extends ServerTest {

    /** The home screen the last openSettings logged in to. */
    static HomeActivity home;

    /** Logs in as a seed user (password 123456) and opens the settings from the Run tab's menu. */
    static SettingActivity openSettings(String phone) {
        home = HomeScreens.logIn(phone);
        Screens.view(home, R.id.menu_settings).performClick();
        Activity settings = Screens.next();
        assertEquals(SettingActivity.class, settings.getClass());
        return (SettingActivity) settings;
    }

    /** Taps the view and starts the screen it asks for. */
    static Activity open(Activity screen, int id) {
        click(screen, id);
        return Screens.next();
    }

    static void click(Activity screen, int id) {
        Screens.view(screen, id).performClick();
        Screens.idle();
    }

    static void type(Activity screen, int id, String text) {
        Screens.<TextView>view(screen, id).setText(text);
    }

    static String text(Activity screen, int id) {
        return Screens.<TextView>view(screen, id).getText().toString();
    }

    /** Taps the toolbar's action (save, submit ...). */
    static void action(Activity screen, int textId) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        Screens.idle();
    }

    static void waitToast(String text) {
        Screens.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The last dialog shown, once it is a showing MaterialDialog whose content begins with the text. */
    static MaterialDialog waitDialog(String content) {
        Screens.waitFor("the dialog " + content, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith(content));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idle();
    }
}
