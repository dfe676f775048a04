// Stand-in for the InMethod BT library's inmethod.android.bt.BTInfo.
package inmethod.android.bt;

import android.os.Parcel;
import android.os.Parcelable;

/** A Bluetooth device found by a scan (name, address, advertisement), Parcelable and fastjson-able. */
public class BTInfo implements Parcelable {
    private String deviceName;
    private String deviceAddress;
    private byte[] advertisementData;
    private boolean hasDiscover;
    private boolean connected;

    /** For fastjson. */
    public BTInfo() {
    }

    public BTInfo(String deviceName, String deviceAddress, byte[] advertisementData) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.advertisementData = advertisementData;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public byte[] getAdvertisementData() {
        return advertisementData;
    }

    public void setAdvertisementData(byte[] advertisementData) {
        this.advertisementData = advertisementData;
    }

    public boolean isHasDiscover() {
        return hasDiscover;
    }

    public void setHasDiscover(boolean hasDiscover) {
        this.hasDiscover = hasDiscover;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceAddress);
        dest.writeByteArray(advertisementData);
        dest.writeInt(hasDiscover ? 1 : 0);
        dest.writeInt(connected ? 1 : 0);
    }

    public static final Creator<BTInfo> CREATOR = new Creator<BTInfo>() {
        @Override
        public BTInfo createFromParcel(Parcel in) {
            BTInfo info = new BTInfo(in.readString(), in.readString(), in.createByteArray());
            info.hasDiscover = in.readInt() == 1;
            info.connected = in.readInt() == 1;
            return info;
        }

        @Override
        public BTInfo[] newArray(int size) {
            return new BTInfo[size];
        }
    };
}
