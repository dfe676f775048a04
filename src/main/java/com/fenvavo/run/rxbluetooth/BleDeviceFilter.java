/*
 * Builds an Rx predicate that keeps only strings equal to a given action, for filtering streams
 * such as RxBluetoothClient.observeDiscovery.
 */
package com.fenvavo.run.rxbluetooth;

import rx.functions.Func1;

/**
 * RxBluetoothClient 广播 action 的过滤条件
 */
public class BleDeviceFilter {

    public static Func1<String, Boolean> isEqualTo(final String action) {
        return new Func1<String, Boolean>() {
            @Override
            public Boolean call(String value) {
                // A null value yields false.
                return action.equals(value);
            }
        };
    }
}
