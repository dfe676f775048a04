/*
 * Holds the per-run totals of a workout and moves them between the SQLite SUMMARY table, Android
 * parcels and fastjson output. newInstance opens a run by inserting a SportData row first, then a
 * Summary that carries that row's generated local_id. SummaryDao loads rows later through the
 * thirty-argument constructor, passing values in column order. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, with totalBpm last as a plain int.
 * Fields marked serialize=false stay out of the JSON output.
 */
package com.fenvavo.run.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 跑步记录的汇总信息. One row per run, joined to SportData by local_id.
 */
public class Summary implements Parcelable {

    /** Local keys; left out of the uploaded JSON like Point's. */
    @JSONField(serialize = false)
    private Long id;
    /**
     * These fields are boxed so that they can be null. newInstance leaves avgbpm, lat, lng, model,
     * tuuid, pace, mode, stepf, maxsp, minsp, sp, gpstime and extra unset, so they are saved as
     * NULL columns.
     */
    private Integer avgbpm;
    private Double lat;
    private Double lng;
    private String date;
    private String model;
    private String tuuid;
    private String type;
    /**
     * A run that never had a pace returns null here, and unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer pace;
    private Integer mode;
    private String ksid;
    private Integer points;
    private Integer time;
    private Integer steps;
    private Integer stepf;
    private Double energy;
    private Double climb;
    /**
     * A Float in memory but a REAL column. SummaryDao widens it to double on write and narrows it
     * back on read.
     */
    private Float dist;
    private String ver;
    private Double maxsp;
    private Double minsp;
    private Double sp;
    private String pos;
    /**
     * False for a run started by newInstance and true for a summary stored through
     * SportData.setSummaryFormServer. The column holds 1 or 0.
     */
    private Boolean _commit;
    private String appver;
    private Long hm;
    private Long fm;
    /**
     * Holds the SportData key this summary belongs to. In SUMMARY it is a plain column that need
     * not be unique.
     */
    @JSONField(serialize = false)
    private Long local_id;
    private String gpstime;
    private String extra;
    /** Running sum of heart-rate samples; kept in memory only (no column, not uploaded). */
    @JSONField(serialize = false)
    private int totalBpm;

    public Summary() {
    }

    /**
     * Starts the record of a new run of the given type ("1" outdoor, "2" treadmill, "6" sensor):
     * saves a SportData row dated now and a Summary under its local_id, with zeroed totals and
     * not yet committed (so an interrupted run can be resumed or uploaded later).
     */
    public static Summary newInstance(String type) {
        // Both the SportData row and the summary get this same timestamp string, formatted with
        // the device's default locale.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        AppContext app = AppContext.getInstance();
        DaoSession session = app.getSession(AppContext.getAppContext());
        SportData sportData = new SportData();
        sportData.setDate(date);
        // The SportData row must be inserted first, because the insert writes the generated key
        // back into sportData and the next step copies it into the summary. In the reverse order,
        // local_id would still be null.
        session.getSportDataDao().insert(sportData);

        Summary summary = new Summary();
        summary.setLocal_id(sportData.getLocal_id());
        summary.setType(type);
        summary.setDate(date);
        // Runs recorded without a logged-in account are saved with ksid "00000".
        summary.setKsid(app.isAccountLogin() ? app.getAuthAccount().getKsid() : "00000");
        // Falls back to an empty string when no "pos" value has been saved.
        summary.setPos(AppContext.getNoClearString("pos", ""));
        // Version 2 records keep the half/full marathon times in hm/fm (ResultCheckDetailFragment).
        summary.setVer("2.0");
        summary.setAppver(CommonUtils.getInstance().getVerName(AppContext.getAppContext()));
        // Zero rather than null, so time, dist, steps, points, energy, climb, hm and fm can be
        // unboxed straight away.
        summary.setTime(0);
        summary.setDist(0f);
        summary.setSteps(0);
        summary.setPoints(0);
        summary.setEnergy(0d);
        summary.setClimb(0d);
        summary.setHm(0L);
        summary.setFm(0L);
        summary.set_commit(false);
        // The insert assigns id through SummaryDao.updateKeyAfterInsert, so the returned object
        // already carries its row key.
        session.getSummaryDao().insert(summary);
        return summary;
    }

    /**
     * SummaryDao.readEntity calls this with one value per column, in Properties order. totalBpm is
     * not a parameter and stays 0, so a summary loaded from the database starts with no heart-rate
     * sum.
     */
    public Summary(Long id, Integer avgbpm, Double lat, Double lng, String date, String model, String tuuid, String type, Integer pace, Integer mode, String ksid, Integer points, Integer time, Integer steps, Integer stepf, Double energy, Double climb, Float dist, String ver, Double maxsp, Double minsp, Double sp, String pos, Boolean _commit, String appver, Long hm, Long fm, Long local_id, String gpstime, String extra) {
        this.id = id;
        this.avgbpm = avgbpm;
        this.lat = lat;
        this.lng = lng;
        this.date = date;
        this.model = model;
        this.tuuid = tuuid;
        this.type = type;
        this.pace = pace;
        this.mode = mode;
        this.ksid = ksid;
        this.points = points;
        this.time = time;
        this.steps = steps;
        this.stepf = stepf;
        this.energy = energy;
        this.climb = climb;
        this.dist = dist;
        this.ver = ver;
        this.maxsp = maxsp;
        this.minsp = minsp;
        this.sp = sp;
        this.pos = pos;
        this._commit = _commit;
        this.appver = appver;
        this.hm = hm;
        this.fm = fm;
        this.local_id = local_id;
        this.gpstime = gpstime;
        this.extra = extra;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAvgbpm() {
        return avgbpm;
    }

    public void setAvgbpm(Integer avgbpm) {
        this.avgbpm = avgbpm;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTuuid() {
        return tuuid;
    }

    public void setTuuid(String tuuid) {
        this.tuuid = tuuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getPace() {
        return pace;
    }

    public void setPace(Integer pace) {
        this.pace = pace;
    }

    /** Older screens pass the pace (seconds per km) as text. */
    public void setPace(String pace) {
        // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text such as
        // "5:30", and pace is then left unchanged.
        this.pace = Integer.valueOf(pace);
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public String getKsid() {
        return ksid;
    }

    public void setKsid(String ksid) {
        this.ksid = ksid;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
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

    public Double getEnergy() {
        return energy;
    }

    public void setEnergy(Double energy) {
        this.energy = energy;
    }

    public Double getClimb() {
        return climb;
    }

    public void setClimb(Double climb) {
        this.climb = climb;
    }

    public Float getDist() {
        return dist;
    }

    public void setDist(Float dist) {
        this.dist = dist;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public Double getMaxsp() {
        return maxsp;
    }

    public void setMaxsp(Double maxsp) {
        this.maxsp = maxsp;
    }

    public Double getMinsp() {
        return minsp;
    }

    public void setMinsp(Double minsp) {
        this.minsp = minsp;
    }

    public Double getSp() {
        return sp;
    }

    public void setSp(Double sp) {
        this.sp = sp;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public Boolean get_commit() {
        return _commit;
    }

    public void set_commit(Boolean _commit) {
        this._commit = _commit;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public Long getHm() {
        return hm;
    }

    public void setHm(Long hm) {
        this.hm = hm;
    }

    public Long getFm() {
        return fm;
    }

    public void setFm(Long fm) {
        this.fm = fm;
    }

    public Long getLocal_id() {
        return local_id;
    }

    public void setLocal_id(Long local_id) {
        this.local_id = local_id;
    }

    public String getGpstime() {
        return gpstime;
    }

    public void setGpstime(String gpstime) {
        this.gpstime = gpstime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getTotalBpm() {
        return totalBpm;
    }

    /**
     * The value survives parceling but not a database round trip.
     */
    public void setTotalBpm(int totalBpm) {
        this.totalBpm = totalBpm;
    }

    /** Reads the fields in the order writeToParcel writes them; totalBpm comes last. */
    protected Summary(Parcel in) {
        // readValue(null) uses the default class loader, which is enough for the boxed and String
        // values written here. Each cast must match the type written at the same position in
        // writeToParcel, or a ClassCastException follows.
        id = (Long) in.readValue(null);
        avgbpm = (Integer) in.readValue(null);
        lat = (Double) in.readValue(null);
        lng = (Double) in.readValue(null);
        date = (String) in.readValue(null);
        model = (String) in.readValue(null);
        tuuid = (String) in.readValue(null);
        type = (String) in.readValue(null);
        pace = (Integer) in.readValue(null);
        mode = (Integer) in.readValue(null);
        ksid = (String) in.readValue(null);
        points = (Integer) in.readValue(null);
        time = (Integer) in.readValue(null);
        steps = (Integer) in.readValue(null);
        stepf = (Integer) in.readValue(null);
        energy = (Double) in.readValue(null);
        climb = (Double) in.readValue(null);
        dist = (Float) in.readValue(null);
        ver = (String) in.readValue(null);
        maxsp = (Double) in.readValue(null);
        minsp = (Double) in.readValue(null);
        sp = (Double) in.readValue(null);
        pos = (String) in.readValue(null);
        _commit = (Boolean) in.readValue(null);
        appver = (String) in.readValue(null);
        hm = (Long) in.readValue(null);
        fm = (Long) in.readValue(null);
        local_id = (Long) in.readValue(null);
        gpstime = (String) in.readValue(null);
        extra = (String) in.readValue(null);
        // Read with readInt because writeToParcel uses writeInt, so this value is never null.
        totalBpm = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild a Summary from a Parcel, for example when one is passed in
     * an Intent or a Bundle.
     */
    public static final Creator<Summary> CREATOR = new Creator<Summary>() {
        @Override
        public Summary createFromParcel(Parcel in) {
            return new Summary(in);
        }

        @Override
        public Summary[] newArray(int size) {
            return new Summary[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /** writeValue keeps nulls and the boxed types. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the Parcel constructor. A new field must be written
        // here and read there at the same position.
        dest.writeValue(id);
        dest.writeValue(avgbpm);
        dest.writeValue(lat);
        dest.writeValue(lng);
        dest.writeValue(date);
        dest.writeValue(model);
        dest.writeValue(tuuid);
        dest.writeValue(type);
        dest.writeValue(pace);
        dest.writeValue(mode);
        dest.writeValue(ksid);
        dest.writeValue(points);
        dest.writeValue(time);
        dest.writeValue(steps);
        dest.writeValue(stepf);
        dest.writeValue(energy);
        dest.writeValue(climb);
        dest.writeValue(dist);
        dest.writeValue(ver);
        dest.writeValue(maxsp);
        dest.writeValue(minsp);
        dest.writeValue(sp);
        dest.writeValue(pos);
        dest.writeValue(_commit);
        dest.writeValue(appver);
        dest.writeValue(hm);
        dest.writeValue(fm);
        dest.writeValue(local_id);
        dest.writeValue(gpstime);
        dest.writeValue(extra);
        // Written last and as a primitive, matching the readInt at the end of the Parcel
        // constructor.
        dest.writeInt(totalBpm);
    }
}
