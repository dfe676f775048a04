/*
 * Abstract base for parsers that turn incoming byte arrays into device data. Subclasses implement
 * parseBytes and parseStatusBytes and share two readiness flags, a timestamp, a status-only switch
 * and the current KsDevice, which callers set and read through the accessors.
 */
package com.fenvavo.run.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenvavo.run.entity.KsDevice;

import io.chgocn.plug.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseParser {

    /**
     * Both flags start true and are atomic, so different threads can read and flip them without
     * locks.
     */
    protected AtomicBoolean statusReady = new AtomicBoolean(true);
    protected AtomicBoolean dataReady = new AtomicBoolean(true);
    protected long lastTimestamp;
    protected boolean onlyParseStatus = true;
    protected KsDevice ksDevice;
    private Context context;

    @SuppressLint("SimpleDateFormat")
    public BaseParser(Context context) {
        Logger.e("BaseParser", "TreadmillDataParser create()");
        this.context = context;
    }

    public abstract void parseBytes(byte[] data);

    protected abstract boolean parseStatusBytes(byte[] data);

    public void setKsDevice(KsDevice ksDevice) {
        this.ksDevice = ksDevice;
    }

    public KsDevice getKsDevice() {
        // Logs "null" if no device has been set.
        Logger.e("BaseParser", String.valueOf(ksDevice));
        return ksDevice;
    }

    public void setOnlyParseStatus(boolean onlyParseStatus) {
        this.onlyParseStatus = onlyParseStatus;
    }
}
