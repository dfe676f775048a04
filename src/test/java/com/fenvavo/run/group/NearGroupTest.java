/*
 * Opens the nearby-groups screen for a user whom the login step places in Beijing, and checks the
 * order of the list. Row 0 is a header that fills with the busiest groups, and the nearby groups
 * follow it, nearest first. Opening the first nearby group leads to its loaded detail screen.
 */
package com.fenvavo.run.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupDetailActivity;
import com.fenvavo.run.activity.discover.NearGroupActivity;
import com.fenvavo.run.testing.Screens;
import org.junit.Test;

public class NearGroupTest extends GroupSteps {

    @Test
    public void groupsNearThePhoneComeNearestFirstUnderTheBusiestOnes() {
        // the phone stands in Beijing
        Activity near = discover("13800000003", R.id.discover_group_near);
        assertEquals(NearGroupActivity.class, near.getClass());
        RecyclerView list = Screens.view(near, R.id.refresh_recycler);
        // Three rows are expected: the header and two nearby groups.
        Screens.waitFor("group.nearby", () -> list.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(list, 1)), texts(row(list, 1)).startsWith("奥森晨跑团|"));
        assertTrue(texts(row(list, 2)), texts(row(list, 2)).startsWith("深圳湾夜跑团|"));
        // The header fills from a separate request, so it is awaited on its own after the list has
        // loaded.
        Screens.waitFor("group.hotlists", () -> ((ViewGroup) row(list, 0).findViewById(R.id.content_ll)).getChildCount() == 2);
        row(list, 1).performClick();
        Activity detail = loaded(opened("group detail"));
        assertEquals(GroupDetailActivity.class, detail.getClass());
        assertEquals("奥森晨跑团", text(detail, R.id.group_name));
    }
}
