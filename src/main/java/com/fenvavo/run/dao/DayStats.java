/*
 * Holds one day's exercise summary as strings, used for fastjson exchange and storage. Two
 * nullable ids record where it came from: localid marks a locally saved record and detailid an
 * uploaded one. Equality and hashing compare only the seven content strings, so the same day seen
 * with different ids counts as equal. isVisiable is an extra flag kept outside equality, hashing
 * and the full constructor.
 */
package com.fenvavo.run.dao;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 每日运动统计实体类
 */
public class DayStats implements Serializable {
	/**
	 * Excluded from fastjson serialization, so the row id never appears in generated JSON.
	 */
	@JSONField(serialize=false)
	private Long daystats_id;
	private String starttime;
	private String day;
	private String distance;
	private String pace;
	private String time;
	private String type;
	private String totalenergy;
	private Integer detailid;
	/**
	 * Also left out of generated JSON; isLocal tests only whether it is set.
	 */
	@JSONField(serialize=false)
	private Long localid;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DayStats)) return false;
		DayStats dayStats = (DayStats) o;
		// Compares content strings only, ignoring daystats_id, detailid, localid and isVisiable.
		// All seven content fields of this object must be non-null before calling.
		return starttime.equals(dayStats.starttime) && day.equals(dayStats.day) && distance.equals(dayStats.distance)
				&& pace.equals(dayStats.pace) && time.equals(dayStats.time) && type.equals(dayStats.type)
				&& totalenergy.equals(dayStats.totalenergy);
	}

	private boolean isVisiable = false;

	public DayStats() {
	}

	public DayStats(Long daystats_id, String starttime, String day,
			String distance, String pace, String time, String type,
			String totalenergy, Integer detailid,Long localid) {
		this.daystats_id = daystats_id;
		this.starttime = starttime;
		this.day = day;
		this.distance = distance;
		this.pace = pace;
		this.time = time;
		this.type = type;
		this.totalenergy = totalenergy;
		this.detailid = detailid;
		this.localid = localid;
	}

	/**
	 * Sets only the id and leaves every content field null, so such an object satisfies isEmpty
	 * until the setters fill it.
	 */
	public DayStats(Long monthstats_id) {
		this.daystats_id = monthstats_id;
	}

	public String getDay() {
		return this.day;
	}

	public Long getDaystats_id() {
		return this.daystats_id;
	}

	public Integer getDetailid() {
		return this.detailid;
	}

	public String getDistance() {
		return this.distance;
	}

	public Long getLocalid() {
		return this.localid;
	}

	public String getPace() {
		return this.pace;
	}

	public String getStarttime() {
		return this.starttime;
	}

	public String getTime() {
		return this.time;
	}

	public String getTotalenergy() {
		return this.totalenergy;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Independent of isUpload, so one record can be both local and uploaded.
	 */
	public boolean isLocal() {
		return localid != null;
	}

	public boolean isUpload() {
		return detailid != null;
	}

	public boolean isVisiable() {
		return this.isVisiable;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setDaystats_id(Long monthstats_id) {
		this.daystats_id = monthstats_id;
	}

	public void setDetailid(Integer detailid) {
		this.detailid = detailid;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setLocalid(Long localid) {
		this.localid = localid;
	}

	public void setPace(String pace) {
		this.pace = pace;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTotalenergy(String totalenergy) {
		this.totalenergy = totalenergy;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVisiable(boolean b) {
		this.isVisiable = b;
	}

	@Override
	public String toString() {
		return "DayStats{" + "daystats_id=" + daystats_id + ", starttime='"
				+ starttime + '\'' + ", day='" + day + '\'' + ", distance='"
				+ distance + '\'' + ", pace='" + pace + '\'' + ", time='"
				+ time + '\'' + ", type='" + type + '\'' + ", detailid='"
				+ detailid + '\'' + ", localid=" + localid + ", isVisiable="
				+ isVisiable + '}';
	}

	@Override
	public int hashCode() {
		// Mixes the same seven fields as equals with the usual multiply-by-31 step, keeping hashes
		// equal for equal objects; it has the same non-null requirement.
		int result = starttime.hashCode();
		result = 31 * result + day.hashCode();
		result = 31 * result + distance.hashCode();
		result = 31 * result + pace.hashCode();
		result = 31 * result + time.hashCode();
		result = 31 * result + type.hashCode();
		result = 31 * result + totalenergy.hashCode();
		return result;
	}

	/**
	 * True only when all nine stored fields are null, as after new DayStats(). daystats_id and
	 * isVisiable are not checked, so new DayStats(5L) is also empty.
	 */
	public boolean isEmpty() {
		return starttime == null && day == null && distance == null && pace == null && time == null && type == null && totalenergy == null
				&& detailid == null && localid == null;
	}
}
