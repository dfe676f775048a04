/*
 * Binder that holds a GSensorService reference and exposes no methods of its own.
 */
package com.fenvavo.run.service;

import android.os.Binder;

/**
 * GSensorService 的 Binder
 */
public class GSensorBinder extends Binder {
    private final GSensorService service;

    public GSensorBinder(GSensorService service) {
        this.service = service;
    }
}
