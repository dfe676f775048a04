/*
 * Holds one race entry (id, name, date, score, distance, rank, year and type), with every value
 * stored as a String as in the sample below, so sorting by rank or year needs parsing first. It
 * implements Serializable, and since all eight fields are Strings, the whole record serializes
 * without custom code.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class RunnerMatch implements Serializable {

    /**
     * matchid : 1
     * matchname : 2015东京马拉松
     * matchdate : 1984-02-02
     * matchscore : 4:36:35
     * matchdistance : 42
     * rank : 1000
     * year : 2015
     * type : 0
     */

    private String matchid;
    private String matchname;
    private String matchdate;
    /**
     * The sample score is colon-separated text, so it cannot be compared as a plain number.
     */
    private String matchscore;
    /**
     * Distance arrives as a bare number string with no unit attached.
     */
    private String matchdistance;
    private String rank;
    private String year;
    private String type;

    public String getMatchdate() {
        return matchdate;
    }

    public String getMatchdistance() {
        return matchdistance;
    }

    public String getMatchid() {
        return matchid;
    }

    public String getMatchname() {
        return matchname;
    }

    public String getMatchscore() {
        return matchscore;
    }

    public String getRank() {
        return rank;
    }

    public String getType() {
        return type;
    }

    public String getYear() {
        return year;
    }

    public void setMatchdate(String matchdate) {
        this.matchdate = matchdate;
    }

    public void setMatchdistance(String matchdistance) {
        this.matchdistance = matchdistance;
    }

    public void setMatchid(String matchid) {
        this.matchid = matchid;
    }

    public void setMatchname(String matchname) {
        this.matchname = matchname;
    }

    public void setMatchscore(String matchscore) {
        this.matchscore = matchscore;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
