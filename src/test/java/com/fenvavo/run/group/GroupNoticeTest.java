/*
 * Follows one notice through its life in a group, using the detail screen's notices tab and the
 * ksserver record. The leader posts it, a member's reading is recorded on the server, and the
 * leader then sees the read counts, edits the notice and deletes it. For the leader the tab keeps
 * an extra row at position 0 that opens the notice form, so his notices start at row 1, while a
 * member's start at row 0. Each stage logs in anew, so only the server state carries the test
 * forward.
 */
package com.fenvavo.run.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupCreateNoticeActivity;
import com.fenvavo.run.activity.discover.GroupNoticeActivity;
import com.fenvavo.run.testing.Screens;
import ksserver.KsServer;
import org.junit.Test;

public class GroupNoticeTest extends GroupSteps {

    /**
     * Reads the group's first notice from the server on every call, so each check sees the latest
     * update.
     */
    private static JSONObject notice() {
        return group("奥森晨跑团").getJSONArray("notices").getJSONObject(0);
    }

    @Test
    public void theLeaderPostsANoticeMembersReadItThenItIsEditedAndDeleted() {
        // the leader posts from the notices tab of his group
        Activity detail = myGroup("13800000001", 1);
        RecyclerView notices = tab(detail, "group.notice");
        Screens.waitFor("group.notice", () -> notices.getAdapter().getItemCount() == 1);
        row(notices, 0).performClick();
        Activity post = opened("notice form");
        assertEquals(GroupCreateNoticeActivity.class, post.getClass());
        type(post, R.id.edit_title, "周六改到南门集合");
        type(post, R.id.edit_content, "本周六的晨跑改到奥森南门集合，七点准时出发。");
        menu(post, R.id.menu_single);
        Screens.waitFor("group.postNotice", post::isFinishing);
        assertEquals("周六改到南门集合", notice().getString("title"));
        // ksids starts empty and holds the reader's id once the member has read the notice.
        assertEquals("", notice().getString("ksids"));
        assertTrue(texts(row(notices, 1)).startsWith("周六改到南门集合|"));
        // Posting also sends the member a group_notice message.
        assertEquals("group_notice", KsServer.messages("10002").get(0).getString("type"));

        // a member reads it
        Activity memberDetail = myGroup("13800000002", 1);
        RecyclerView memberNotices = tab(memberDetail, "group.notice");
        Screens.waitFor("group.notice", () -> memberNotices.getAdapter().getItemCount() == 1);
        row(memberNotices, 0).performClick();
        Activity read = opened("notice");
        assertEquals("本周六的晨跑改到奥森南门集合，七点准时出发。", text(read, R.id.group_notice_content));
        // Opening the notice records the read on the server asynchronously, hence the wait.
        Screens.waitFor("group.readNotice", () -> notice().getString("ksids").equals("10002"));

        // the leader sees it read by all, edits it, then deletes it
        Activity again = myGroup("13800000001", 1);
        RecyclerView leaderNotices = tab(again, "group.notice");
        Screens.waitFor("group.notice", () -> leaderNotices.getAdapter().getItemCount() == 2);
        row(leaderNotices, 1).performClick();
        Activity shown = opened("notice");
        // With the member's read recorded, the counts show everyone as having read it and nobody
        // as unread.
        assertEquals("2人已读", text(shown, R.id.group_notice_read));
        assertEquals("0人未读", text(shown, R.id.group_notice_not_read));
        menu(shown, R.id.menu_single);
        // The toolbar item opens a popup whose first button edits the notice and whose second
        // deletes it.
        popup(R.id.popup_btn_first);
        Activity edit = opened("notice editor");
        assertEquals("周六改到南门集合", text(edit, R.id.edit_title));
        type(edit, R.id.edit_title, "周六改到北门集合");
        menu(edit, R.id.menu_single);
        Screens.waitFor("group.editNotice", edit::isFinishing);
        assertEquals("周六改到北门集合", notice().getString("title"));
        // Saving the edit also finishes the notice screen it came from, and the tab list refreshes
        // with the new title.
        assertTrue(shown.isFinishing());
        assertTrue(texts(row(leaderNotices, 1)).startsWith("周六改到北门集合|"));

        row(leaderNotices, 1).performClick();
        Activity toDelete = opened("notice");
        assertEquals(GroupNoticeActivity.class, toDelete.getClass());
        menu(toDelete, R.id.menu_single);
        popup(R.id.popup_btn_second);
        confirm();
        Screens.waitFor("group.delNotice", toDelete::isFinishing);
        assertEquals(0, group("奥森晨跑团").getJSONArray("notices").size());
        // After deletion only the leader's form row is left in the list.
        assertEquals(1, leaderNotices.getAdapter().getItemCount());
    }
}
