/*
 * Carries one run's live data (milestone list, location points, mark points, a pending point and
 * the Summary) and is Parcelable so the whole set can cross component or process boundaries.
 * writeToParcel, the Parcel constructor and readFromParcel all use one fixed order: mps, points,
 * lmps, unUploadPoint, summary. readFromParcel overwrites every field of an existing instance from
 * a parcel, while the constructor builds a new one.
 */
package com.fenvavo.run.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvavo.run.dao.MarkPoint;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.Summary;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步数据类<br>
 * 存有当前跑步位置集合,未上传点,路径点集,汇总信息<br>
 */

public class SportData implements Parcelable {

    /**
     * 完成的公里数集合
     */
    private List<MileStonePoint> mps;
    /**
     * 定位点集合
     */
    private List<Point> points;
    /**
     * 跑步记录的汇总信息
     */
    private Summary summary;
    /**
     * 公里点集合
     */
    private List<MarkPoint> lmps;
    /**
     * 剩余的定位点
     */
    private Point unUploadPoint;

    /**
     * Starts with empty milestone and point lists and a new Summary, but leaves lmps and
     * unUploadPoint null, so callers must check those two before use.
     */
    public SportData(){
        mps=new ArrayList<>();
        points=new ArrayList<>();
        summary=new Summary();
    }

    protected SportData(Parcel in) {
        // Each list is rebuilt through its element type's CREATOR, so MileStonePoint, Point and
        // MarkPoint must each expose one.
        mps = in.createTypedArrayList(MileStonePoint.CREATOR);
        points = in.createTypedArrayList(Point.CREATOR);
        lmps=in.createTypedArrayList(MarkPoint.CREATOR);
        // Single objects are read with their own class loader so the parcel can instantiate Point
        // and Summary.
        unUploadPoint = in.readParcelable(Point.class.getClassLoader());
        summary=in.readParcelable(Summary.class.getClassLoader());
    }

    public static final Creator<SportData> CREATOR = new Creator<SportData>() {
        @Override
        public SportData createFromParcel(Parcel in) {
            return new SportData(in);
        }

        @Override
        public SportData[] newArray(int size) {
            return new SportData[size];
        }
    };

    public List<MileStonePoint> getMps() {
        return mps;
    }

    public void setMps(List<MileStonePoint> mps) {
        this.mps = mps;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    public Point getUnUploadPoint() {
        return unUploadPoint;
    }

    public void setUnUploadPoint(Point unUploadPoint) {
        this.unUploadPoint = unUploadPoint;
    }

    public List<MarkPoint> getLmps() {
        return lmps;
    }

    public void setLmps(List<MarkPoint> lmps) {
        this.lmps = lmps;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
    @Override
    public String toString() {
        return "SportData{" +
                "mps=" + mps +
                ", points=" + points +
                ", unUploadPoint=" + unUploadPoint +
                ", summary=" + summary +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Lists are written as typed lists without class names, which is why the readers must pass
        // the matching CREATOR in this same order.
        dest.writeTypedList(mps);
        dest.writeTypedList(points);
        dest.writeTypedList(lmps);
        dest.writeParcelable(unUploadPoint,flags);
        dest.writeParcelable(summary,flags);
    }

    /**
     * Replaces all five fields. Any field added to writeToParcel must be added here and in the
     * Parcel constructor too.
     */
    public void readFromParcel(Parcel source){
        mps = source.createTypedArrayList(MileStonePoint.CREATOR);
        points = source.createTypedArrayList(Point.CREATOR);
        lmps=source.createTypedArrayList(MarkPoint.CREATOR);
        unUploadPoint = source.readParcelable(Point.class.getClassLoader());
        summary=source.readParcelable(Summary.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
