/*
 * Builds the header views for the sections of the device list. A recycled view is reused when one
 * is given, and otherwise the header layout is inflated. Each call sets the caption and shows the
 * spinner according to the adapter's current discovery state.
 */
package com.fenvavo.run.bluetooth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvavo.run.R;
import com.fenvavo.run.adapter.SectionAdapter;

/**
 * 设备列表的分组标题；搜索进行中时显示转圈
 */
class DeviceSectionListener extends SectionAdapter {
    private final BleDiscoverActivity activity;

    DeviceSectionListener(BleDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    protected View getSectionView(String caption, int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_device_head, parent, false);
        ((TextView) view.findViewById(R.id.item_device_head)).setText(caption);
        // The discovery state is read on every bind rather than stored, so any list refresh, such
        // as the one DiscoveryFinishReceiver triggers, brings the spinner up to date.
        view.findViewById(R.id.loading).setVisibility(activity.bluetoothAdapter.isDiscovering() ? View.VISIBLE : View.GONE);
        return view;
    }
}
