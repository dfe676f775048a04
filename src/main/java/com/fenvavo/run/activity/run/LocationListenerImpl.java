/*
 * Forwards AMap location updates to the outdoor page. It drops null locations and any with a
 * non-zero error code, so initLocation only sees successful fixes.
 */
package com.fenvavo.run.activity.run;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位成功（errorCode 0）时把位置交给室外跑步页
 */
class LocationListenerImpl implements AMapLocationListener {
    private final OutRunningActivity activity;

    LocationListenerImpl(OutRunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == 0) {
            activity.initLocation(location);
        }
    }
}
