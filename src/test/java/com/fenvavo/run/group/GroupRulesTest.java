/*
 * Checks that an activity the group has already ended is labelled as ended in the detail screen's
 * activities tab, and that its own screen hides the join button.
 */
package com.fenvavo.run.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupActivityActivity;
import com.fenvavo.run.testing.Screens;
import org.junit.Test;

public class GroupRulesTest extends GroupSteps {

    @Test
    public void anEndedActivityTakesNoEnrolment() {
        Activity detail = myGroup("13800000002", 1);
        RecyclerView activities = tab(detail, "group.latestActivity");
        Screens.waitFor("group.latestActivity", () -> activities.getAdapter().getItemCount() == 1);
        // The row text is passed as the failure message, so a failed label check shows what the
        // row actually held.
        assertTrue(texts(row(activities, 0)), texts(row(activities, 0)).startsWith(detail.getString(R.string.group_activity_have_end) + "|"));
        row(activities, 0).performClick();
        Activity shown = opened("activity");
        assertEquals(GroupActivityActivity.class, shown.getClass());
        assertEquals(View.GONE, shown.findViewById(R.id.activity_activity_btn_join).getVisibility());
    }
}
