/*
 * Process-wide singleton that keeps GPS updates requested while a running screen is open.
 * requestListener subscribes this object to the GPS provider, removeListener unsubscribes it, and
 * destroy drops the singleton; every location callback is empty.
 */
package com.fenvavo.run.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 跑步界面打开期间保持 GPS 定位开启，使开始跑步时能更快得到卫星定位。
 */
public class GpsListenerManager implements LocationListener {
    private static GpsListenerManager instance;
    private final LocationManager locationManager;

    private GpsListenerManager(Context context) {
        // The application context keeps the singleton from holding an Activity alive.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The context is used only on the call that creates the instance.
     */
    public static synchronized GpsListenerManager getInstance(Context context) {
        if (instance == null) {
            instance = new GpsListenerManager(context);
        }
        return instance;
    }

    @SuppressWarnings("MissingPermission")
    public void requestListener() {
        try {
            // Asks for an update every 2000 ms with no minimum distance.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
        } catch (SecurityException e) {
            // 没有定位权限时不预热 GPS
        }
    }

    public void removeListener() {
        locationManager.removeUpdates(this);
    }

    public void destroy() {
        // Uses the same class lock as the static synchronized getInstance. Call removeListener
        // first, because this only clears the reference.
        synchronized (GpsListenerManager.class) {
            instance = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
