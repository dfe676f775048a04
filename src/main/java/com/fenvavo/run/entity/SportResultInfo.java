/*
 * Holds a finished workout's result for upload or display. It carries a milestone list, device
 * serial and model, location names, calorie, type, atitude, username, distance, datetime text, a
 * list of LatLng points, workout time and steps. Fields follow the key names of the sample JSON
 * below, so a mapper matching by name can fill it; serial, the location names, username,
 * timeofworkout and steps do not appear in that sample. It implements Serializable, and all values
 * are set only through the setters.
 */
package com.fenvavo.run.entity;

import com.fenvavo.plug.amap.LatLng;
import com.fenvavo.run.dao.MileStonePoint;

import java.io.Serializable;
import java.util.List;

public class SportResultInfo implements Serializable {

    /**
     * milestonearray : [{"distance":1000,"timestamp":1356876238,"currentspeed":15,"currentenergy":250,"currentaltitude":300,"timeused":360,"currentaverageheartrate":140,"currenttotaltime":360,"currentpace":240}]
     * model : A1
     * calorie : 83.0
     * type : 1
     * atitude : 5.0
     * latlngs : [{"lat":47.074722,"lng":15.458333,"time":1356876238},{"lat":41.96765,"lng":-87.903723,"time":1356876249}]
     * distance : 2000
     * datetime : 1466757131000
     */

    private List<MileStonePoint> milestonearray;
    /**
     * serial has no counterpart in the sample and stays null unless setSerial is called.
     */
    private String serial;
    private String model;
    private String area;
    private String city;
    private String province;

    /**
     * Stored as a double, so a sample value like 83.0 keeps its fraction.
     */
    private double calorie;
    private int type;
    private double atitude;
    private String username;
    /**
     * A double, so a whole sample value such as 2000 reads back as 2000.0.
     */
    private double distance;
    /**
     * Kept as text rather than a number, so any parsing is the caller's job.
     */
    private String datetime;
    /**
     * LatLng comes from the project's map plugin package; each sample element carries lat, lng and
     * time.
     */
    private List<LatLng> latlngs;

    /**
     * A long that defaults to 0, so a result built without setTimeofworkout reports zero.
     */
    private long timeofworkout;

    public long getTimeofworkout() {
        return timeofworkout;
    }

    public void setTimeofworkout(long timeofworkout) {
        this.timeofworkout = timeofworkout;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Declared after its accessors; as an int it reads 0 until setSteps runs.
     */
    private int steps;



    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<MileStonePoint> getMilestonearray() {
        return milestonearray;
    }

    public String getSerial() {
        return serial;
    }

    public String getModel() {
        return model;
    }

    public double getCalorie() {
        return calorie;
    }

    public int getType() {
        return type;
    }

    public double getAtitude() {
        return atitude;
    }

    public String getUsername() {
        return username;
    }

    public double getDistance() {
        return distance;
    }

    public String getDatetime() {
        return datetime;
    }


    public List<LatLng> getLatlngs() {
        return latlngs;
    }

    public void setMilestonearray(List<MileStonePoint> milestonearray) {
        this.milestonearray = milestonearray;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAtitude(double atitude) {
        this.atitude = atitude;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setLatlngs(List<LatLng> latlngs) {
        this.latlngs = latlngs;
    }

}
