/*
 * Backs a RecyclerView list of scanned treadmills. It ignores devices whose names lack the
 * expected markers, skips repeat sightings and attaches any stored Treadmill record found by MAC
 * address. The list stays sorted by descending usage, meaning connect count plus retry count. An
 * optional pinned topResult is put back at index 0 after each sort and survives clears. Each row
 * shows the custom or default name, a connect or disconnect button chosen by whether the app's
 * current client is connected to that device, and the connect count. Tapping the name opens a
 * rename dialog that saves to the database; tapping the button forwards to the registered
 * listener.
 */
package com.fenvavo.run.activity.run.bluetooth;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.dao.Treadmill;
import com.fenvavo.run.entity.TreadmillScanResult;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.polidea.rxandroidble.RxBleScanResult;

import io.chgocn.plug.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TreadmillScanAdapter extends BaseRecyclerAdapter<TreadmillScanResult> {
    /**
     * Along with positiveButton, this holds the views of the most recently opened rename dialog,
     * and the dialog callbacks read them when they fire.
     */
    private EditText nameEditText;
    private View positiveButton;
    /**
     * Compares the second argument against the first, giving descending order: a treadmill with 5
     * connects and 1 retry (6) sorts before one with 2 and 0 (2); every element must return a
     * non-null Treadmill here.
     */
    private static final Comparator<TreadmillScanResult> usageComparator = new Comparator<TreadmillScanResult>() {
        @Override
        public int compare(TreadmillScanResult treadmillScanResult, TreadmillScanResult t1) {
            return Integer.valueOf(t1.getTreadmill().getConnect_count() + t1.getTreadmill().getRetry_count()).compareTo(treadmillScanResult.getTreadmill().getConnect_count() + treadmillScanResult.getTreadmill().getRetry_count());
        }
    };


    private TreadmillScanResult topResult; //始终置顶显示的跑步机。

    private OnAdapterButtonClickListener buttonClickListener;

    public TreadmillScanAdapter(Context context, int layoutId) {
        super(context, layoutId);
        // Replaces the base adapter's data list with an empty ArrayList so add, remove and sort
        // work on it.
        data = new ArrayList<TreadmillScanResult>();
    }


    /**
     * True when the name is empty or contains neither "FenvaVo" nor "ZYBLE". The match is
     * case-sensitive.
     */
    private boolean isNonTreadmillDevice(RxBleScanResult scanResult) {
        if (TextUtils.isEmpty(scanResult.getBleDevice().getName())
                || (!scanResult.getBleDevice().getName().contains("FenvaVo")
                && !scanResult.getBleDevice().getName().contains("ZYBLE"))) {
            return true;
        }
        return false;
    }


    public void addScanResult(TreadmillScanResult scanResult) {
        //如果是非跑步机设备，直接忽略掉。
        if (isNonTreadmillDevice(scanResult)) {
            return;
        }
        // Duplicates are found by equals on the BLE device; the first sighting is kept and later
        // ones for the same device are dropped.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getBleDevice().equals(scanResult.getBleDevice())) {
                return;
            }
        }
        // A stored record replaces the scan result's own Treadmill, which brings in the saved
        // counts and custom name; with no record the scan result keeps what it had.
        Treadmill treadmill = DbService.getInstance(AppContext.getAppContext()).queryTreadmillByMac(scanResult.getBleDevice().getMacAddress());
        if (treadmill != null) {
            scanResult.setTreadmill(treadmill);
        }

        data.add(scanResult);

        // The pinned result is taken out before sorting so its usage count cannot move it, then it
        // goes back at index 0.
        if (topResult != null) {
            data.remove(topResult);
        }
        Collections.sort(data, usageComparator);
        if (topResult != null) {
            data.add(0, topResult);
        }
        notifyDataSetChanged();
    }


    /**
     * Clearing keeps the pinned result as the only entry when one is set.
     */
    public void clearScanResults() {
        if (topResult != null) {
            data.clear();
            data.add(topResult);
        } else {
            data.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerAdapter.ViewHolder baseViewHolder, int position) {
        final TreadmillScanResult scanResult = data.get(position);
        scanResult.getBleDevice();

        // Shows the custom name when it is non-null and non-empty; an empty custom name, as the
        // dialog stores for blank input, falls back to the default name.
        baseViewHolder.setText(R.id.ble_name,
                (scanResult.getTreadmill().getEdit_name() != null
                        && !TextUtils.isEmpty(scanResult.getTreadmill().getEdit_name())) ?
                        scanResult.getTreadmill().getEdit_name() :
                        scanResult.getTreadmill().getName());


        //当前已连接的跑步机显示为“断开”按钮
        if (AppContext.getInstance().getBaseBluetoothClient() != null && AppContext.getInstance().getBaseBluetoothClient().isConnected()
                && AppContext.getInstance().getBaseBluetoothClient().getRxBleScanResult().getBleDevice() == scanResult.getBleDevice()) {
            // A row counts as connected only when the app has a client, that client reports
            // connected, and its device is the same object as this row's device; every other row
            // gets connect styling.
            baseViewHolder.getView(R.id.connect).setBackgroundResource(R.drawable.bg_circle_yellow);
            baseViewHolder.setText(R.id.connect, context.getResources().getString(R.string.disconnect));
            ((TextView) baseViewHolder.getView(R.id.connect)).setTextColor(AppContext.getAppContext().getResources().getColor(R.color.white_color));
        } else {
            baseViewHolder.getView(R.id.connect).setBackgroundResource(R.drawable.bg_circle_gray);
            baseViewHolder.setText(R.id.connect, context.getResources().getString(R.string.connect));
            ((TextView) baseViewHolder.getView(R.id.connect)).setTextColor(AppContext.getAppContext().getResources().getColor(R.color.primary_thin));
        }

        baseViewHolder.setText(R.id.connect_count, AppContext.getAppContext().getResources().getString(R.string.connect_count, scanResult.getTreadmill().getConnect_count()));


        //点击跑步机名称可编辑
        baseViewHolder.getView(R.id.ble_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog editDeviceNameDialog = new MaterialDialog.Builder(context)
                        .title(R.string.edit_device_name)
                        .customView(R.layout.edit_device_name_layout, true)
                        .positiveText(R.string.confirm)
                        .negativeText(android.R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Blank or whitespace-only input is stored as an empty custom
                                // name, which makes the row show the default name again.
                                if (nameEditText.getText().toString().trim().length() != 0) {
                                    scanResult.getTreadmill().setEdit_name(nameEditText.getText().toString().trim());
                                } else {
                                    scanResult.getTreadmill().setEdit_name("");
                                }

                                // The change is persisted, then every row is rebound so the new
                                // name appears.
                                DbService.getInstance(AppContext.getAppContext()).saveTreadmill(scanResult.getTreadmill());
                                notifyDataSetChanged();
                            }
                        })
                        .build();

                // The positive button is kept in a field so the text watcher can toggle it.
                positiveButton = editDeviceNameDialog.getActionButton(DialogAction.POSITIVE);

                nameEditText = editDeviceNameDialog.getCustomView().findViewById(R.id.edit_device_name);
                nameEditText.setHint(scanResult.getTreadmill().getName());
                nameEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Before each change the button reflects whether a saved custom name
                        // exists; onTextChanged then resets it from the new text.
                        if (TextUtils.isEmpty(scanResult.getTreadmill().getEdit_name())
                                || scanResult.getTreadmill().getEdit_name().trim().length() == 0) {
                            positiveButton.setEnabled(false);
                        } else {
                            positiveButton.setEnabled(true);
                        }
                    }

                    // Enabled only when the trimmed length from getStrLength is between 4 and 30
                    // inclusive: 3 disables, 4 and 30 enable, 31 disables.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // 名称长度在4到30之间才可以确认
                        positiveButton.setEnabled(CommonUtils.getInstance().getStrLength(s.toString().trim()) >= 4 && CommonUtils.getInstance().getStrLength(s.toString().trim()) <= 30);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                editDeviceNameDialog.show();

                // Enabled after show, so the button stays usable until the first edit brings in
                // the watcher rules.
                positiveButton.setEnabled(true);

            }
        });


        //进行具体的连接设备操作
        baseViewHolder.getView(R.id.connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, tapping the button does nothing.
                if (buttonClickListener != null) {
                    buttonClickListener.onAdapterButtonClick(view, scanResult);
                }
            }
        });
    }


    public void setOnAdapterItemButtonClickListener(OnAdapterButtonClickListener onAdapterButtonClickListener) {
        this.buttonClickListener = onAdapterButtonClickListener;
    }


    /**
     * Gets the tapped view together with the scan result of its row.
     */
    public static interface OnAdapterButtonClickListener {
        public void onAdapterButtonClick(View button, TreadmillScanResult rxBleDevice);
    }


    /**
     * Removes any equal entry before inserting at index 0, so the pinned result is never listed
     * twice; null clears the pin but leaves the list, and no notifyDataSetChanged is made here.
     */
    public void setTopTreadmillScanResult(TreadmillScanResult result) {
        topResult = result;
        if (topResult != null) {
            if (data.contains(result)) {
                data.remove(result);
            }
            data.add(0, result);
        }
    }
}
