package com.fenvavo.run.activity.run;

import android.view.View;
import android.widget.ImageView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.entity.ActionItem;

import java.util.List;

/**
 * 室外跑步页选择显示哪项数据的弹出框；选中的位置存入 "OutRunningDataTypePosition"。
 */
class ActionPopupWindow extends DataSwitchPopup<ActionItem> {
    private final OutRunningActivity activity;
    private final ImageView anchor;

    ActionPopupWindow(OutRunningActivity activity, View.OnClickListener listener, ImageView anchor, List<ActionItem> items) {
        super(activity, anchor, items);
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public void setConvertView(ActionItem item, CommonViewHolder holder, final int position) {
        holder.setText(R.id.data_switch_name, item.getTitle());
        ((ImageView) holder.getView(R.id.data_switch_icon)).setImageResource(item.getIcon());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dataTypePosition = position;
                AppContext.set("OutRunningDataTypePosition", position);
                activity.refreshLabels();
                popupWindow.dismiss();
                anchor.setBackgroundResource(R.drawable.ic_selector_slide);
            }
        });
    }
}
