/*
 * Tests for the group detail as a visitor sees it, and for the member rank page. A visitor opens a
 * group through search, reads the members' runs in the dynamics tab, likes one, and checks that
 * the like survives a pull refresh. mine() picks a rank page fragment by its period argument and
 * reads the leader's own row from it.
 */
package com.fenvavo.run.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupMemberRankActivity;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.fragment.GroupMemberRankViewPagerFragment;
import com.fenvavo.run.testing.Screens;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import java.util.List;
import org.junit.Test;

public class GroupDetailTest extends GroupSteps {

    @Test
    public void aVisitorSeesTheMembersRunsAndLikesOne() {
        Activity myGroups = discover("13800000002", R.id.discover_group);
        menu(myGroups, R.id.menu_add);
        // Visitor 10002 reaches a group they are not in through the search screen.
        Activity detail = searchAndOpen(opened("group search"), "深圳");
        assertEquals("深圳湾夜跑团", text(detail, R.id.group_name));
        RecyclerView runs = tab(detail, "group.memberDynamics");
        // today's header, the history header, then the leader's three runs, latest first
        Screens.waitFor("group.memberDynamics", () -> runs.getAdapter().getItemCount() == 5);
        // Today's header reads 0 signed out of 1 member.
        Screens.waitFor("group.todaySigns", () -> texts(row(runs, 0)).contains("今日签到 0/1"));
        View latest = row(runs, 2);
        assertTrue(texts(latest), texts(latest).startsWith("深圳湾老李|深圳|"));
        assertTrue(texts(latest), texts(latest).contains("距离:5.00"));
        // The row's last text is the like count, which starts at 0.
        assertTrue(texts(latest).endsWith("|0"));
        latest.findViewById(R.id.like_ll).performClick();
        Screens.waitFor("record.like", () -> texts(row(runs, 2)).endsWith("|1"));
        // what the server keeps comes back on a pull
        List<?> shown = ((RecyclerAdapter<?>) runs.getAdapter()).getDatas();
        Object liked = shown.get(0);
        ((PtrFrameLayout) runs.getParent()).autoRefresh();
        // The refresh has finished once the list holds a new first object in place of the captured
        // one. The count must still read 1.
        Screens.waitFor("group.memberDynamics", () -> !shown.isEmpty() && shown.get(0) != liked);
        assertTrue(texts(row(runs, 2)).endsWith("|1"));
    }

    /** The leader's own row on the rank page of the period ("1" this week ... "4" all time). */
    private static String mine(Activity rank, String period) {
        // This waits for two groups in the expandable list and returns the text of child 0 of
        // group 0. A missing period fails the test.
        for (Fragment f : ((FragmentActivity) rank).getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupMemberRankViewPagerFragment && period.equals(f.getArguments().getString("type"))) {
                ExpandableListView list = f.getView().findViewById(R.id.SwipeMenuExpandableListView);
                Screens.waitFor("group.getMemberRank", () -> list.getExpandableListAdapter().getGroupCount() == 2);
                return texts(list.getExpandableListAdapter().getChildView(0, 0, true, null, list));
            }
        }
        throw new AssertionError("no page " + period);
    }

    @Test
    public void membersRankByTheDistanceOfEachPeriod() {
        Activity detail = myGroup("13800000003", 1);
        menu(detail, R.id.menu_rank);
        Activity rank = opened("rank");
        assertEquals(GroupMemberRankActivity.class, rank.getClass());
        Screens.idleFor(200);
        // his runs are of 2016
        assertTrue(mine(rank, "1"), mine(rank, "1").contains("深圳湾老李") && mine(rank, "1").contains("0.00 公里"));
        assertTrue(mine(rank, "4"), mine(rank, "4").contains("57.70 公里"));
    }
}
