/*
 * Robolectric tests for group activities. A leader posts one from the group detail's activities
 * tab; members enroll, with or without a form, and sign in by QR code; the leader then views the
 * sign lists, exports them by mail, edits the activity and deletes it. post() drives the whole
 * creation form, including the map and place-search screens started from it. The tests then read
 * the result back from the fake server through activity() and group(). Screens asked for a result
 * are started by hand from the asked intent, and each is passed to answer() together with the
 * screen that asked.
 */
package com.fenvavo.run.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.ActivityLocationActivity;
import com.fenvavo.run.activity.discover.EnrolledMemberListActivity;
import com.fenvavo.run.activity.discover.GroupActivityActivity;
import com.fenvavo.run.activity.discover.GroupActivityJoinInfoActivity;
import com.fenvavo.run.activity.discover.GroupCreateActivityActivity;
import com.fenvavo.run.activity.discover.GroupExportActivity;
import com.fenvavo.run.activity.discover.qrcode.QRCodeSignActivity;
import com.fenvavo.run.fragment.ActivitySignPagerFragment;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.view.PagerSlidingTabStrip;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupActivityTest extends GroupSteps {

    /**
     * This reads the server's activities array for the fixture group. The tests find the activity
     * just posted at index 1, after the entry already at index 0.
     */
    private static JSONObject activity() {
        return group("奥森晨跑团").getJSONArray("activities").getJSONObject(1);
    }

    /** Answers the latest plain dialog (date, time, form field) with its positive button. */
    private static AlertDialog dialog() {
        // This casts Robolectric's latest dialog, so it has to be called right after the click
        // that opened it. A dialog of another type would throw ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        // Screens.idle() runs after the click, so whatever the button posted is done before the
        // next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** The list of the sign screen's page (0 signed, 1 not signed). */
    private static RecyclerView signPage(Activity sign, int position) {
        // Pages are matched by their "position" argument, so the order of the fragment manager's
        // list does not matter. A missing page fails with an AssertionError.
        for (Fragment f : ((FragmentActivity) sign).getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivitySignPagerFragment && f.getArguments().getInt("position") == position) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * The leader posts an activity for tomorrow from the activities tab: title, poster (album + crop),
     * date, time, the place (the nearest on the map, or one found by keyword) and intro, and with a
     * form asking name and phone if a keyword is given.
     */
    private static Calendar post(Activity detail, String title, String place) throws Exception {
        RecyclerView activities = tab(detail, "group.latestActivity");
        // The tab lists two rows before anything is posted. Row 0 is the one that opens the
        // creation form.
        Screens.waitFor("group.latestActivity", () -> activities.getAdapter().getItemCount() == 2);
        row(activities, 0).performClick();
        Activity create = opened("activity form");
        assertEquals(GroupCreateActivityActivity.class, create.getClass());
        type(create, R.id.edit_title, title);
        click(create, R.id.activity_poster);
        popup(R.id.popup_btn_first);
        pickAndCrop(create);
        // The date is set one day ahead. The same Calendar is returned so that the caller can
        // compare it with the date the server stored.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        click(create, R.id.activity_date);
        ((DatePicker) dialog().findViewById(R.id.dialog_date_datePicker))
                .updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ok(dialog());
        click(create, R.id.activity_time);
        // The time dialog is accepted with whatever time it starts with.
        ok(dialog());
        click(create, R.id.activity_rl_local);
        Intent placeAsked = asked("map");
        Activity map = Screens.start(new Intent(placeAsked));
        RecyclerView around = Screens.view(map, R.id.lvPoiList);
        // The test waits for nearby places. When place is null, nothing else is chosen; the second
        // test then expects the stored venue to be 天安门广场.
        Screens.waitFor("places around", () -> around.getAdapter().getItemCount() > 0);
        if (place != null) {
            click(map, R.id.btn_search);
            Intent searchAsked = asked("place search");
            Activity search = Screens.start(new Intent(searchAsked));
            type(search, R.id.mEtContent, place);
            click(search, R.id.btn_search);
            RecyclerView found = Screens.view(search, R.id.mRvAddress);
            // The keyword search has to yield exactly one address, which is tapped and answered
            // back to the map.
            Screens.waitFor("poi search", () -> found.getAdapter().getItemCount() == 1);
            row(found, 0).performClick();
            answer(map, searchAsked, search);
            // After the map takes the search result, its first nearby row must start with the
            // keyword.
            Screens.waitFor("places around the one found", () -> texts(row(around, 0)).startsWith(place));
        }
        menu(map, -1);
        answer(create, placeAsked, map);
        click(create, R.id.activity_rl_intro);
        edit(create, "南园一圈加北园一圈，约21公里。");
        // Form fields are ticked only when a keyword is given. Rows 0 and 2 are the ones the first
        // test finds stored as name and phone.
        if (place != null) {
            RecyclerView form = Screens.view(create, R.id.RecyclerView);
            row(form, 0).findViewById(R.id.button).performClick();
            row(form, 2).findViewById(R.id.button).performClick();
        }
        menu(create, R.id.menu_single);
        // The form finishing itself is taken as the sign that the post completed.
        Screens.waitFor("group.postActivity", create::isFinishing);
        return tomorrow;
    }

    @Test
    public void anActivityIsPostedJoinedWithItsFormSignedAndExported() throws Exception {
        // the leader posts an activity for tomorrow, with a poster, a place and a form asking name and phone
        Calendar tomorrow = post(myGroup("13800000001", 1), "周日奥森半程拉练", "奥林匹克");
        JSONObject posted = activity();
        assertEquals("周日奥森半程拉练", posted.getString("activityname"));
        // The server stores the date as yyyy-MM-dd, and it must be the same day that post()
        // picked.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), posted.getString("date"));
        assertEquals("奥林匹克森林公园", posted.getString("venue"));
        // Both sides are parsed, so key order and spacing do not affect the comparison.
        assertEquals(JSON.parseObject("{\"name\":\"1\",\"phone\":\"1\"}"), JSON.parseObject(posted.getString("form")));
        assertTrue(posted.getString("avatar").startsWith("http://127.0.0.1:"));
        // Member 10002 gets an unread count of 1 and a group_activity message for the new post.
        assertEquals(1, group("奥森晨跑团").getJSONObject("unread").getIntValue("10002"));
        assertEquals("group_activity", KsServer.messages("10002").get(0).getString("type"));

        // a member sees the new activity marked, and enrolls with the form
        Activity memberDetail = myGroup("13800000002", 1);
        PagerSlidingTabStrip tabs = Screens.view(memberDetail, R.id.detail_tabs);
        // The red point on tab 1 marks the unread activity.
        assertTrue(tabs.getDrawRedPointMap().get(1));
        // A single ACTION_DOWN event is dispatched to the tab. The wait that follows shows that
        // this was enough to clear the server's unread map.
        tabs.getTabsContainer().getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Screens.waitFor("group.readHint", () -> group("奥森晨跑团").getJSONObject("unread").isEmpty());
        RecyclerView memberActivities = tab(memberDetail, "group.latestActivity");
        Screens.waitFor("group.latestActivity", () -> memberActivities.getAdapter().getItemCount() == 2);
        row(memberActivities, 0).performClick();
        Activity shown = opened("activity");
        assertEquals(GroupActivityActivity.class, shown.getClass());
        // Because the activity has a form, the join button asks for details instead of enrolling
        // at once.
        assertEquals("填写报名信息", text(shown, R.id.activity_activity_btn_join));
        click(shown, R.id.activity_activity_btn_join);
        Activity join = opened("join form");
        assertEquals(GroupActivityJoinInfoActivity.class, join.getClass());
        ListView fields = Screens.view(join, R.id.listview);
        // Each item click opens an edit dialog for one field. That dialog is filled and accepted
        // before the next field is clicked.
        fields.performItemClick(null, 0, 0);
        ((EditText) dialog().findViewById(R.id.edit)).setText("王小晨");
        ok(dialog());
        fields.performItemClick(null, 1, 1);
        ((EditText) dialog().findViewById(R.id.edit)).setText("13800000002");
        ok(dialog());
        click(join, R.id.btn_join);
        Screens.waitFor("group.joinActivity", join::isFinishing);
        // Joining finishes both the join form and the activity screen that opened it.
        assertTrue(shown.isFinishing());
        JSONObject enrolled = activity().getJSONObject("enrolls").getJSONObject("10002");
        assertEquals("王小晨", enrolled.getString("name"));
        assertEquals("13800000002", enrolled.getString("phone"));

        // enrolled, the member signs in by scanning the activity's code
        row(memberActivities, 0).performClick();
        Activity again = opened("activity");
        // avatar_one turning visible shows that the enroll list now includes this member, and the
        // join button is hidden once the member is enrolled.
        Screens.waitFor("group.enrollList", () -> again.findViewById(R.id.avatar_one).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.activity_activity_btn_join).getVisibility());
        click(again, R.id.btn_activity_sign);
        Activity scan = opened("sign screen");
        click(scan, R.id.activity_qr_code);
        Intent scanner = asked("scanner");
        // The scanned text is a JSON payload naming the service group.signActivity, group 2001 and
        // this activity's id. It is delivered as the scanner's result_string extra.
        String code = "{\"service\":\"group.signActivity\",\"info\":{\"groupid\":\"2001\",\"activityid\":\"" + posted.getString("activityid") + "\"}}";
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result_string", code));
        Screens.waitFor("group.signActivity", () -> activity().getJSONObject("signs").containsKey("10002"));

        // the leader: the place on the map, who enrolled, who signed with what they filled in, and the export
        Activity leaderDetail = myGroup("13800000001", 1);
        RecyclerView leaderActivities = tab(leaderDetail, "group.latestActivity");
        // There were two rows before the post and three now, with the new activity at row 1
        // showing one person enrolled.
        Screens.waitFor("group.latestActivity", () -> leaderActivities.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(leaderActivities, 1)), texts(row(leaderActivities, 1)).contains("已报名 1 人"));
        row(leaderActivities, 1).performClick();
        Activity owned = opened("activity");
        click(owned, R.id.item_activity_local);
        Activity place = opened("place map");
        assertEquals(ActivityLocationActivity.class, place.getClass());
        assertEquals("奥林匹克森林公园", text(place, R.id.title));
        // The enrolled list is started directly from createIntent with the activity id, not
        // through a tap.
        Activity enrolledList = Screens.start(EnrolledMemberListActivity.createIntent(posted.getString("activityid")));
        RecyclerView people = Screens.view(enrolledList, R.id.refresh_recycler);
        Screens.waitFor("group.enrollList", () -> people.getAdapter().getItemCount() == 1);
        // The enrolled row shows the member's nickname, not the name typed into the form.
        assertTrue(texts(row(people, 0)).contains("晨跑小王"));

        click(owned, R.id.btn_activity_sign);
        Activity sign = opened("sign screen");
        assertEquals(QRCodeSignActivity.class, sign.getClass());
        // it loads its own list, though the member's sign screen, left open here, holds an older one
        Screens.waitFor("group.getSignList", () -> ((QRCodeSignActivity) sign).groupSignInfo != null);
        assertEquals(1, ((QRCodeSignActivity) sign).groupSignInfo.getSigned().size());
        // Page 0 lists members who signed and page 1 those who did not. Since the only enrollee
        // signed, page 1 is empty.
        RecyclerView signed = signPage(sign, 0);
        assertEquals(1, signed.getAdapter().getItemCount());
        assertTrue(texts(row(signed, 0)).startsWith("晨跑小王|"));
        assertEquals(0, signPage(sign, 1).getAdapter().getItemCount());
        // a pull whose load fails closes its header again
        PtrFrameLayout pull = Screens.view(sign, R.id.refresh_frame);
        // The toast count is noted first so that the wait can spot the new toast from the failed
        // load.
        int toasts = ShadowToast.shownToastCount();
        // Stopping the server makes the pull's request fail. The server is resumed before the
        // later steps, which need it.
        KsServer.stop();
        pull.autoRefresh();
        Screens.waitFor("the failed load", () -> ShadowToast.shownToastCount() > toasts);
        KsServer.resume();
        Screens.idleFor(1500);
        // After idling for 1500 ms, the frame's last child must be back at a translation of 0.
        assertEquals(0f, pull.getChildAt(pull.getChildCount() - 1).getTranslationY(), 0f);
        // A signed row's message button opens that member's join info, showing the values they
        // filled in.
        row(signed, 0).findViewById(R.id.btn_user_msg).performClick();
        Activity filled = opened("join info");
        assertEquals(GroupActivityJoinInfoActivity.class, filled.getClass());
        assertEquals("晨跑小王", text(filled, R.id.name));
        ListView values = Screens.view(filled, R.id.listview);
        assertEquals("姓名|王小晨", texts(values.getAdapter().getView(0, null, values)));
        assertEquals("手机号|13800000002", texts(values.getAdapter().getView(1, null, values)));

        // menu(sign, -1) leads to the export screen.
        menu(sign, -1);
        Activity export = opened("export");
        assertEquals(GroupExportActivity.class, export.getClass());
        type(export, R.id.edit, "leader@example.com");
        click(export, R.id.export);
        // The export is observed as a mail recorded by the fake server.
        Screens.waitFor("group.export", () -> !KsServer.mails().isEmpty());
        JSONObject mail = KsServer.mails().get(0);
        assertEquals("leader@example.com", mail.getString("to"));
        // The mail line holds the user id, the nickname, the form name, an empty column and the
        // phone, separated by commas.
        assertTrue(mail.getString("text"), mail.getString("text").contains("10002,晨跑小王,王小晨,,13800000002"));
    }

    @Test
    public void aMemberJoinsAndLeavesAnActivityWhichTheLeaderEditsAndDeletes() throws Exception {
        // With no keyword there is no form, and the venue is the map's default.
        post(myGroup("13800000001", 1), "周三奥森夜跑训练", null);
        assertEquals("天安门广场", activity().getString("venue"));

        // a member joins at once (no form), then leaves
        Activity memberDetail = myGroup("13800000002", 1);
        RecyclerView memberActivities = tab(memberDetail, "group.latestActivity");
        Screens.waitFor("group.latestActivity", () -> memberActivities.getAdapter().getItemCount() == 2);
        row(memberActivities, 0).performClick();
        Activity shown = opened("activity");
        // avatar_one being gone means nobody has enrolled yet.
        Screens.waitFor("group.enrollList", () -> shown.findViewById(R.id.avatar_one).getVisibility() == View.GONE);
        // Without a form the join button enrolls at once, and the sign button appearing marks the
        // success.
        click(shown, R.id.activity_activity_btn_join);
        Screens.waitFor("group.joinActivity", () -> shown.findViewById(R.id.btn_activity_sign).getVisibility() == View.VISIBLE);
        assertTrue(activity().getJSONObject("enrolls").containsKey("10002"));
        menu(shown, R.id.menu_more);
        // For a member, the second choice in the more popup leaves the activity.
        popup(R.id.popup_btn_second);
        Screens.waitFor("group.unjoinActivity", () -> shown.findViewById(R.id.activity_activity_btn_join).getVisibility() == View.VISIBLE);
        assertTrue(activity().getJSONObject("enrolls").isEmpty());

        // the leader renames it, then deletes it
        Activity leaderDetail = myGroup("13800000001", 1);
        RecyclerView activities = tab(leaderDetail, "group.latestActivity");
        // The leader sees three rows again, with the new activity at row 1.
        Screens.waitFor("group.latestActivity", () -> activities.getAdapter().getItemCount() == 3);
        row(activities, 1).performClick();
        Activity owned = opened("activity");
        menu(owned, R.id.menu_more);
        // For the owner, the same second popup choice opens the editor instead.
        popup(R.id.popup_btn_second);
        Activity edit = opened("activity editor");
        assertEquals("周三奥森夜跑训练", text(edit, R.id.edit_title));
        type(edit, R.id.edit_title, "周四奥森夜跑训练");
        click(edit, R.id.activity_poster);
        popup(R.id.popup_btn_first);
        pickAndCrop(edit);
        menu(edit, R.id.menu_single);
        Screens.waitFor("group.editActivity", edit::isFinishing);
        assertEquals("周四奥森夜跑训练", activity().getString("activityname"));
        // Saving the edit also finishes the old activity screen, and the leader's list row shows
        // the new title.
        assertTrue(owned.isFinishing());
        assertTrue(texts(row(activities, 1)), texts(row(activities, 1)).contains("周四奥森夜跑训练"));

        row(activities, 1).performClick();
        Activity again = opened("activity");
        menu(again, R.id.menu_more);
        // The first popup choice deletes the activity once confirm() accepts the prompt.
        popup(R.id.popup_btn_first);
        confirm();
        Screens.waitFor("group.delActivity", again::isFinishing);
        // One activity is left on the server, and the list is back to two rows.
        assertEquals(1, group("奥森晨跑团").getJSONArray("activities").size());
        assertEquals(2, activities.getAdapter().getItemCount());
    }
}
