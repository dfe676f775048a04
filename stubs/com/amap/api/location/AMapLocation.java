// Stand-in for the AMap SDK's com.amap.api.location.AMapLocation.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

import com.amap.api.Places;

/**
 * An Android fix with an error code, a fix type and the province/city/district of the nearest
 * place in com.amap.api.Places.
 */
public class AMapLocation extends Location {
    /** No location permission. */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No provider could give a fix. */
    static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;
    private static final int LOCATION_TYPE_GPS = 1;
    private static final int LOCATION_TYPE_WIFI = 5;

    private int errorCode;
    private String province = "", city = "", district = "";

    /** A fix. */
    AMapLocation(Location fix) {
        super(fix);
        Places.Place place = Places.nearest(fix.getLatitude(), fix.getLongitude());
        province = place.province;
        city = place.city;
        district = place.district;
    }

    /** A failure. */
    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI;
    }

    /** The satellite count a GPS provider puts in the fix's extras, else 0. */
    public int getSatellites() {
        return getExtras() == null ? 0 : getExtras().getInt("satellites", 0);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String toStr() {
        return "errorCode=" + errorCode + "#locationType=" + getLocationType() + "#latitude=" + getLatitude()
                + "#longitude=" + getLongitude() + "#accuracy=" + getAccuracy() + "#province=" + province
                + "#city=" + city + "#district=" + district + "#time=" + getTime();
    }
}
