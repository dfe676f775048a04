/*
 * Drives one group's leader through the whole management menu against the ksserver stub: renaming
 * through a name editor opened for a result, handing leadership to the only other member, then
 * logging in as that member to remove the former leader and disband the group. The steps share the
 * server's state, so their order matters. The second login reaches the management menu only
 * because the transfer went through, and the final lookup by the new name depends on the rename.
 * Each step waits on its named service call before asserting, because the screens fetch their data
 * asynchronously.
 */
package com.fenvavo.run.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupMemberManageActivity;
import com.fenvavo.run.activity.discover.GroupModifyActivity;
import com.fenvavo.run.activity.discover.GroupMoreActivity;
import com.fenvavo.run.activity.discover.GroupTransferActivity;
import com.fenvavo.run.testing.Screens;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GroupLeaderTest extends GroupSteps {

    @Test
    public void theLeaderRenamesAndHandsOverTheGroupWhoseNewLeaderRemovesTheOldOneAndDisbandsIt() throws Exception {
        Activity detail = myGroup("13800000001", 1);
        menu(detail, R.id.menu_more);
        Activity more = opened("group management");
        assertEquals(GroupMoreActivity.class, more.getClass());

        // rename
        click(more, R.id.group_rl_change_info);
        Activity modify = opened("group info");
        assertEquals(GroupModifyActivity.class, modify.getClass());
        click(modify, R.id.group_rl_name);
        Intent nameAsked = asked("name editor");
        // The editor is started from a copy of the asked intent, because starting it stamps the
        // class on the intent, and the untouched original is still needed to route the result back
        // through answer.
        Activity name = Screens.start(new Intent(nameAsked));
        type(name, R.id.edit, "奥森周末跑团");
        // -1 taps the last toolbar item, the base screen's action, which saves the name and
        // finishes the editor.
        menu(name, -1);
        Screens.waitFor("group.edit", name::isFinishing);
        // The editor's result reaches the info screen only when it is handed back explicitly. The
        // detail screen underneath refreshes later, through its own info request.
        answer(modify, nameAsked, name);
        assertEquals("奥森周末跑团", text(modify, R.id.group_name));
        Screens.waitFor("Group.getInfo", () -> text(detail, R.id.group_name).equals("奥森周末跑团"));
        assertTrue(group("奥森周末跑团") != null);

        // hand over to the only other member
        click(more, R.id.group_rl_transfer);
        Activity transfer = opened("transfer");
        assertEquals(GroupTransferActivity.class, transfer.getClass());
        RecyclerView members = Screens.view(transfer, R.id.recyclerview_all_member);
        // Only one row is expected: the leader is left out of the list of members he can hand over
        // to.
        Screens.waitFor("group.getAllMember", () -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1);
        row(members, 0).performClick();
        // The transfer needs two dialogs confirmed in turn. The success dialog that follows is
        // confirmed separately once its text appears.
        confirm();
        confirm();
        Screens.waitFor("group.transfer", () -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("转让成功"));
        // The server now lists the new leader first and the former one second; the former leader
        // stays a member.
        assertEquals("[10002, 10001]", KsServer.groupMembers("2001").toString());
        confirm();
        assertTrue(more.isFinishing() && transfer.isFinishing());
        // The still-open detail screen refreshes its info, and its join button now carries the
        // member-list label of an ordinary member.
        Screens.waitFor("Group.getInfo", () -> text(detail, R.id.group_btn_join).equals(detail.getString(R.string.group_member_list)));

        // the new leader removes the old one, then disbands the group
        Activity newDetail = myGroup("13800000002", 1);
        menu(newDetail, R.id.menu_more);
        Activity newMore = opened("group management");
        assertEquals(GroupMoreActivity.class, newMore.getClass());
        click(newMore, R.id.group_rl_member_management);
        Activity manage = opened("members");
        assertEquals(GroupMemberManageActivity.class, manage.getClass());
        ExpandableListView list = Screens.view(manage, R.id.SwipeMenuExpandableListView);
        Screens.waitFor("group.getmemberlist", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(texts(list.getExpandableListAdapter().getChildView(1, 0, true, null, list)).contains("奥森团长"));
        // Position 3 is a flat index over the swipe list's rows, headers included, and targets the
        // former leader's row checked above.
        swipeAndTap(list, 3, "删除");
        confirm();
        // The section count dropping to one marks the deletion as applied.
        Screens.waitFor("group.delete", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("[10002]", KsServer.groupMembers("2001").toString());
        // back also drops the screen from the app's own activity stack, so the management menu is
        // the screen shown again.
        back(manage);

        click(newMore, R.id.group_rl_disband);
        confirm();
        // Disbanding finishes the menu and the detail screen beneath it, and the server no longer
        // keeps a group under the new name.
        Screens.waitFor("group.dissolution", newMore::isFinishing);
        assertTrue(newDetail.isFinishing());
        assertNull(group("奥森周末跑团"));
    }
}
