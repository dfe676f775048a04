/*
 * Describes one distance segment of a result as text (km label, total time, speed and pace), plus
 * two flags that mark the segment as the fastest or the slowest. The four-argument constructor
 * fills the text fields; the flags are left for setMaxSpeed and setMinSpeed.
 */
package com.fenvavo.run.entity;

public class ResultSegmentEntity {

    private String totaltime;

    private String segmentspeed;

    private String segmentpace;

    public String getSegmentpace() {
        return segmentpace;
    }

    public void setSegmentpace(String segmentpace) {
        this.segmentpace = segmentpace;
    }


    public String getSegmentspeed() {
        return segmentspeed;
    }

    public void setSegmentspeed(String segmentspeed) {
        this.segmentspeed = segmentspeed;
    }

    public String getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(String totaltime) {
        this.totaltime = totaltime;
    }

    public ResultSegmentEntity(String km, String totaltime, String segmentspeed, String segmentpace) {
        this.km = km;
        this.totaltime = totaltime;
        this.segmentspeed = segmentspeed;
        this.segmentpace = segmentpace;
    }
    /**
     * The no-argument form leaves all four strings null and both flags false, for filling through
     * setters or reflection.
     */
    public ResultSegmentEntity(){}
    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    private String km;

    public boolean isMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(boolean maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public boolean isMinSpeed() {
        return minSpeed;
    }

    public void setMinSpeed(boolean minSpeed) {
        this.minSpeed = minSpeed;
    }

    /**
     * Both flags default to false, and nothing here stops both being true on the same segment.
     */
    private boolean maxSpeed;
    private boolean minSpeed;
}
