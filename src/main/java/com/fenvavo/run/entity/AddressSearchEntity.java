/*
 * A selectable address search result. It holds an AMap services coordinate, title and snippet
 * text, and a chosen flag, and is Parcelable so it can cross component boundaries. The title and
 * snippet getters turn null into empty strings, but the fields are public, so direct reads can
 * still see null.
 */
package com.fenvavo.run.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class AddressSearchEntity implements Parcelable {

    public LatLonPoint latLonPoint;
    public String title;
    public String snippet;
    /**
     * This selection flag is written through setChoose and read through isChoose.
     */
    public boolean isChoose;

    public AddressSearchEntity(){};

    public AddressSearchEntity(String title, String snippet, boolean choose, LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.isChoose = choose;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getSnippet() {
        // Returning "" for null lets callers show the text without null checks.
        return snippet == null ? "" : snippet;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The read order is point, flag, snippet, then title. It must stay in step with writeToParcel.
     */
    protected AddressSearchEntity(Parcel in) {
        // The LatLonPoint class loader is used to rebuild the coordinate. A null point written
        // with writeParcelable reads back as null.
        latLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
        isChoose = in.readByte() != 0;
        snippet = in.readString();
        title = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(latLonPoint, flags);
        // The boolean is stored as one byte, 1 for true and 0 for false. When reading, any nonzero
        // byte is treated as true.
        dest.writeByte((byte) (isChoose ? 1 : 0));
        dest.writeString(snippet);
        dest.writeString(title);
    }

    public static final Creator<AddressSearchEntity> CREATOR = new Creator<AddressSearchEntity>() {
        @Override
        public AddressSearchEntity createFromParcel(Parcel in) {
            return new AddressSearchEntity(in);
        }

        @Override
        public AddressSearchEntity[] newArray(int size) {
            return new AddressSearchEntity[size];
        }
    };
}
