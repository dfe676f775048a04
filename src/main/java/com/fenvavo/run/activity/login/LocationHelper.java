/*
 * Requests a single battery-saving location fix as soon as it is constructed. On success it writes
 * city, district, province and coordinates into AppContext through both setNoClearString and set.
 * Whatever the outcome, the client is stopped and destroyed before callback() runs, so each
 * instance makes exactly one attempt. Subclasses override callback() and read isGetCoordinates()
 * to learn whether that attempt stored data.
 */
package com.fenvavo.run.activity.login;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenvavo.run.AppContext;

public class LocationHelper {

    /**
     * Set only in the listener, when the fix has error code 0. It stays false on a null location
     * or a failed fix.
     */
    private boolean locationObtained = false;
    /**
     * Set to null by releaseClient after the first result, so any later reader must handle null.
     */
    public AMapLocationClient locationClient;

    public LocationHelper(Context context) {
        this.locationClient = new AMapLocationClient(context);
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // One-shot mode lets the listener fire once, and the listener then releases the client.
        clientOption.setOnceLocation(true);
        clientOption.setInterval(1000);
        locationClient.setLocationOption(clientOption);
        AMapLocationListener aMapLocationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null && location.getErrorCode() == 0) {
                    AppContext.setNoClearString("pos", location.getCity() + "-" + location.getDistrict());
                    // Keeps the text before the first "市": a city reported as "X市" is stored as
                    // "X", and a name without it is kept whole.
                    AppContext.setNoClearString("city", location.getCity()
                            .split("市")[0]);
                    AppContext.setNoClearString("province", location.getProvince());
                    AppContext.setNoClearString("district", location.getDistrict());
                    AppContext.setNoClearString("lat", String.valueOf(location.getLatitude()));
                    AppContext.setNoClearString("lng", String.valueOf(location.getLongitude()));
                    AppContext.set("pos", location.getCity() + "-" + location.getDistrict());
                    AppContext.set("city", location.getCity()
                            .split("市")[0]);
                    AppContext.set("province", location.getProvince());
                    AppContext.set("district", location.getDistrict());
                    AppContext.set("lat", String.valueOf(location.getLatitude()));
                    AppContext.set("lng", String.valueOf(location.getLongitude()));
                    locationObtained = true;
                }
                // Release runs before callback even on failure. The callback therefore sees a
                // torn-down client and should rely on locationObtained.
                releaseClient();
                callback();
            }
        };
        this.locationClient.setLocationListener(aMapLocationListener);
        this.locationClient.startLocation();
    }

    private void releaseClient() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }
    /**
     * Empty hook, called once after the location attempt; override it to react to the result.
     */
    public void callback() {
    }
    public boolean isGetCoordinates() {
        return locationObtained;
    }
}
