/*
 * Tests for joining groups. An open group adds the applicant at once, while a group that checks
 * keeps the application until it is cancelled. Both tests start from My Groups, search for a group
 * and press the join button, whose label then switches to the next action. The outcomes are read
 * from the fake server's members, applicants and messages.
 */
package com.fenvavo.run.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupDetailActivity;
import com.fenvavo.run.activity.discover.GroupMemberListActivity;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.testing.Screens;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GroupJoinTest extends GroupSteps {

    @Test
    public void aRunnerFindsAnOpenGroupJoinsAndIsListedAmongItsMembers() throws Exception {
        Activity myGroups = discover("13800000003", R.id.discover_group);
        menu(myGroups, R.id.menu_add);
        Activity detail = searchAndOpen(opened("group search"), "奥森");
        assertEquals(GroupDetailActivity.class, detail.getClass());
        assertEquals("奥森晨跑团", text(detail, R.id.group_name));
        assertEquals(detail.getString(R.string.group_join), text(detail, R.id.group_btn_join));

        click(detail, R.id.group_btn_join);
        // In the open group, the join button turns into the member-list entry once the server
        // replies.
        Screens.waitFor("group.application", () -> text(detail, R.id.group_btn_join).equals(detail.getString(R.string.group_member_list)));
        // User 10003 is added to the members of group 2001 at once.
        assertEquals("[10001, 10002, 10003]", KsServer.groupMembers("2001").toString());
        // true of an open group too: no review is promised
        assertEquals("已申请加入，需审核的跑团请等待团长同意", ShadowToast.getTextOfLatestToast());
        // Leader 10001 receives a group_join message.
        assertEquals("group_join", KsServer.messages("10001").get(0).getString("type"));
        // my groups shows it among the joined ones
        ListView groups = Screens.view(myGroups, R.id.mygroup_listview);
        // My Groups refreshes to four entries, with the joined group at 3.
        Screens.waitFor("my groups", () -> groups.getCount() == 4);
        assertEquals("奥森晨跑团", ((KSGroup) groups.getItemAtPosition(3)).getGroupname());

        // Pressing the same button again now leads to the member list.
        clickAgain(detail, R.id.group_btn_join);
        Activity members = opened("member list");
        assertEquals(GroupMemberListActivity.class, members.getClass());
        RecyclerView list = Screens.view(members, R.id.refresh_recycler);
        // The wait is for all three members, the newcomer included.
        Screens.waitFor("group.getMemberRank", () -> list.getAdapter().getItemCount() == 3);
        // the head row is the leader's, then the others by distance
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).startsWith("团长|") && texts(row(list, 0)).contains("奥森团长"));
        assertTrue(texts(row(list, 1)), texts(row(list, 1)).contains("深圳湾老李"));
        assertTrue(texts(row(list, 2)), texts(row(list, 2)).contains("晨跑小王"));
    }

    @Test
    public void aGroupThatChecksKeepsTheApplicationUntilCancelled() throws Exception {
        Activity myGroups = discover("13800000002", R.id.discover_group);
        menu(myGroups, R.id.menu_add);
        Activity detail = searchAndOpen(opened("group search"), "深圳");
        assertEquals("深圳湾夜跑团", text(detail, R.id.group_name));
        click(detail, R.id.group_btn_join);
        // Here the button switches to its cancel label, and 10002 is kept as an applicant rather
        // than added as a member.
        Screens.waitFor("group.application", () -> text(detail, R.id.group_btn_join).equals(detail.getString(R.string.group_join_cancel)));
        assertEquals("[\"10002\"]", group("深圳湾夜跑团").getString("applicants"));
        // Leader 10003 receives a group_apply message.
        assertEquals("group_apply", KsServer.messages("10003").get(0).getString("type"));

        clickAgain(detail, R.id.group_btn_join);
        // Cancelling restores the join label and empties the applicants, and the members stay only
        // the leader.
        Screens.waitFor("group.cancleapplication", () -> text(detail, R.id.group_btn_join).equals(detail.getString(R.string.group_join)));
        assertEquals("[]", group("深圳湾夜跑团").getString("applicants"));
        assertEquals("[10003]", KsServer.groupMembers("2002").toString());
    }
}
