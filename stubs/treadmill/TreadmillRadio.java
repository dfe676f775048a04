// Stand-in for rxandroidble's RxBleClient (the phone's Bluetooth LE radio): a scan finds the stand-in
// treadmills in range (treadmill.StandInTreadmill). The launcher and tests hand it to AppContext.
package treadmill;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;

/**
 * Add treadmills to inRange() to put them near the phone. A scan reports each one in range once
 * and runs until unsubscribed.
 */
public class TreadmillRadio extends RxBleClient {
    private final List<StandInTreadmill> inRange = new CopyOnWriteArrayList<>();

    public List<StandInTreadmill> inRange() {
        return inRange;
    }

    @Override
    public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        List<RxBleScanResult> found = new ArrayList<>();
        for (StandInTreadmill treadmill : inRange) {
            if (treadmill.isInRange()) found.add(new RxBleScanResult(treadmill, -60, treadmill.advertisement()));
        }
        return Observable.from(found).concatWith(Observable.<RxBleScanResult>never());
    }

    @Override
    public RxBleDevice getBleDevice(String macAddress) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public Set<RxBleDevice> getBondedDevices() {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public Observable<State> observeStateChanges() {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public State getState() {
        throw new UnsupportedOperationException("not used by the app");
    }
}
