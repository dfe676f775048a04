/*
 * Builds a full-screen popup that lays out a list in a four-column grid, leaving how each cell is
 * filled to a subclass through setConvertView. The constructor does all setup at once: it inflates
 * the layout, wires the grid and adapter, prepares the slide animation and sets the background
 * tap. The public fields are ready when construction returns. Showing popupWindow and starting
 * slideAnimation are not done here. Tapping the root background dismisses the popup and resets the
 * anchor image.
 */
package com.fenvavo.run.activity.run;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenvavo.run.R;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.utils.CommonUtils;

import java.util.List;

public abstract class DataSwitchPopup<T> {
    private Context context;
    private ImageView anchorView;
    private List<T> dataList;
    public View contentView;

    public PopupWindow popupWindow;
    public LinearLayout switchContainer;
    public TranslateAnimation slideAnimation;

    /**
     * initPopup runs from the constructor, so dataList must already be set here; the adapter reads
     * that list when it binds cells.
     */
    public DataSwitchPopup(Context context, ImageView anchorView, List<T> dataList) {
        this.context = context;
        this.anchorView = anchorView;
        this.dataList = dataList;
        initPopup();
    }

    private void initPopup() {
        // With a null root the attachToRoot flag has no effect, and the inflated layout itself is
        // returned as the popup content.
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_data_switch, null, true);
        // Matching the parent in both directions with focus on makes the popup cover the screen
        // and take its touches, which is why a tap on the root layout works as a tap outside the
        // grid.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        switchContainer = contentView.findViewById(R.id.popup_data_switch);
        // The animation starts 90dp below its final place and slides up to it in 300 ms;
        // fill-after keeps the view at the end position.
        slideAnimation = new TranslateAnimation(0, 0, CommonUtils.getInstance().dip2px(context, 90), 0);
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(300);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new RecyclerAdapter<T>(context, dataList, R.layout.item_treadmill_data_switch) {
            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                // Positions index the same list given to the constructor, so the subclass gets the
                // element, the holder and its position together.
                T element = dataList.get(position);
                DataSwitchPopup.this.setConvertView(element, holder, position);
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_treadmill_data_switch;
            }
        });
        //点击空白处时，隐藏掉pop窗口
        RelativeLayout parent = contentView.findViewById(R.id.popup_root);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anchor gets its drawer icon back before the popup closes.
                anchorView.setBackgroundResource(R.drawable.ic_preview_drawer);
                popupWindow.dismiss();
            }
        });
    }

    public abstract void setConvertView(T element, CommonViewHolder holder, int position);

}
