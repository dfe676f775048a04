package com.fenvavo.run.activity.run;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.entity.ActionItem;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FormatUtils;

import java.util.List;

/**
 * 跑步机跑步页选择显示哪项数据的弹出框；选中的位置存入 "InRunningDataTypePosition"。
 */
class ActionMenuPopup extends DataSwitchPopup<ActionItem> {
    private final InRunningActivity activity;
    private final ImageView anchor;

    ActionMenuPopup(Context context, InRunningActivity activity, ImageView anchor, List<ActionItem> items) {
        super(context, anchor, items);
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
                AppContext.set("InRunningDataTypePosition", position);
                InRunningActivity.DataType type = activity.dataTypeOrder.get(position);
                activity.labelText.setText(activity.labelMap.get(type));
                activity.valueText.setText(FormatUtils.toBold(activity.valueMap.get(type),
                        CommonUtils.getInstance().dip2px(activity, 30)));
                popupWindow.dismiss();
                anchor.setBackgroundResource(R.drawable.bg_voice_off);
            }
        });
    }
}
