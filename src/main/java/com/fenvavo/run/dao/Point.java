/*
 * Holds one sampled track record as boxed numeric fields plus an int sensor. PointDao stores it,
 * fastjson serializes it, and Android components pass it along as a Parcelable. A Point made with
 * the no-argument or id-only constructor starts with every measurement field at zero. The full
 * constructor, which PointDao uses when reading rows, keeps whatever it is given, nulls included.
 * The Parcel constructor and writeToParcel must stay in lockstep: each nullable field is a
 * presence byte followed by its value, in the same field order, with sensor written last.
 */
package com.fenvavo.run.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class Point implements Parcelable{

    /**
     * Excluded from fastjson output, as are local_id and sensor below; it is still bound to the ID
     * column by PointDao and carried through the Parcel.
     */
    @JSONField(serialize = false)
    private Long id;
    private Double lat;
    private Double lng;
    private Double alt;
    private Double prealt;
    private Integer state;
    private Float pretime;
    private Integer bpm;
    private Float predist;
    private Float preenergy;
    private Float presp;
    private Float time;
    private Float dist;
    private Integer steps;
    private Integer presteps;
    private Integer prestepf;
    @JSONField(serialize = false)
    private Long local_id;
    /**
     * sensor is a primitive, so it defaults to 0 and is never null. PointDao has no column for it,
     * so it survives a Parcel round trip but not a database round trip.
     */
    @JSONField(serialize =false)
    private int sensor;


    /**
     * Zeroes all measurement fields through initData; id and local_id stay null and sensor stays
     * 0.
     */
    public Point() {
        initData();
    }

    /**
     * Rebuilds a Point from the layout writeToParcel produces. Each boxed field starts with a
     * byte: 0 means null, and anything else means the value follows. Reads must follow the exact
     * field order of writeToParcel; reordering or adding a field on only one side shifts every
     * later read. For example, a Point with id null and lat 1.5 begins with byte 0, then byte 1
     * followed by the double 1.5.
     */
    protected Point(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        if (in.readByte() == 0) {
            lat = null;
        } else {
            lat = in.readDouble();
        }
        if (in.readByte() == 0) {
            lng = null;
        } else {
            lng = in.readDouble();
        }
        if (in.readByte() == 0) {
            alt = null;
        } else {
            alt = in.readDouble();
        }
        if (in.readByte() == 0) {
            prealt = null;
        } else {
            prealt = in.readDouble();
        }
        if (in.readByte() == 0) {
            state = null;
        } else {
            state = in.readInt();
        }
        if (in.readByte() == 0) {
            pretime = null;
        } else {
            pretime = in.readFloat();
        }
        if (in.readByte() == 0) {
            bpm = null;
        } else {
            bpm = in.readInt();
        }
        if (in.readByte() == 0) {
            predist = null;
        } else {
            predist = in.readFloat();
        }
        if (in.readByte() == 0) {
            preenergy = null;
        } else {
            preenergy = in.readFloat();
        }
        if (in.readByte() == 0) {
            presp = null;
        } else {
            presp = in.readFloat();
        }
        if (in.readByte() == 0) {
            time = null;
        } else {
            time = in.readFloat();
        }
        if (in.readByte() == 0) {
            dist = null;
        } else {
            dist = in.readFloat();
        }
        if (in.readByte() == 0) {
            steps = null;
        } else {
            steps = in.readInt();
        }
        if (in.readByte() == 0) {
            presteps = null;
        } else {
            presteps = in.readInt();
        }
        if (in.readByte() == 0) {
            prestepf = null;
        } else {
            prestepf = in.readInt();
        }
        if (in.readByte() == 0) {
            local_id = null;
        } else {
            local_id = in.readLong();
        }
        // sensor has no presence byte because it is a primitive int, so it is read directly as the
        // last value.
        sensor = in.readInt();
    }

    /**
     * Android uses this to recreate Points from a Parcel; newArray only allocates, leaving every
     * slot null.
     */
    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    public int getSensor() {
        return sensor;
    }

    public void setSensor(int sensor) {
        this.sensor = sensor;
    }
    /**
     * Sets only the key and zeroes the measurement fields; local_id stays null.
     */
    public Point(Long id) {
        this.id = id;
        initData();
    }
    /**
     * Resets the fifteen measurement fields to zero but leaves id, local_id and sensor untouched,
     * so calling it on a stored Point keeps its key and link value.
     */
    public void initData(){
        this.lat = 0.0;
        this.lng = 0.0;
        this.alt = 0.0;
        this.prealt = 0.0;
        this.state = 0;
        this.pretime = 0.0f;
        this.bpm = 0;
        this.predist = 0.0f;
        this.preenergy = 0.0f;
        this.presp = 0.0f;
        this.time = 0.0f;
        this.dist = 0.0f;
        this.steps = 0;
        this.presteps = 0;
        this.prestepf = 0;
    }
    /**
     * Assigns every value as passed, with no initData call, so nulls from a database row stay
     * null. sensor is not a parameter and keeps its default 0.
     */
    public Point(Long id, Double lat, Double lng, Double alt, Double prealt, Integer state, Float pretime, Integer bpm, Float predist, Float preenergy, Float presp, Float time, Float dist, Integer steps, Integer presteps, Integer prestepf, Long local_id) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.prealt = prealt;
        this.state = state;
        this.pretime = pretime;
        this.bpm = bpm;
        this.predist = predist;
        this.preenergy = preenergy;
        this.presp = presp;
        this.time = time;
        this.dist = dist;
        this.steps = steps;
        this.presteps = presteps;
        this.prestepf = prestepf;
        this.local_id = local_id;
    }

    public Long getId() {
        return id;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Double getAlt() {
        return alt;
    }

    public Double getPrealt() {
        return prealt;
    }

    public Integer getState() {
        return state;
    }

    public Float getPretime() {
        return pretime;
    }

    public Integer getBpm() {
        return bpm;
    }

    public Float getPredist() {
        return predist;
    }

    public Float getPreenergy() {
        return preenergy;
    }

    /**
     * Unlike the other getters, this never returns null: a null presp reads as 0.
     * PointDao.bindValues goes through this getter, so a null presp is stored as 0.0 rather than
     * NULL.
     */
    public Float getPresp() {
        if(presp == null) return Float.valueOf(0.0f);
            return presp;
    }

    public Float getTime() {
        return time;
    }

    public Float getDist() {
        return dist;
    }

    public Integer getSteps() {
        return steps;
    }

    public Integer getPresteps() {
        return presteps;
    }

    public Integer getPrestepf() {
        return prestepf;
    }

    public Long getLocal_id() {
        return local_id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setAlt(Double alt) {
        this.alt = alt;
    }

    public void setPrealt(Double prealt) {
        this.prealt = prealt;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setPretime(Float pretime) {
        this.pretime = pretime;
    }

    public void setBpm(Integer bpm) {
        this.bpm = bpm;
    }

    public void setPredist(Float predist) {
        this.predist = predist;
    }

    public void setPreenergy(Float preenergy) {
        this.preenergy = preenergy;
    }

    public void setPresp(Float presp) {
        this.presp = presp;
    }

    public void setTime(Float time) {
        this.time = time;
    }

    public void setDist(Float dist) {
        this.dist = dist;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public void setPresteps(Integer presteps) {
        this.presteps = presteps;
    }

    public void setPrestepf(Integer prestepf) {
        this.prestepf = prestepf;
    }

    public void setLocal_id(Long local_id) {
        this.local_id = local_id;
    }

    /**
     * Omits sensor, so two Points that differ only in sensor print identically.
     */
    @Override
    public String toString() {
        return "Point{" +
                "id=" + id +
                ", lat=" + lat +
                ", lng=" + lng +
                ", alt=" + alt +
                ", prealt=" + prealt +
                ", state=" + state +
                ", pretime=" + pretime +
                ", bpm=" + bpm +
                ", predist=" + predist +
                ", preenergy=" + preenergy +
                ", presp=" + presp +
                ", time=" + time +
                ", dist=" + dist +
                ", steps=" + steps +
                ", presteps=" + presteps +
                ", prestepf=" + prestepf +
                ", local_id=" + local_id +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes one presence byte per boxed field, in the order the Parcel constructor reads them: 1
     * followed by the value when the field is set, and 0 alone when it is null. presp is read from
     * the field here rather than through getPresp, so a null presp stays null across the Parcel
     * even though getPresp reports 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (lat == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(lat);
        }
        if (lng == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(lng);
        }
        if (alt == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(alt);
        }
        if (prealt == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(prealt);
        }
        if (state == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(state);
        }
        if (pretime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(pretime);
        }
        if (bpm == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(bpm);
        }
        if (predist == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(predist);
        }
        if (preenergy == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(preenergy);
        }
        if (presp == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(presp);
        }
        if (time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(time);
        }
        if (dist == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(dist);
        }
        if (steps == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(steps);
        }
        if (presteps == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(presteps);
        }
        if (prestepf == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(prestepf);
        }
        if (local_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(local_id);
        }
        // Written without a flag as the final int, matching the last read in the Parcel
        // constructor.
        dest.writeInt(sensor);
    }
}
