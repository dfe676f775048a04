/*
 * For the treadmill page, applies the chosen data type. It records the position on the activity
 * and in preferences, then shows that type's label and its value in bold, sized at 30dp converted
 * to pixels.
 */
package com.fenvavo.run.activity.run;

import android.content.Context;
import android.widget.ImageView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.entity.ActionItem;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FormatUtils;

import java.util.List;

/**
 * 跑步机跑步页的数据选择；选中的位置存入 "InRunningDataTypePosition"。
 */
class ActionMenuPopup extends ActionItemPopup {
    private final InRunningActivity activity;

    ActionMenuPopup(Context context, InRunningActivity activity, ImageView anchor, List<ActionItem> items) {
        super(context, anchor, items, R.drawable.bg_voice_off);
        this.activity = activity;
    }

    @Override
    protected void onItemSelected(int position) {
        activity.dataTypePosition = position;
        AppContext.set("InRunningDataTypePosition", position);
        // position indexes dataTypeOrder, so it must be within that list's size. The same index is
        // what gets persisted.
        InRunningActivity.DataType type = activity.dataTypeOrder.get(position);
        activity.labelText.setText(activity.labelMap.get(type));
        activity.valueText.setText(FormatUtils.toBold(activity.valueMap.get(type),
                CommonUtils.getInstance().dip2px(activity, 30)));
    }
}
