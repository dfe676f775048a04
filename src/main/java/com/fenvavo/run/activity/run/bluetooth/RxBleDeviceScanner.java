/*
 * Turns the BLE library's radio queue, adapter wrapper and device provider into a scanner that
 * hands out shared streams of RxBleScanResult. scanBleDevices checks three things first: that an
 * adapter exists, that Bluetooth is enabled and that location is available. It then looks up or
 * builds one shared Observable for each distinct set of filter UUIDs in observableCache. Each
 * built stream queues a scan on the radio, turns internal results into public ones through the
 * device provider, and fails once the adapter state leaves STATE_ON. When the last subscriber
 * leaves, the scan stops and the cache entry is dropped, so the next call builds a fresh stream.
 */
package com.fenvavo.run.activity.run.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;

import com.polidea.rxandroidble.RxBleAdapterStateObservable;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.exceptions.BleScanException;
import com.polidea.rxandroidble.internal.RxBleDeviceProvider;
import com.polidea.rxandroidble.internal.RxBleInternalScanResult;
import com.polidea.rxandroidble.internal.RxBleRadio;
import com.polidea.rxandroidble.internal.operations.RxBleRadioOperationScan;
import com.polidea.rxandroidble.internal.radio.RxBleRadioImpl;
import com.polidea.rxandroidble.internal.util.LocationServicesStatus;
import com.polidea.rxandroidble.internal.util.RxBleAdapterWrapper;
import com.polidea.rxandroidble.internal.util.UUIDUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class RxBleDeviceScanner extends BleClient {

    private final RxBleRadio scanQueue;
    private final RxBleAdapterWrapper bluetoothAdapterWrapper;
    private final RxBleDeviceProvider deviceProvider;
    private final Observable<RxBleAdapterStateObservable.BleAdapterState> stateObservable;
    /**
     * Keyed by the de-duplicated UUID set, and Set equality ignores order, so filters [A, B] and
     * [B, A, A] share one scan stream; every read, put and remove happens inside
     * synchronized(observableCache).
     */
    private final Map<Set<UUID>, Observable<RxBleScanResult>> observableCache = new HashMap<>();
    private final LocationServicesStatus locationChecker;
    private final UUIDUtil uuidSetHelper;

    RxBleDeviceScanner(RxBleAdapterWrapper bluetoothAdapterWrapper,
                       RxBleRadio scanQueue,
                       Observable<RxBleAdapterStateObservable.BleAdapterState> stateObservable,
                       UUIDUtil uuidSetHelper,
                       LocationServicesStatus locationChecker,
                       RxBleDeviceProvider deviceProvider) {
        this.uuidSetHelper = uuidSetHelper;
        this.scanQueue = scanQueue;
        this.bluetoothAdapterWrapper = bluetoothAdapterWrapper;
        this.stateObservable = stateObservable;
        this.locationChecker = locationChecker;
        this.deviceProvider = deviceProvider;
    }

    /**
     * Resolves the device through getBleDevice by MAC address and copies the RSSI and raw scan
     * record unchanged.
     */
    private RxBleScanResult toRxScanResult(final RxBleInternalScanResult scanResult) {
        final RxBleDevice bleDevice = getBleDevice(scanResult.getBluetoothDevice().getAddress());
        return new RxBleScanResult(bleDevice, scanResult.getRssi(), scanResult.getScanRecord());
    }

    /**
     * The check-then-create runs under the cache lock, so two concurrent calls with the same UUID
     * set get one stream and start one scan; the key is the distinct set, while the raw array goes
     * on to createScanObservable.
     */
    private Observable<RxBleScanResult> getScanObservable(UUID[] filterServiceUUIDs) {
        final Set<UUID> distinctUuids = uuidSetHelper.toDistinctSet(filterServiceUUIDs);

        synchronized (observableCache) {
            Observable<RxBleScanResult> filteredObservable = observableCache.get(distinctUuids);
            if (filteredObservable == null) {
                filteredObservable = createScanObservable(filterServiceUUIDs);
                observableCache.put(distinctUuids, filteredObservable);
            }
            return filteredObservable;
        }
    }

    /**
     * Returns false whenever the location provider is not required, whatever the permission state.
     */
    private boolean isLocationUnavailable() {
        return locationChecker.isLocationProviderRequired() && !locationChecker.isLocationPermissionApproved();
    }

    /**
     * Emits nothing while the adapter reports STATE_ON; the first other state produces
     * BleScanException(1) and ends the stream, and the generic T lets it merge into a stream of
     * any item type.
     */
    private <T> Observable<T> scanErrorWhenUnavailable() {
        return stateObservable
                .filter(new Func1<RxBleAdapterStateObservable.BleAdapterState, Boolean>() {
                    @Override
                    public Boolean call(RxBleAdapterStateObservable.BleAdapterState state) {
                        return state != RxBleAdapterStateObservable.BleAdapterState.STATE_ON;
                    }
                })
                .first()
                .flatMap(new Func1<RxBleAdapterStateObservable.BleAdapterState, Observable<T>>() {
                    @Override
                    public Observable<T> call(RxBleAdapterStateObservable.BleAdapterState state) {
                        return Observable.error(new BleScanException(1));
                    }
                });
    }

    private Observable<RxBleScanResult> createScanObservable(UUID[] filterServiceUUIDs) {
        final Set<UUID> distinctUuids = uuidSetHelper.toDistinctSet(filterServiceUUIDs);
        final RxBleRadioOperationScan scanOperation =
                new RxBleRadioOperationScan(filterServiceUUIDs, bluetoothAdapterWrapper, uuidSetHelper);

        // Queueing on the radio runs the scan as a radio operation rather than directly on the
        // adapter.
        return scanQueue
                .queue(scanOperation)
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        synchronized (observableCache) {
                            scanOperation.stop();
                            observableCache.remove(distinctUuids);
                        }
                    }
                })
                .mergeWith(this.<RxBleInternalScanResult>scanErrorWhenUnavailable())
                .map(new Func1<RxBleInternalScanResult, RxBleScanResult>() {
                    @Override
                    public RxBleScanResult call(RxBleInternalScanResult scanResult) {
                        return toRxScanResult(scanResult);
                    }
                })
                .share();
    }

    /**
     * Each call builds a new scanner with its own radio queue and a single-thread executor that
     * backs the device provider's scheduler; no instance is cached.
     */
    public static RxBleDeviceScanner getInstance(Context context) {
        final RxBleAdapterWrapper adapterWrapper = new RxBleAdapterWrapper(BluetoothAdapter.getDefaultAdapter());
        final RxBleRadioImpl scanQueue = new RxBleRadioImpl();
        final RxBleAdapterStateObservable rxBleClient = new RxBleAdapterStateObservable(context.getApplicationContext());
        final com.polidea.rxandroidble.internal.util.BleConnectionCompat locationManagerWrapper = new com.polidea.rxandroidble.internal.util.BleConnectionCompat(context);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Scheduler scheduler = Schedulers.from(executor);
        return new RxBleDeviceScanner(
                adapterWrapper,
                scanQueue,
                rxBleClient,
                new UUIDUtil(),
                new LocationServicesStatus(context, (LocationManager) context.getSystemService(Context.LOCATION_SERVICE)),
                new RxBleDeviceProvider(adapterWrapper, scanQueue, locationManagerWrapper, rxBleClient, scheduler)
        ) {
            // Shuts the executor down when this anonymous subclass is finalized, since nothing
            // else in this class stops that executor's thread.
            @Override
            protected void finalize() throws Throwable {
                super.finalize();
                executor.shutdown();
            }
        };
    }

    @Override
    public RxBleDevice getBleDevice(String macAddress) {
        return deviceProvider.getBleDevice(macAddress);
    }

    @Override
    public Set<RxBleDevice> getBondedDevices() {
        // Each bonded device is mapped through the provider, and the HashSet collapses results
        // that are equal as RxBleDevice objects.
        final Set<RxBleDevice> bleDevices = new HashSet<>();
        for (BluetoothDevice bluetoothDevice : bluetoothAdapterWrapper.getBondedDevices()) {
            bleDevices.add(getBleDevice(bluetoothDevice.getAddress()));
        }
        return bleDevices;
    }

    @Override
    public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        // Checks run in this order at call time and are returned as error Observables rather than
        // thrown: no adapter gives code 2, adapter off gives code 1, location unavailable gives
        // code 3; only after all three pass is the cached or new shared stream returned.
        if (!bluetoothAdapterWrapper.hasBluetoothAdapter()) {
            return Observable.error(new BleScanException(2));
        } else if (!bluetoothAdapterWrapper.isBluetoothEnabled()) {
            return Observable.error(new BleScanException(1));
        } else if (isLocationUnavailable()) {
            return Observable.error(new BleScanException(3));
        }
        return getScanObservable(filterServiceUUIDs);
    }
}
