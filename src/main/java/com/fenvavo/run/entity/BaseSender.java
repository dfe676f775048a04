/*
 * Snapshot of live workout figures, to be sent out as a Parcelable: time, distance, paces, energy,
 * speeds, slope, steps, cadence, heart rate, climb, and two status flags. The no-arg constructor
 * sets every numeric field to zero, while the two flags keep Java's default of false. The Parcel
 * constructor and writeToParcel share one field order, which differs from the declaration order.
 */
package com.fenvavo.run.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 运动数据下发数据
 */

public class BaseSender implements Parcelable {

    //运动时间 秒
    public int totalTime;
    //总里程 千米
    public double totalDistance;
    //即时配速 每公里用时 秒
    public int currentPace;
    //平均配速 每公里用时 秒
    public int averagePace;
    //总能量 卡
    public double totalEnergy;
    //即时速度 千米/小时
    public double currentSpeed;
    //平均速度 千米/小时
    public double averageSpeed;
    //坡度 %
    public double slope;
    //运动步数 步
    public int totalSteps;
    //步频 步/分钟
    public int stepFrequent;
    //心率 bpm
    public int bpm;
    //爬升 米
    public double climb;
    //运动中是否出现异常情况
    public boolean abnormal;
    //心率带连接状态 true：已连接
    public boolean connected;

    /**
     * The zeroing matches Java defaults. abnormal and connected are not set here and stay false.
     */
    public BaseSender() {
        totalTime = 0;
        totalDistance = 0;
        currentPace = 0;
        averagePace = 0;
        totalEnergy = 0;
        currentSpeed = 0;
        averageSpeed = 0;
        slope = 0;
        totalSteps = 0;
        stepFrequent = 0;
        bpm = 0;
        climb = 0;
    }

    /**
     * The read order puts climb right after slope, ahead of totalSteps. Any change must match
     * writeToParcel exactly, or every later field is misread.
     */
    protected BaseSender(Parcel in) {
        totalTime = in.readInt();
        totalDistance = in.readDouble();
        currentPace = in.readInt();
        averagePace = in.readInt();
        totalEnergy = in.readDouble();
        currentSpeed = in.readDouble();
        averageSpeed = in.readDouble();
        slope = in.readDouble();
        climb = in.readDouble();
        totalSteps = in.readInt();
        stepFrequent = in.readInt();
        bpm = in.readInt();
        abnormal = in.readByte() != 0;
        connected = in.readByte() != 0;
    }

    public static final Creator<BaseSender> CREATOR = new Creator<BaseSender>() {
        @Override
        public BaseSender createFromParcel(Parcel in) {
            return new BaseSender(in);
        }

        @Override
        public BaseSender[] newArray(int size) {
            return new BaseSender[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalTime);
        dest.writeDouble(totalDistance);
        dest.writeInt(currentPace);
        dest.writeInt(averagePace);
        dest.writeDouble(totalEnergy);
        dest.writeDouble(currentSpeed);
        dest.writeDouble(averageSpeed);
        dest.writeDouble(slope);
        dest.writeDouble(climb);
        dest.writeInt(totalSteps);
        dest.writeInt(stepFrequent);
        dest.writeInt(bpm);
        // Each flag is written as one byte, 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte((byte) (abnormal ? 1 : 0));
        dest.writeByte((byte) (connected ? 1 : 0));
    }

    @Override
    public String toString() {
        return "BaseSender{" +
                "totalTime=" + totalTime +
                ", totalDistance=" + totalDistance +
                ", currentPace=" + currentPace +
                ", averagePace=" + averagePace +
                ", totalEnergy=" + totalEnergy +
                ", currentSpeed=" + currentSpeed +
                ", averageSpeed=" + averageSpeed +
                ", slope=" + slope +
                ", climb=" + climb +
                ", totalSteps=" + totalSteps +
                ", stepFrequent=" + stepFrequent +
                ", bpm=" + bpm +
                '}';
    }
}
