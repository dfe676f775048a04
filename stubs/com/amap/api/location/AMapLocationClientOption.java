// Stand-in for the AMap SDK's com.amap.api.location.AMapLocationClientOption.
package com.amap.api.location;

public class AMapLocationClientOption {
    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** The stand-in takes network fixes from Android, which scans Wi-Fi as it sees fit. */
    public AMapLocationClientOption setWifiActiveScan(boolean activeScan) {
        return this;
    }

    /** Hight_Accuracy: GPS and network fixes; Battery_Saving: network fixes only. */
    public enum AMapLocationMode {
        Battery_Saving, Hight_Accuracy
    }
}
