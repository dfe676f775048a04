/*
 * Shows the selected chart point's value in the layout's tvContent text view, formatted by a flag
 * fixed at construction.
 */
package com.fenvavo.run.view;

import android.content.Context;
import android.widget.TextView;

import com.fenvavo.run.R;
import com.github.mikephil.charting.data.Entry;

/**
 * 折线图上选中点的数值提示
 */
public class MarkerView extends com.github.mikephil.charting.components.MarkerView {

    private TextView contentView;
    private int unitFlag; // 1：速度、海拔，保留一位小数；0：步频、心率，取整

    public MarkerView(Context context, int layoutResource, int unitFlag) {
        super(context, layoutResource);
        this.unitFlag = unitFlag;
        contentView = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        // Flag 1 rounds to one decimal, so 12.46 gives 12.5; any other flag casts, which
        // truncates, so 12.9 gives 12.
        contentView.setText(unitFlag == 1 ? String.format("%.1f", e.getVal()) : String.valueOf((int) e.getVal()));
    }
}
