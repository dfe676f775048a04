/*
 * Holds the state of one connected device: identity and limits read from it, live readings such as
 * speed, incline, time, distance, steps, energy and heart rate, and flags derived from them.
 * setName picks the protocol number, 0 or 2, which Status.getStatus(protocol, status) then uses to
 * choose the code table that turns a raw status code into a Status. Capability checks combine
 * maxIncline, maxSpeed, model and the production year and month through isNewModel, so they give
 * meaningful answers only once those fields are filled, which isGetBaseDeviceInfo tests. The
 * constructor fills the table that incline2Climb reads.
 */
package com.fenvavo.run.entity;

import android.util.SparseArray;

import com.fenvavo.run.bluetooth.KsProtocol;
import com.fenvavo.run.bluetooth.ZhongYangProtocol;

import io.chgocn.plug.util.Log2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class KsDevice {
    private static final String TAG = "KsDevice";

    /**
     * 中阳：距离达到该值时视为溢出
     */
    public static final double ZHONGYANG_DIST_THRESHOLD = 65.535;
    /**
     * Recomputed on every checkDistOverFlow call; true only while the latest reading equals
     * ZHONGYANG_DIST_THRESHOLD exactly and totalDist has reached it.
     */
    private boolean distOverFlow = false;//距离溢出

    private String name;
    private String mac;
    /**
     * Set only by setName: 2 when the name contains "V", otherwise 0; getStatus(protocol, status)
     * maps codes only for these two values.
     */
    private int protocol;//协议
    private int vendor;
    private int model;
    private int serial;
    private int minIncline;
    private int maxIncline;
    private double minSpeed;
    private double maxSpeed;
    private int metric;
    private Status status;
    private int year;
    private int month;

    private double accumulatedDistance;

    private int ver;
    private boolean abnormal;
    /**
     * Turned on by setName for names containing "V" and never turned off by any method here.
     */
    private boolean supportInclineAndSpeed;
    private double speed;
    private int incline;
    private int preTime;
    private int totalTime;
    private double totalDist;
    private int totalSteps;
    private double totalEnergy;
    private int minHeart;
    private int maxHeart;
    private int[] heartList;

    /**
     * Maps incline level to a climb factor; only keys 0 to 16 exist, and the table is built once
     * in the constructor.
     */
    private SparseArray<Double> incline2ClimbTableHost;

    public KsDevice() {
        // Filled here so incline2Climb works on a freshly built instance without any other setup
        // call.
        initIncline2ClimbTabHost();
    }

    private void initIncline2ClimbTabHost() {
        //坡度对应表
        incline2ClimbTableHost = new SparseArray<>();
        // Values are boxed Double objects because SparseArray stores objects; keys run
        // consecutively from 0 to 16.
        incline2ClimbTableHost.put(0, (Double) 0d);
        incline2ClimbTableHost.put(1, (Double) 0.348994967);
        incline2ClimbTableHost.put(2, (Double) 0.3925981576);
        incline2ClimbTableHost.put(3, (Double) 0.4361938737);
        incline2ClimbTableHost.put(4, (Double) 0.4797812852);
        incline2ClimbTableHost.put(5, (Double) 0.5233595624);
        incline2ClimbTableHost.put(6, (Double) 0.580867496);
        incline2ClimbTableHost.put(7, (Double) 0.6383561606);
        incline2ClimbTableHost.put(8, (Double) 0.6975647374);
        incline2ClimbTableHost.put(9, (Double) 0.7550084144);
        incline2ClimbTableHost.put(10, (Double) 0.8124270456);
        incline2ClimbTableHost.put(11, (Double) 0.8715574275);
        incline2ClimbTableHost.put(12, (Double) 0.9150161866);
        incline2ClimbTableHost.put(13, (Double) 0.9584575252);
        incline2ClimbTableHost.put(14, (Double) 1.001880616);
        incline2ClimbTableHost.put(15, (Double) 1.045284633);
        incline2ClimbTableHost.put(16, (Double) 1.102547328);
    }

    /**
     * With the threshold 65.535: dist 65.535 and totalDist 70.0 set the flag; dist 65.535 with
     * totalDist 12.0, or dist 65.534 with any totalDist, clear it. The comparison is exact, so a
     * value that only rounds to the threshold does not count.
     */
    public void checkDistOverFlow(double dist) {
        if (dist == ZHONGYANG_DIST_THRESHOLD && dist <= totalDist) {
            distOverFlow = true;
        } else {
            distOverFlow = false;
        }
    }

    /**
     * 转换为爬坡
     */
    public double incline2Climb(int incline) {
        // Only inclines 0 to 16 have entries; for any other key SparseArray.get returns null and
        // unboxing it to double throws NullPointerException.
        return incline2ClimbTableHost.get(incline);
    }

    public double getAccumulatedDistance() {
        return accumulatedDistance;
    }

    public int[] getHeartList() {
        return heartList;
    }

    public int getIncline() {
        return incline;
    }

    public String getMac() {
        return mac;
    }

    public int getMaxHeart() {
        return maxHeart;
    }

    public int getMaxIncline() {
        return maxIncline;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public int getMetric() {
        return metric;
    }

    public int getMinHeart() {
        return minHeart;
    }

    public int getMinIncline() {
        return minIncline;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public int getModel() {
        return model;
    }

    public int getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }


    public int getPreTime() {
        return preTime;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getSerial() {
        return serial;
    }

    public double getSpeed() {
        return speed;
    }

    public Status getStatus() {
        return status;
    }

    public double getTotalDist() {
        return totalDist;
    }

    public double getTotalEnergy() {
        return totalEnergy;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getVendor() {
        return vendor;
    }

    public int getVer() {
        return ver;
    }

    public int getYear() {
        return year;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public boolean isDistOverFlow() {
        return distOverFlow;
    }


    /**
     * 是否拿到基本设备信息
     */
    public boolean isGetBaseDeviceInfo() {
        // All four must be non-zero; the fields start at 0, so this stays false until model, max
        // speed, year and month have all been set.
        return model != 0 && maxSpeed != 0 && year != 0 && month != 0;
    }

    public boolean isNewModel() {
        // Builds an eight-digit yyyyMMdd string from "20", the year and month each left-padded to
        // two digits, and day "01"; year 5 becomes "05" and month 9 becomes "09".
        StringBuilder producedBuilder = new StringBuilder();
        producedBuilder.append("20").append(year < 10 ? ("0" + year) : year).append(month < 10 ? ("0" + month) : month).append("01");

        // Uses the default locale and time zone, so the resulting millisecond value depends on the
        // device's time zone setting.
        SimpleDateFormat producedFormat = new SimpleDateFormat("yyyyMMdd");
        // Stays 0 if parsing fails, which makes the date test false so only the model list can
        // make the result true.
        long producedMillis = 0;
        Calendar producedCal = Calendar.getInstance();
        try {
            producedCal.setTime(producedFormat.parse(producedBuilder.toString()));
            producedMillis = producedCal.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Logged on every call, including the calls made through isSupportIncline and
        // isSupportSpeedControl.
        Log2.e(TAG, "producedDateMills: " + producedMillis);

        // True for the three listed models regardless of date, or for any production date at or
        // after the fixed cutoff.
        return (model == 346 || model == 940 || model == 245 || producedMillis >= 1446307200000L);
    }

    public boolean isSupportIncline() {
        // Needs a non-zero maxIncline, a model outside this list and isNewModel false; a device
        // isNewModel accepts never qualifies, even with maxIncline set.
        return maxIncline != 0 && model != 940 && model != 40000 && model != 40007 && model != 40008 && model != 444 && !isNewModel();
    }

    public boolean isSupportInclineAndSpeed() {
        return supportInclineAndSpeed;
    }

    public boolean isSupportSpeedControl() {
        // As with isSupportIncline, any device that isNewModel accepts is excluded whatever its
        // maxSpeed.
        return maxSpeed != 0 && !isNewModel();
    }

    public void setAbnormal(final boolean abnormal) {
        this.abnormal = abnormal;
    }

    public void setAccumulatedDistance(final double accumulatedDistance) {
        this.accumulatedDistance = accumulatedDistance;
    }

    public void setHeartList(final int[] heartList) {
        this.heartList = heartList;
    }

    public void setIncline(final int incline) {
        this.incline = incline;
    }

    public void setMac(final String mac) {
        this.mac = mac;
    }

    public void setMaxHeart(final int maxHeart) {
        this.maxHeart = maxHeart;
    }

    public void setMaxIncline(final int maxIncline) {
        this.maxIncline = maxIncline;
    }

    public void setMaxSpeed(final double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMetric(final int metric) {
        this.metric = metric;
    }

    public void setMinHeart(final int minHeart) {
        this.minHeart = minHeart;
    }

    public void setMinIncline(final int minIncline) {
        this.minIncline = minIncline;
    }

    public void setMinSpeed(final double minSpeed) {
        // Clamps to a floor of 1: a reported 0.5 or 0 is stored as 1, while 1.2 is kept as is.
        this.minSpeed = minSpeed < 1 ? 1 : minSpeed;
    }

    public void setModel(final int model) {
        this.model = model;
    }

    public void setMonth(final int month) {
        this.month = month;
    }

    public void setName(final String name) {
        this.name = name;
        // Throws NullPointerException on a null name. A name with an upper-case "V" anywhere
        // selects protocol 2; the else branch resets only protocol, so supportInclineAndSpeed
        // keeps a true value left by an earlier name.
        if (this.name.contains("V")) {
            protocol = 2;
            supportInclineAndSpeed = true;
        } else {
            protocol = 0;
        }
    }


    public void setPreTime(final int preTime) {
        this.preTime = preTime;
    }

    public void setSerial(final int serial) {
        this.serial = serial;
    }

    public void setSpeed(final double speed) {
        this.speed = speed;
    }

    public void setStatus(final Status status) {
        this.status = status;
    }

    public void setTotalDist(final double totalDist) {
        this.totalDist = totalDist;
    }

    public void setTotalEnergy(final double totalEnergy) {
        this.totalEnergy = totalEnergy;
    }

    public void setTotalSteps(final int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public void setTotalTime(final int totalTime) {
        this.totalTime = totalTime;
    }

    public void setVendor(final int vendor) {
        this.vendor = vendor;
    }

    public void setVer(final int ver) {
        this.ver = ver;
    }

    public void setYear(final int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing heartList instead of throwing; distOverFlow
        // and the climb table are not included.
        return "KsDevice{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", protocol=" + protocol +
                ", vendor=" + vendor +
                ", model=" + model +
                ", serial=" + serial +
                ", minIncline=" + minIncline +
                ", maxIncline=" + maxIncline +
                ", minSpeed=" + minSpeed +
                ", maxSpeed=" + maxSpeed +
                ", metric=" + metric +
                ", status=" + status +
                ", year=" + year +
                ", month=" + month +
                ", accumulatedDistance=" + accumulatedDistance +
                ", ver=" + ver +
                ", abnormal=" + abnormal +
                ", supportInclineAndSpeed=" + supportInclineAndSpeed +
                ", speed=" + speed +
                ", incline=" + incline +
                ", preTime=" + preTime +
                ", totalTime=" + totalTime +
                ", totalDist=" + totalDist +
                ", totalSteps=" + totalSteps +
                ", totalEnergy=" + totalEnergy +
                ", minHeart=" + minHeart +
                ", maxHeart=" + maxHeart +
                ", heartList=" + Arrays.toString(heartList) +
                '}';
    }


    /**
     * Device states and control steps, each given a numeric code at construction; both getStatus
     * methods pick constants by comparison chains against raw or protocol codes, not by looking up
     * this code.
     */
    public enum Status {

        /**
         * 设备状态
         */
        //标准
        STATUS_NORMAL(0),
        STATUS_END(0x0A),
        STATUS_START(0x0B),
        STATUS_RUNNING(0x02),
        STATUS_STOP(0x05),
        STATUS_ERROR(0x06),

        //其他
        STATUS_SAFETY(0x01),
        STATUS_DISRUN(0x04),
        STATUS_PAUSE(0x03),


        //控制
        CTRL_USER(0x0C),
        CTRL_START(0x0D),
        CTRL_RUN(0x0E),
        CTRL_STOP(0x0F),
        CTRL_SPEED(0x10),
        CTRL_INCLINE(0x11);

        private int value;

        Status(final int value) {
            this.value = value;
        }

        public static Status getStatus(final int status) {
            // Branches are tested in order, so a code matching both an earlier raw value and a
            // later KsProtocol value takes the earlier branch. Raw 0x03 and 0x04 both yield
            // STATUS_DISRUN, not STATUS_PAUSE, and any unmatched code also falls back to
            // STATUS_DISRUN, so this overload never returns null.
            if (status == 0x00 || status == KsProtocol.STATUS.STATUS_NORMAL.value) {
                return STATUS_NORMAL;
            } else if (status == 0x01 || status == KsProtocol.STATUS.STATUS_SAFETY.value) {
                return STATUS_SAFETY;
            } else if (status == 0x02 || status == KsProtocol.STATUS.STATUS_RUNNING.value) {
                return STATUS_RUNNING;
            } else if (status == 0x03) {
                return STATUS_DISRUN;
            } else if (status == 0x04) {
                return STATUS_DISRUN;
            } else if (status == 0x05 || status == KsProtocol.STATUS.STATUS_STOP.value) {
                return STATUS_STOP;
            } else if (status == 0x06) {
                return STATUS_ERROR;
            } else if (status == KsProtocol.STATUS.STATUS_START.value) {
                return STATUS_START;
            } else if (status == KsProtocol.STATUS.STATUS_PAUSE.value) {
                return STATUS_PAUSE;
            } else {
                return STATUS_DISRUN;
            }
        }

        public static Status getStatus(final int protocol, final int status) {
            // Stays null for a protocol other than 0 or 2, and for a protocol 0 code absent from
            // the ZhongYangProtocol table.
            Status result = null;
            if (protocol == 0) {
                if (status == ZhongYangProtocol.SYS_STATUS.STATUS_NORMAL.value) {
                    result = STATUS_NORMAL;
                } else if (status == ZhongYangProtocol.SYS_STATUS.STATUS_END.value) {
                    result = STATUS_END;
                } else if (status == ZhongYangProtocol.SYS_STATUS.STATUS_START.value) {
                    result = STATUS_START;
                } else if (status == ZhongYangProtocol.SYS_STATUS.STATUS_RUNNING.value) {
                    result = STATUS_RUNNING;
                } else if (status == ZhongYangProtocol.SYS_STATUS.STATUS_STOP.value) {
                    result = STATUS_STOP;
                } else if (status == ZhongYangProtocol.SYS_STATUS.STATUS_ERROR.value) {
                    result = STATUS_ERROR;
                } else if (status == ZhongYangProtocol.SYS_STATUS.STATUS_SAFETY.value) {
                    result = STATUS_SAFETY;
                } else if (status == ZhongYangProtocol.SYS_STATUS.STATUS_DISRUN.value) {
                    result = STATUS_DISRUN;
                }
            } else if (protocol == 2) {
                if (status == KsProtocol.STATUS.STATUS_SAFETY.value) {
                    result = STATUS_SAFETY;
                } else if (status == KsProtocol.STATUS.STATUS_NORMAL.value) {
                    result = STATUS_NORMAL;
                } else if (status <= 17 && status >= 12) {
                    result = STATUS_START;
                } else if (status == KsProtocol.STATUS.STATUS_NORMAL.value) {
                    result = STATUS_NORMAL;
                } else if (status == KsProtocol.STATUS.STATUS_RUNNING.value) {
                    result = STATUS_RUNNING;
                } else if (status == KsProtocol.STATUS.STATUS_STOP.value) {
                    result = STATUS_STOP;
                } else if (status == KsProtocol.STATUS.STATUS_SELF_CHECK.value || status == KsProtocol.STATUS.STATUS_DISRUN.value) {
                    result = STATUS_DISRUN;
                } else {
                    // Protocol 2 falls back to STATUS_DISRUN, so unlike protocol 0 it never yields
                    // null.
                    result = STATUS_DISRUN;
                }
            }
            return result;
        }

    }
}
