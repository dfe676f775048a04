/*
 * Binds each ActionItem's title and icon into a row of the data popup and gives the row a click
 * handler. A click passes the row position to the subclass's onItemSelected, dismisses the popup,
 * and sets the anchor's background back to the resource given to the constructor.
 */
package com.fenvavo.run.activity.run;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenvavo.run.R;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.entity.ActionItem;

import java.util.List;

/**
 * 旧版跑步页选择显示哪项数据的弹出框：点选一项后交给 onItemSelected，关闭弹出框并恢复锚点图标
 */
abstract class ActionItemPopup extends DataSwitchPopup<ActionItem> {
    private final ImageView anchor;
    private final int anchorBackground;

    ActionItemPopup(Context context, ImageView anchor, List<ActionItem> items, int anchorBackground) {
        super(context, anchor, items);
        this.anchor = anchor;
        this.anchorBackground = anchorBackground;
    }

    protected abstract void onItemSelected(int position);

    @Override
    public void setConvertView(ActionItem item, CommonViewHolder holder, final int position) {
        holder.setText(R.id.data_switch_name, item.getTitle());
        ((ImageView) holder.getView(R.id.data_switch_icon)).setImageResource(item.getIcon());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(position);
                // popupWindow comes from DataSwitchPopup and must exist before any row can be
                // clicked.
                popupWindow.dismiss();
                anchor.setBackgroundResource(anchorBackground);
            }
        });
    }
}
