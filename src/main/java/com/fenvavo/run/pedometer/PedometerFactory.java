/*
 * getPedometer returns a new KsPedometer on each call, typed as BasePedometer.
 */
package com.fenvavo.run.pedometer;

import com.fenvavo.run.pedometer.Pedometer.KsPedometer;

/**
 * PedometerService 使用的计步器
 */
public class PedometerFactory {

    public static BasePedometer getPedometer() {
        return new KsPedometer();
    }
}
