/*
 * Checks the member side of a group's menu against the ksserver stub. An ordinary member sets an
 * alias, files a report and quits, and each change is read back from the server's record of the
 * group. A separate case shows that the leader gets a different menu screen with no quit row. In
 * the first test every step works from the same open menu screen and waits for its service call
 * before checking the server.
 */
package com.fenvavo.run.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupMoreActivity;
import com.fenvavo.run.activity.discover.GroupMoreMemberActivity;
import com.fenvavo.run.activity.discover.GroupReportActivity;
import com.fenvavo.run.activity.discover.RunnerAliasActivity;
import com.fenvavo.run.testing.Screens;
import ksserver.KsServer;
import org.junit.Test;

public class GroupMemberTest extends GroupSteps {

    @Test
    public void aMemberGoesByAnAliasReportsTheGroupAndQuits() {
        Activity detail = myGroup("13800000002", 1);
        menu(detail, R.id.menu_more);
        Activity more = opened("group menu");
        assertEquals(GroupMoreMemberActivity.class, more.getClass());

        click(more, R.id.group_rl_alias);
        Activity alias = opened("alias");
        assertEquals(RunnerAliasActivity.class, alias.getClass());
        type(alias, R.id.edit, "小王");
        // -1 triggers the base screen's action, which sends the alias and closes the screen.
        menu(alias, -1);
        Screens.waitFor("group.addAlias", alias::isFinishing);
        // Aliases are kept on the group record, keyed by the member's user id.
        assertEquals("小王", group("奥森晨跑团").getJSONObject("aliases").getString("10002"));

        click(more, R.id.group_rl_report);
        Activity report = opened("report");
        assertEquals(GroupReportActivity.class, report.getClass());
        type(report, R.id.edit, "有人在群里发广告");
        menu(report, -1);
        Screens.waitFor("group.report", report::isFinishing);
        assertEquals("有人在群里发广告", group("奥森晨跑团").getJSONArray("reports").getJSONObject(0).getString("content"));

        click(more, R.id.group_rl_quit);
        confirm();
        // Quitting hides the quit row rather than closing the menu, so the row's visibility marks
        // completion. The detail screen then offers to join again.
        Screens.waitFor("group.logout", () -> more.findViewById(R.id.group_rl_quit).getVisibility() == View.GONE);
        assertEquals("[10001]", KsServer.groupMembers("2001").toString());
        assertEquals(detail.getString(R.string.group_join), text(detail, R.id.group_btn_join));
    }

    @Test
    public void theLeaderHasNoWayToQuit() {
        Activity detail = myGroup("13800000001", 1);
        menu(detail, R.id.menu_more);
        Activity more = opened("group management");
        assertEquals(GroupMoreActivity.class, more.getClass());
        // The leader's menu has no quit row at all, so the lookup returns null rather than a
        // hidden view.
        assertNull(more.findViewById(R.id.group_rl_quit));
    }
}
