/*
 * Holds one milestone point of a run: km, lat and lng, time, dur, sp, steps, stepf, avgbpm, climb
 * and energy, plus a row id and the run's local_id. MileStonePointDao stores and loads it through
 * the full constructor, getters and setters. fastjson serializes it, and Android passes it between
 * components as a Parcelable. Every field is a boxed type, so an absent value stays null in the
 * database, in the JSON and in the parcel.
 */
package com.fenvavo.run.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 每公里的里程碑点. Stored per run under local_id; id and local_id are local keys and left out of
 * the uploaded JSON.
 */
public class MileStonePoint implements Parcelable {

    /**
     * Left out of fastjson output together with local_id, but still written to the parcel and to
     * the database.
     */
    @JSONField(serialize = false)
    private Long id;
    /**
     * km is an Integer here, whereas MarkPointDao reads MarkPoint's km as a Double.
     */
    private Integer km;
    private Double lat;
    private Double lng;
    private Long time;
    private Long dur;
    private Double sp;
    @JSONField(serialize = false)
    private Long local_id;
    private Integer steps;
    private Integer stepf;
    private Integer avgbpm;
    private Double climb;
    private Float energy;

    public MileStonePoint() {
    }

    /**
     * The parameter order follows MileStonePointDao's column order, with local_id after sp.
     * readEntity passes values by position, so reordering parameters would silently swap fields of
     * the same type, such as time and dur.
     */
    public MileStonePoint(Long id, Integer km, Double lat, Double lng, Long time, Long dur, Double sp, Long local_id, Integer steps, Integer stepf, Integer avgbpm, Double climb, Float energy) {
        this.id = id;
        this.km = km;
        this.lat = lat;
        this.lng = lng;
        this.time = time;
        this.dur = dur;
        this.sp = sp;
        this.local_id = local_id;
        this.steps = steps;
        this.stepf = stepf;
        this.avgbpm = avgbpm;
        this.climb = climb;
        this.energy = energy;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getKm() {
        return km;
    }

    public void setKm(Integer km) {
        this.km = km;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getDur() {
        return dur;
    }

    public void setDur(Long dur) {
        this.dur = dur;
    }

    public Double getSp() {
        return sp;
    }

    public void setSp(Double sp) {
        this.sp = sp;
    }

    public Long getLocal_id() {
        return local_id;
    }

    public void setLocal_id(Long local_id) {
        this.local_id = local_id;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public Integer getStepf() {
        return stepf;
    }

    public void setStepf(Integer stepf) {
        this.stepf = stepf;
    }

    public Integer getAvgbpm() {
        return avgbpm;
    }

    public void setAvgbpm(Integer avgbpm) {
        this.avgbpm = avgbpm;
    }

    public Double getClimb() {
        return climb;
    }

    public void setClimb(Double climb) {
        this.climb = climb;
    }

    public Float getEnergy() {
        return energy;
    }

    public void setEnergy(Float energy) {
        this.energy = energy;
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected MileStonePoint(Parcel in) {
        // readValue(null) uses the default class loader, which is enough for boxed types, and
        // returns null wherever writeValue wrote null.
        id = (Long) in.readValue(null);
        km = (Integer) in.readValue(null);
        lat = (Double) in.readValue(null);
        lng = (Double) in.readValue(null);
        time = (Long) in.readValue(null);
        dur = (Long) in.readValue(null);
        sp = (Double) in.readValue(null);
        local_id = (Long) in.readValue(null);
        steps = (Integer) in.readValue(null);
        stepf = (Integer) in.readValue(null);
        avgbpm = (Integer) in.readValue(null);
        climb = (Double) in.readValue(null);
        energy = (Float) in.readValue(null);
    }

    /**
     * Android uses this Creator to rebuild instances from a parcel; newArray supplies typed arrays
     * of them.
     */
    public static final Creator<MileStonePoint> CREATOR = new Creator<MileStonePoint>() {
        @Override
        public MileStonePoint createFromParcel(Parcel in) {
            return new MileStonePoint(in);
        }

        @Override
        public MileStonePoint[] newArray(int size) {
            return new MileStonePoint[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    /** writeValue keeps nulls and the boxed types. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field: a swap would either cast a
        // value to the wrong boxed type and throw ClassCastException, or quietly exchange two
        // Longs such as time and dur.
        dest.writeValue(id);
        dest.writeValue(km);
        dest.writeValue(lat);
        dest.writeValue(lng);
        dest.writeValue(time);
        dest.writeValue(dur);
        dest.writeValue(sp);
        dest.writeValue(local_id);
        dest.writeValue(steps);
        dest.writeValue(stepf);
        dest.writeValue(avgbpm);
        dest.writeValue(climb);
        dest.writeValue(energy);
    }
}
