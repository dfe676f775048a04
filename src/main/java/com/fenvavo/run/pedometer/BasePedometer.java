/*
 * Abstract step counter whose four lifecycle hooks are called by its owner and whose getStep
 * reports the current count.
 */
package com.fenvavo.run.pedometer;

/**
 * 计步器的生命周期和当前步数，由 PedometerService 驱动。
 */
public abstract class BasePedometer {

    public abstract void onCreate();

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract int getStep();
}
