/*
 * Delivers location fixes from an AMap location client. init builds the listener and a
 * high-accuracy, repeating client, and it must run before onCreate, which starts location updates.
 * Each successful fix sets receivedGpsSignal and is kept as lastLocation. A satellite fix goes
 * only to the GpsLocationCallback, and only while not paused. Any other fix goes both to the
 * BaseServiceCallBack list and to onNetLocationChanged. onPause stops updates but keeps the
 * client, while onDestroy stops and releases it. None of these lifecycle methods call super, so no
 * screen receiver or keep-alive is set up here.
 */
package com.fenvavo.run.engine;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;

public class GpsNewEngine extends BaseRunEngine {
    private static final String TAG = GpsNewEngine.class.getSimpleName();
    private AMapLocationClientOption clientOption = null;
    private AMapLocationListener locationListener;
    private AMapLocationClient locationClient = null;
    /**
     * This becomes true on the first fix without an error code. Nothing shown ever sets it back to
     * false.
     */
    private boolean receivedGpsSignal = false;
    /**
     * Set by pauseGps and never cleared here. While it is true, only satellite fixes are held back
     * from the callback; network fixes are still delivered.
     */
    private boolean gpsPaused = false;
    private boolean networkClosed = false;
    private boolean stopped = false;
    private GpsLocationCallback callback;
    /**
     * Holds the latest fix without an error code. It is updated even when a satellite fix was held
     * back by the pause flag or by a missing callback.
     */
    private AMapLocation lastLocation;

    public enum GpsSignalType {
        WEAK,
        GpsSignalType,
        STRENGTH
    }

    public interface GpsLocationCallback {
        void onLocationChanged(AMapLocation aMapLocation);

        void onLocationError();

        void onNetLocationChanged(AMapLocation aMapLocation);
    }

    public void registerGpsCallBack(GpsLocationCallback gpsCallBack) {
        this.callback = gpsCallBack;
    }

    public void unRegisterGpsCallBack() {
        this.callback = null;
    }

    public Location getReclaimedLocation(Location location) {
        // Returns the given location unchanged.
        return location;
    }

    public void pauseGps() {
        this.gpsPaused = true;
    }

    public void closeNetworkProvider() {
        this.networkClosed = true;
    }

    public void rebindGps() {
    }

    public boolean isReceivedGpsSignal() {
        return this.receivedGpsSignal;
    }

    @Override
    public void init(Context context) {
        Log2.e(TAG, "GpsNewEngine init()...");
        // Stored here because the base init does not store it, and BaseRunEngine's dispatch and
        // foreground helpers need it.
        this.context = context;
        this.locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Log2.e(GpsNewEngine.TAG, "Accuracy: " + aMapLocation.getAccuracy() + ",ErrorCode: " + aMapLocation.getErrorCode() + ",locationType: " + aMapLocation.getLocationType() + ",satellites: " + aMapLocation.getSatellites() + ",latitude:" + aMapLocation.getLatitude() + ",longitude:" + aMapLocation.getLongitude());
                // A non-zero error code means the fix failed. Returning early here means a failed
                // fix never sets receivedGpsSignal or replaces lastLocation.
                if (aMapLocation.getErrorCode() != 0) {
                    if (GpsNewEngine.this.callback != null) {
                        GpsNewEngine.this.callback.onLocationError();
                        return;
                    }
                    return;
                }
                GpsNewEngine.this.receivedGpsSignal = true;
                // Type 1 is a satellite fix; anything else is treated as a network location.
                if (aMapLocation.getLocationType() != 1) {
                    // This Location object is only used for the log line. The dispatch below takes
                    // the coordinates straight from aMapLocation.
                    Location location = new Location("network");
                    location.setLatitude(aMapLocation.getLatitude());
                    location.setLongitude(aMapLocation.getLongitude());
                    location.setAltitude(aMapLocation.getAltitude());
                    Logger.e(GpsNewEngine.TAG, "AMap onLocationChanged()" + location.getLatitude() + "," + location.getLongitude());
                    // Only network fixes go to the BaseServiceCallBack list. Satellite fixes go solely to
                    // the GPS callback.
                    GpsNewEngine.this.dispatchKsLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    if (GpsNewEngine.this.callback != null) {
                        GpsNewEngine.this.callback.onNetLocationChanged(aMapLocation);
                    }
                } else {
                    Logger.e(GpsNewEngine.TAG, "isPauseGps == " + GpsNewEngine.this.gpsPaused + ",mGpsCallBack == null " + (GpsNewEngine.this.callback == null));
                    // When the engine is paused or no callback is registered, the satellite fix is
                    // dropped. It still becomes lastLocation below.
                    if (!GpsNewEngine.this.gpsPaused && GpsNewEngine.this.callback != null) {
                        Logger.e(GpsNewEngine.TAG, "Gps onLocationChanged() " + aMapLocation.getLatitude() + "," + aMapLocation.getLongitude() + "if you get (0,0) ,location is null. ");
                        Log2.e(GpsNewEngine.TAG, aMapLocation.toStr());
                        Log2.e(GpsNewEngine.TAG, aMapLocation.getSpeed() + ",,," + aMapLocation.getTime());
                        GpsNewEngine.this.callback.onLocationChanged(aMapLocation);
                    }
                }
                GpsNewEngine.this.lastLocation = aMapLocation;
            }
        };
        // The client is created with the application context, not the context passed in.
        this.locationClient = new AMapLocationClient(context.getApplicationContext());
        this.clientOption = new AMapLocationClientOption();
        this.clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        this.clientOption.setOnceLocation(false);
        this.clientOption.setWifiActiveScan(false);
        // With continuous mode and this interval, the client reports roughly one fix every 2000 ms
        // until stopped.
        this.clientOption.setInterval(2000L);
        this.locationClient.setLocationOption(this.clientOption);
    }

    @Override
    public void onCreate() {
        Log2.e(TAG, "GpsNewEngine onCreate...");
        // This dereferences locationClient, so it fails after onDestroy unless init is called
        // again first.
        startGps();
        this.stopped = false;
    }

    @Override
    public void onDestroy() {
        Log2.e(TAG, "GpsNewEngine onDestroy...");
        this.stopped = true;
        if (this.locationClient != null) {
            // The client is stopped before it is destroyed. Setting it to null afterwards turns
            // later onPause and onDestroy calls into no-ops.
            this.locationClient.stopLocation();
            this.locationClient.onDestroy();
            this.locationClient = null;
        }
    }

    private void startGps() {
        Log2.e(TAG, "gps is opened...");
        requestLocation();
    }

    private void requestLocation() {
        // The listener is set again on every start, so a restart after onPause keeps delivering
        // fixes to the same listener.
        this.locationClient.setLocationListener(this.locationListener);
        this.locationClient.startLocation();
        Log2.e(TAG, "request AMap location data...");
    }

    /**
     * Only stops updates and keeps the client. A later onCreate restarts the same client through
     * startGps.
     */
    public void onPause() {
        this.stopped = true;
        if (this.locationClient != null) {
            this.locationClient.stopLocation();
        }
    }
}
