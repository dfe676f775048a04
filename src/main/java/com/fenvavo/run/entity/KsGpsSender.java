/*
 * Carries a snapshot of a GPS session (totals, paces, speeds, slope, climb, steps, heart rate,
 * connection flags and the track points) across Android component boundaries as a Parcelable.
 * writeToParcel, the Parcel constructor and readFromParcel all use the same field order, so adding
 * or moving a field means changing all three in step. CREATOR builds new instances from a parcel,
 * while readFromParcel refills an existing one.
 */
package com.fenvavo.run.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.engine.GpsNewEngine;

import java.util.List;

public class KsGpsSender implements Parcelable {

    public int      totalTime;
    public double   totalDistance;
    public int      currentPace;
    public int      averagePace;
    public double   totalEnergy;
    public double   currentSpeed;
    public double   averageSpeed;
    public double   slope;
    public double   climb;
    public int      totalSteps;
    public int      stepFrequent;
    public int      bpm;
    public boolean  abnormal;
    public boolean  connected;
    public String type;

    public Point currentPoint;
    public List<Point> points;
    public List<MileStonePoint> mileStonePoints;
    /**
     * Neither written nor read by the parcel methods, so an instance rebuilt from a parcel has it
     * null.
     */
    public GpsNewEngine.GpsSignalType signalType;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must mirror writeToParcel exactly; a mismatch shifts every later value onto the wrong
     * field.
     */
    protected KsGpsSender(Parcel in) {
        this.totalTime = in.readInt();
        this.totalDistance = in.readDouble();
        this.currentPace = in.readInt();
        this.averagePace = in.readInt();
        this.totalEnergy = in.readDouble();
        this.currentSpeed = in.readDouble();
        this.averageSpeed = in.readDouble();
        this.slope = in.readDouble();
        this.climb = in.readDouble();
        this.totalSteps = in.readInt();
        this.stepFrequent = in.readInt();
        this.bpm = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        this.abnormal = in.readByte() != 0;
        this.connected = in.readByte() != 0;
        this.type = in.readString();
        // Passes Point's class loader so the nested Parcelable class can be resolved while
        // reading.
        this.currentPoint = in.readParcelable(Point.class.getClassLoader());
        // createTypedArrayList returns a new ArrayList, or null when writeTypedList was given a
        // null list.
        this.points = in.createTypedArrayList(Point.CREATOR);
        this.mileStonePoints = in.createTypedArrayList(MileStonePoint.CREATOR);
    }

    /**
     * Empty constructor for filling an instance field by field before sending it.
     */
    public KsGpsSender() {
    }

    public static final Creator<KsGpsSender> CREATOR = new Creator<KsGpsSender>() {
        @Override
        public KsGpsSender createFromParcel(Parcel in) {
            return new KsGpsSender(in);
        }

        @Override
        public KsGpsSender[] newArray(int size) {
            return new KsGpsSender[size];
        }
    };

    /**
     * Same sequence as the Parcel constructor, applied to this instance so a caller can reuse an
     * existing object.
     */
    public void readFromParcel(Parcel in) {
        this.totalTime = in.readInt();
        this.totalDistance = in.readDouble();
        this.currentPace = in.readInt();
        this.averagePace = in.readInt();
        this.totalEnergy = in.readDouble();
        this.currentSpeed = in.readDouble();
        this.averageSpeed = in.readDouble();
        this.slope = in.readDouble();
        this.climb = in.readDouble();
        this.totalSteps = in.readInt();
        this.stepFrequent = in.readInt();
        this.bpm = in.readInt();
        this.abnormal = in.readByte() != 0;
        this.connected = in.readByte() != 0;
        this.type = in.readString();
        this.currentPoint = in.readParcelable(Point.class.getClassLoader());
        this.points = in.createTypedArrayList(Point.CREATOR);
        this.mileStonePoints = in.createTypedArrayList(MileStonePoint.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalTime);
        dest.writeDouble(this.totalDistance);
        dest.writeInt(this.currentPace);
        dest.writeInt(this.averagePace);
        dest.writeDouble(this.totalEnergy);
        dest.writeDouble(this.currentSpeed);
        dest.writeDouble(this.averageSpeed);
        dest.writeDouble(this.slope);
        dest.writeDouble(this.climb);
        dest.writeInt(this.totalSteps);
        dest.writeInt(this.stepFrequent);
        dest.writeInt(this.bpm);
        dest.writeByte((byte) (this.abnormal ? 1 : 0));
        dest.writeByte((byte) (this.connected ? 1 : 0));
        dest.writeString(this.type);
        dest.writeParcelable(this.currentPoint, flags);
        // writeTypedList writes a length before the items, and -1 for a null list, which the
        // readers turn back into null.
        dest.writeTypedList(this.points);
        dest.writeTypedList(this.mileStonePoints);
    }
}
