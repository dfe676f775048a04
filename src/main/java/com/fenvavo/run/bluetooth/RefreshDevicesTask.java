/*
 * Cancels a running discovery in doInBackground and restarts discovery in onPostExecute on the
 * main thread. Because of this order, the new scan starts only after the cancel call has returned.
 */
package com.fenvavo.run.bluetooth;

import android.os.AsyncTask;

/**
 * 停止正在进行的搜索，然后重新开始搜索
 */
class RefreshDevicesTask extends AsyncTask<String, Void, Void> {
    private final BleDiscoverActivity activity;

    RefreshDevicesTask(BleDiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        if (activity.bluetoothAdapter.isDiscovering()) {
            activity.bluetoothAdapter.cancelDiscovery();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.startDiscovery();
    }
}
