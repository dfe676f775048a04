package com.fenvavo.run.friends;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.testing.ServerTest;
import com.fenvavo.run.view.PagerSlidingTabStrip;
import org.robolectric.shadows.ShadowToast;

/** What a runner does on the friends screens: open Discover entries, read and tap list rows. */
abstract class FriendSteps extends ServerTest {

    /** Logs in and opens one entry of the Discover tab (or its menu item). */
    static Activity discover(String phone, int entry) {
        HomeActivity home = HomeScreens.logIn(phone);
        PagerSlidingTabStrip tabs = Screens.view(home, R.id.home_tabs);
        tabs.getTabsContainer().getChildAt(2).performClick();
        Screens.idle();
        Screens.view(home, entry).performClick();
        return open();
    }

    /** The screen the app asked for, started, with its first delayed load under way. */
    static Activity open() {
        Activity screen = Screens.next();
        Screens.idleFor(200);
        return screen;
    }

    /** The shown texts under a view, each between '|'. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder("|");
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static String text(Activity activity, int id) {
        return Screens.<TextView>view(activity, id).getText().toString();
    }

    /** Taps the shown view with this text (a button, a toolbar action). */
    static void tap(Activity activity, String text) {
        shown(activity, text).performClick();
        Screens.idle();
    }

    /** The shown TextView with this text. */
    static TextView shown(Activity activity, String text) {
        TextView view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " on " + activity.getClass().getSimpleName(), view);
        return view;
    }

    static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Serves replies until the screen shows this text. */
    static void waitShown(Activity activity, String text) {
        Screens.waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> {
            Screens.idleFor(20);
            return screen(activity).contains("|" + text + "|");
        });
    }

    static void waitGone(Activity activity, String text) {
        Screens.waitFor("\"" + text + "\" gone from " + activity.getClass().getSimpleName(), () -> {
            Screens.idleFor(20);
            return !screen(activity).contains("|" + text + "|");
        });
    }

    static void waitToast(String text) {
        Screens.waitFor("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The list row (child of a RecyclerView or ListView) that shows this text. */
    static View row(Activity activity, String text) {
        View row = shown(activity, text);
        while (!(row.getParent() instanceof RecyclerView || row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row showing this text: a ListView row through its item listener, a RecyclerView row directly. */
    static void tapRow(Activity activity, String text) {
        View row = row(activity, text);
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        Screens.idle();
    }
}
