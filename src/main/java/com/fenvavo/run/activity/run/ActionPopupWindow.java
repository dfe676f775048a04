/*
 * For the outdoor page, records the chosen position on the activity and in preferences, then has
 * the activity redraw its labels.
 */
package com.fenvavo.run.activity.run;

import android.view.View;
import android.widget.ImageView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.entity.ActionItem;

import java.util.List;

/**
 * 室外跑步页的数据选择；选中的位置存入 "OutRunningDataTypePosition"。
 */
class ActionPopupWindow extends ActionItemPopup {
    private final OutRunningActivity activity;

    ActionPopupWindow(OutRunningActivity activity, View.OnClickListener listener, ImageView anchor, List<ActionItem> items) {
        // After a pick, the anchor background goes back to ic_selector_slide.
        super(activity, anchor, items, R.drawable.ic_selector_slide);
        this.activity = activity;
    }

    @Override
    protected void onItemSelected(int position) {
        activity.dataTypePosition = position;
        AppContext.set("OutRunningDataTypePosition", position);
        activity.refreshLabels();
    }
}
