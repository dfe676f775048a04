/*
 * Handler that holds its Context only weakly, so queued work does not keep the context reachable.
 * Without a Looper argument it binds to the calling thread's looper.
 */
package com.fenvavo.run.pedometer.motion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class WeakContextHandler extends Handler {
    protected WeakReference<Context> contextRef;

    public WeakContextHandler(Context context) {
        super();

        this.contextRef = new WeakReference<Context>(context);
    }

    public WeakContextHandler(Context context, Looper looper) {
        super(looper);

        this.contextRef = new WeakReference<Context>(context);
    }
}
