/*
 * Binder created with its PedometerService, which it keeps as a final reference.
 */
package com.fenvavo.run.pedometer;

import android.os.Binder;

/**
 * PedometerService 的 Binder
 */
public class PedometerBinder extends Binder {
    private final PedometerService service;

    public PedometerBinder(PedometerService service) {
        this.service = service;
    }
}
