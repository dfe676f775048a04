// Stand-in for the InMethod BT library's connection callback (inmethod.android.bt.b.b).
package inmethod.android.bt.b;

import inmethod.android.bt.BTInfo;

/** Called on the main looper. */
public abstract class b {
    /** One notified byte from the characteristic serviceUUID. */
    public abstract void responseData(BTInfo deviceInfo, byte data, String serviceUUID);

    public abstract void NotificationEnabled(BTInfo deviceInfo, String serviceUUID);

    public abstract void NotificationEnableFail(BTInfo deviceInfo, String serviceUUID);

    public abstract void DeviceConnected(BTInfo deviceInfo);

    public abstract void DeviceConnectionLost(BTInfo deviceInfo);
}
