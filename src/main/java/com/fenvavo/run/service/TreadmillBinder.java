/*
 * Binder for TreadmillService that owns one FenvaVoBleManager, created with the service as its
 * context, so every caller holding this binder shares that session.
 */
package com.fenvavo.run.service;

import android.os.Binder;

/**
 * TreadmillService 的 Binder，持有这次跑步机运动的 FenvaVoBleManager
 */
public class TreadmillBinder extends Binder {
    private final TreadmillService service;
    private final FenvaVoBleManager manager;

    public TreadmillBinder(TreadmillService service) {
        this.service = service;
        this.manager = new FenvaVoBleManager(service);
    }

    public TreadmillService getService() {
        return service;
    }

    public FenvaVoBleManager getFenvaVoBleManager() {
        return manager;
    }

    public void startSport() {
        manager.startSport();
    }
}
