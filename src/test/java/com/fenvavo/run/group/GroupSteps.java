package com.fenvavo.run.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.fragment.GroupViewPagerFragment;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.fenvavo.run.view.PagerSlidingTabStrip;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.util.AppManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import ksserver.KsServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a runner does on the group screens: open them from Discover, type, tap, pick, answer dialogs. */
abstract class GroupSteps extends ServerTest {

    /** Logs in with storage allowed, so pictures can be picked and cropped. */
    static HomeActivity logIn(String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return HomeScreens.logIn(phone);
    }

    /** Logs in and opens an entry of the Discover tab. */
    static Activity discover(String phone, int entry) {
        HomeActivity home = logIn(phone);
        Screens.<PagerSlidingTabStrip>view(home, R.id.home_tabs).getTabsContainer().getChildAt(2).performClick();
        Screens.idle();
        Screens.view(home, entry).performClick();
        return opened(entry + "");
    }

    /** Waits (serving HTTP replies) until the app asks for a new screen, and returns its intent. */
    static Intent asked(String what) {
        Screens.waitFor(what, () -> Screens.peekNextScreen() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the screen the app asks for and opens it (a copy: starting stamps the class on the intent); its delayed first load runs. */
    static Activity opened(String what) {
        Activity screen = Screens.start(new Intent(asked(what)));
        Screens.idleFor(200);
        return screen;
    }

    /** Hands the result of a screen opened for a result back to the screen that asked. */
    static void answer(Activity caller, Intent asked, Activity done) {
        shadowOf(caller).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        Screens.idle();
    }

    /** Goes back from the screen (the stack forgets it, as its onDestroy would). */
    static void back(Activity screen) {
        screen.onBackPressed();
        AppManager.getAppManager().removeActivity(screen);
        Screens.idle();
    }

    static void click(Activity screen, int id) {
        Screens.view(screen, id).performClick();
        Screens.idle();
    }

    /** Clicks a button that ignores a second click within a second (by the wall clock). */
    static void clickAgain(Activity screen, int id) throws InterruptedException {
        Thread.sleep(1100);
        click(screen, id);
    }

    static void type(Activity screen, int id, String text) {
        EditText edit = Screens.view(screen, id);
        edit.requestFocus();
        edit.setText(text);
        Screens.idle();
    }

    static String text(Activity screen, int id) {
        return Screens.<TextView>view(screen, id).getText().toString();
    }

    /** Taps a toolbar menu item (its own listener, else the screen's handler); -1 = the base's action. */
    static void menu(Activity screen, int id) {
        Screens.idle();
        Menu menu = ((BaseActivity) screen).getToolbar().getMenu();
        menu.performIdentifierAction(id == -1 ? menu.getItem(menu.size() - 1).getItemId() : id, 0);
        Screens.idle();
    }

    /** Taps the popup's button (popup_btn_first / popup_btn_second). */
    static void popup(int button) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        Screens.idle();
    }

    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idle();
    }

    static void waitToast(String text) {
        Screens.waitFor("toast " + text, () -> ShadowToast.getTextOfLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast().toString()));
    }

    /** The view of the list's row at the position, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes the list's row (flat position, laid out) to the left and taps the menu button it shows. */
    static void swipeAndTap(ListView list, int position, String button) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, y, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, y, 0));
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Screens.idle();
    }

    /** The texts the view and its children show, joined by "|". */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) view).getChildAt(i);
            String text = child.getVisibility() == View.VISIBLE ? texts(child) : "";
            out.append(out.length() > 0 && !text.isEmpty() ? "|" : "").append(text);
        }
        return out.toString();
    }

    /** Picks a picture in the gallery the screen asked for, then crops it on the crop screen, which answers the screen. */
    static void pickAndCrop(Activity screen) throws IOException {
        Intent gallery = asked("gallery");
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = new File(screen.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropAsked = asked("crop screen");
        Activity crop = Screens.start(new Intent(cropAsked));
        click(crop, R.id.buttonDone);
        Screens.waitFor("crop", crop::isFinishing);
        answer(screen, cropAsked, crop);
    }

    /** Taps the list's row that shows the item. */
    static void pick(Activity screen, int listId, String item) {
        ListView list = Screens.view(screen, listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    /** Types the text in the editor the screen asked for and saves it back to the screen. */
    static void edit(Activity screen, String text) {
        Intent editAsked = asked("editor");
        Activity editor = Screens.start(new Intent(editAsked));
        type(editor, R.id.edit, text);
        menu(editor, -1);
        answer(screen, editAsked, editor);
    }

    /** The list on a group detail tab ("group.memberDynamics", "group.latestActivity", "group.notice"), laid out. */
    static RecyclerView tab(Activity detail, String type) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupViewPagerFragment && type.equals(((GroupViewPagerFragment) f).getmType())) {
                return f.getView().findViewById(R.id.refresh_recycler);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** Logs in, opens my groups and the group in the list's row (headers count), once its info is in. */
    static Activity myGroup(String phone, int row) {
        Activity myGroups = discover(phone, R.id.discover_group);
        ListView list = Screens.view(myGroups, R.id.mygroup_listview);
        Screens.waitFor("my groups", () -> list.getCount() > row);
        list.getAdapter().getView(row, null, list).performClick();
        return loaded(opened("group detail"));
    }

    /** The group detail once its info is in and its tabs have asked for their first page. */
    static Activity loaded(Activity detail) {
        Screens.waitFor("Group.getInfo", () -> !text(detail, R.id.group_name).isEmpty());
        Screens.idleFor(200);
        return detail;
    }

    /** Searches groups on the search screen and opens the first found (once loaded). */
    static Activity searchAndOpen(Activity add, String keyword) {
        type(add, R.id.group_add_search, keyword);
        click(add, R.id.group_add_btn_search);
        RecyclerView found = Screens.view(add, R.id.group_add_refresh_recycler);
        Screens.waitFor("group.search", () -> found.getAdapter().getItemCount() > 0);
        row(found, 0).performClick();
        return loaded(opened("group detail"));
    }

    /** The group the server keeps under this name. */
    static JSONObject group(String name) {
        for (JSONObject g : KsServer.groups()) {
            if (g.getJSONObject("info").getString("groupname").equals(name)) {
                return g;
            }
        }
        return null;
    }
}
