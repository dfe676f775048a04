/*
 * Starts a fresh run by creating a summary, posting its local id as a string on the event bus,
 * logging it and unpausing.
 */
package com.fenvavo.run.engine;

import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.rxnet.RxBus;

import io.chgocn.plug.util.Log2;

public class NewRunEngine extends RunEngine {

    @Override
    protected void startSensing() {
        summary = Summary.newInstance("1");
        localId = summary.getLocal_id();
        RxBus.getDefault().post(String.valueOf(localId));
        Log2.e("id",localId);
        paused = false;
    }
}
