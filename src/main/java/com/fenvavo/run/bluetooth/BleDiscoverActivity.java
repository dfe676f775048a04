/*
 * Lists Bluetooth devices for the treadmill and lets the user pick one. On each resume it checks
 * that Bluetooth is on and, if not, asks the user to enable it with request code 3. Once Bluetooth
 * is on, it reloads bonded devices and calls refreshDevices. refreshDevices puts the already
 * connected device at the top of deviceList and then runs RefreshDevicesTask. startDiscovery
 * registers the found and finished receivers before starting the adapter scan. The list view shows
 * deviceList through one section of sectionAdapter, connections run on ConnectThread, and
 * onDestroy cancels the scan and unregisters both receivers.
 */
package com.fenvavo.run.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.ListAdapter;
import com.fenvavo.run.adapter.SectionAdapter;
import com.fenvavo.run.entity.TreadmillBleDevice;
import com.fenvavo.run.router.intent.RouteBuilder;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class BleDiscoverActivity extends BaseActivity {
    static final String TAG = BleDiscoverActivity.class.getSimpleName();

    private ListView listView = null;
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Backs deviceAdapter directly, so changes to it appear after refreshList. It is
     * package-private, like several fields here, and the helper objects are built with this
     * activity.
     */
    ArrayList<TreadmillBleDevice> deviceList = new ArrayList<>();
    /**
     * loadBondedDevices only appends to this list, so onResume clears it first. Without that, the
     * load in onCreate followed by the one in the first resume would list each bonded device
     * twice.
     */
    private ArrayList<TreadmillBleDevice> boundDevices = new ArrayList<>();
    /**
     * Built in a field initializer with this activity. setupDeviceList later gives it its only
     * section.
     */
    private SectionAdapter sectionAdapter = new DeviceSectionListener(BleDiscoverActivity.this);
    private ListAdapter<TreadmillBleDevice> deviceAdapter;
    /**
     * Looked up from AppContext only while it is null. Once found, later refreshes reuse the same
     * object.
     */
    TreadmillBleDevice connectedDevice;
    boolean discovering;
    BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);
    BroadcastReceiver finishReceiver = new DiscoveryFinishReceiver(this);
    private boolean receiversRegistered = false;

    String address;
    BluetoothSppClient sppClient;
    TreadmillDataParser dataParser;

    final SppCallback sppCallback = new SppCallback(this);

    /**
     * Returns at once; the connection is made on the new thread.
     */
    private void connectDevice(BluetoothDevice d) {
        // Create a new cThread
        ConnectThread cThread = new ConnectThread(this, d);
        cThread.start();
    }

    /**
     * Builds the launch intent from the route name through RouteBuilder.
     */
    public static Intent createIntent() {
        RouteBuilder intent = new RouteBuilder(
                "bluetooth.DISCOVERY");
        return intent.toIntent();
    }

    /**
     * Starts from an empty list and adds the connected device before the task runs. For it to be
     * added, the shared SPP client must exist and be connected, and connectedDevice must still be
     * unset.
     */
    final void refreshDevices() {
        deviceList.clear();
        // Logs true when there is no client.
        Log.e(TAG, " client : " + (AppContext.getInstance().getSppClient() == null));
        if (AppContext.getInstance().getSppClient() != null
                && AppContext.getInstance().getSppClient().isConnect()
                && connectedDevice == null) {
            connectedDevice = AppContext.get("device", TreadmillBleDevice.class, null);
            if (connectedDevice != null) {
                connectedDevice.setConnected(true);
                deviceList.add(connectedDevice);
                Log.e(TAG, "添加连接的蓝牙设备");
            }
        }
        RefreshDevicesTask refreshDevicesTask = new RefreshDevicesTask(this);
        refreshDevicesTask.execute("");
    }

    private void loadBondedDevices() {
        // Get bonded devices and add them to the list of devices
        List<BluetoothDevice> bondedDevices = new ArrayList<>();
        // Copies the bonded set into a list so it can be read by index.
        bondedDevices.addAll(bluetoothAdapter.getBondedDevices());
        for (int i = 0; i < bondedDevices.size(); i++) {
            TreadmillBleDevice device2 = new TreadmillBleDevice();
            device2.setAddress(bondedDevices.get(i).getAddress());
            device2.setDeviceName(bondedDevices.get(i).getName());
            boundDevices.add(device2);
        }
    }

    /**
     * Needs listView to be set first; onCreate finds it just before calling this.
     */
    private void setupDeviceList() {

        loadBondedDevices();
        deviceAdapter = new DeviceListAdapter(this, this,
                R.layout.brick_navxt, deviceList);
        sectionAdapter.addSection("找到的设备", deviceAdapter);
        listView.setAdapter(sectionAdapter);
    }

    /**
     * Both receivers are registered before startDiscovery, so no early found or finished broadcast
     * is missed. Each call registers them again.
     */
    final void startDiscovery() {
        discovering = false;

        // Register the receivers and start the discovery
        IntentFilter filterFinish = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(finishReceiver, filterFinish);
        IntentFilter filterDiscovery = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, filterDiscovery);
        receiversRegistered = true;
        bluetoothAdapter.startDiscovery();

        // Reset the views for the devices
        refreshList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discover;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    /**
     * Returns true only when the Bluetooth service, its adapter and the BLE system feature are all
     * present.
     */
    public boolean checkBleHardwareAvailable() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }

        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        boolean leFeature = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
        return leFeature;
    }

    /**
     * One notify on the section adapter also redraws the device section.
     */
    protected void refreshList() {
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false when there is no Bluetooth service or no adapter, as well as when the adapter
     * is off.
     */
    public boolean isBtEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 is the enable request from onResume, and result 0 equals
        // Activity.RESULT_CANCELED. If the user declines, the screen closes and super is skipped.
        // Any other request code triggers a device refresh.
        if (requestCode == 3) {
            if (resultCode == 0) {// 用户拒绝
                AppManager.getAppManager().finishActivity();
                return;
            }
        } else {
            refreshDevices();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.app_name));

        listView = findViewById(R.id.lv_discover);
        this.setupDeviceList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the refresh item; MenuClickListener handles the click.
        MenuItem menuItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.refresh_list));
        menuItem.setOnMenuItemClickListener(new MenuClickListener(this));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when startDiscovery never ran. The catch only logs it.
        try {
            unregisterReceiver(discoveryReceiver);
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the enable dialog leads to onActivityResult and
        // this check again.
        if (!isBtEnabled()) {
            // Request user to turn on BT
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3);
        } else {
            boundDevices.clear();
            loadBondedDevices();
            refreshDevices();
        }
    }

}
