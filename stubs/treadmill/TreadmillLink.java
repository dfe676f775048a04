// Stand-in (no such class in rxandroidble): the GATT link to a stand-in treadmill (treadmill.StandInTreadmill).
package treadmill;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.polidea.rxandroidble.NotificationSetupMode;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleCustomOperation;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Completable;
import rx.Observable;

/**
 * Writes go to fe02 and reach the treadmill at once; fe01 reads its last answer and indicates each
 * new one. Every call fails with BleDisconnectedException once the link is down.
 */
class TreadmillLink implements RxBleConnection {
    static final UUID FE01 = UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb");
    static final UUID FE02 = UUID.fromString("0000fe02-0000-1000-8000-00805f9b34fb");

    private final StandInTreadmill treadmill;

    TreadmillLink(StandInTreadmill treadmill) {
        this.treadmill = treadmill;
    }

    private <T> Observable<T> checked(UUID uuid, UUID expected, Observable<T> call) {
        if (!treadmill.isLinked()) return Observable.error(new BleDisconnectedException(treadmill.getMacAddress()));
        // An unknown characteristic errors with IllegalArgumentException here, whereas the library
        // reports BleCharacteristicNotFoundException.
        if (!expected.equals(uuid)) return Observable.error(new IllegalArgumentException("no such characteristic " + uuid));
        return call;
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(UUID uuid) {
        // Emits the treadmill's indication stream at once, without the descriptor write that the
        // library performs to enable indications on the device.
        return checked(uuid, FE01, Observable.just(treadmill.indications()));
    }

    @Override
    public Observable<byte[]> readCharacteristic(UUID uuid) {
        return checked(uuid, FE01, Observable.fromCallable(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                return treadmill.readFe01();
            }
        }));
    }

    @Override
    public Observable<byte[]> writeCharacteristic(UUID uuid, final byte[] data) {
        // The bytes reach the treadmill synchronously on subscription, with no operation queue or
        // wait for the device's write response as in the library.
        return checked(uuid, FE02, Observable.fromCallable(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                treadmill.receive(data);
                return data;
            }
        }));
    }

    /**
     * Each remaining method throws this instead of carrying out the operation the library would
     * perform.
     */
    private static UnsupportedOperationException unused() {
        return new UnsupportedOperationException("not used by the app");
    }

    @Override
    public Observable<RxBleDeviceServices> discoverServices() {
        throw unused();
    }

    @Override
    public Observable<RxBleDeviceServices> discoverServices(long timeout, TimeUnit unit) {
        throw unused();
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid) {
        throw unused();
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic) {
        throw unused();
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid, NotificationSetupMode mode) {
        throw unused();
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic, NotificationSetupMode mode) {
        throw unused();
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic) {
        throw unused();
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(UUID uuid, NotificationSetupMode mode) {
        throw unused();
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic, NotificationSetupMode mode) {
        throw unused();
    }

    @Override
    public Observable<BluetoothGattCharacteristic> getCharacteristic(UUID uuid) {
        throw unused();
    }

    @Override
    public Observable<byte[]> readCharacteristic(BluetoothGattCharacteristic characteristic) {
        throw unused();
    }

    @Override
    public Observable<BluetoothGattCharacteristic> writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        throw unused();
    }

    @Override
    public Observable<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        throw unused();
    }

    @Override
    public LongWriteOperationBuilder createNewLongWriteBuilder() {
        throw unused();
    }

    @Override
    public Observable<byte[]> readDescriptor(UUID service, UUID characteristic, UUID descriptor) {
        throw unused();
    }

    @Override
    public Observable<byte[]> readDescriptor(BluetoothGattDescriptor descriptor) {
        throw unused();
    }

    @Override
    public Observable<byte[]> writeDescriptor(UUID service, UUID characteristic, UUID descriptor, byte[] data) {
        throw unused();
    }

    @Override
    public Observable<byte[]> writeDescriptor(BluetoothGattDescriptor descriptor, byte[] data) {
        throw unused();
    }

    @Override
    public Completable requestConnectionPriority(int priority, long delay, TimeUnit unit) {
        throw unused();
    }

    @Override
    public Observable<Integer> readRssi() {
        throw unused();
    }

    @Override
    public Observable<Integer> requestMtu(int mtu) {
        throw unused();
    }

    @Override
    public int getMtu() {
        throw unused();
    }

    @Override
    public <T> Observable<T> queue(RxBleCustomOperation<T> operation) {
        throw unused();
    }
}
