/*
 * RecordHistoryTotal holds four totals for a history record: time as an int, distance as a float,
 * energy as a double and start as a string. The constructor sets all four at once, and the setters
 * can overwrite each one later.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class RecordHistoryTotal implements Serializable {

	private float totaldistance;
	private String start;// 开始时间
	private double totalenergy;
	private int totaltime;// 时间

	/**
	 * Arguments come in the order time, distance, energy, start, which differs from the field
	 * order. Callers must pass the int time first.
	 */
	public RecordHistoryTotal(int time, float distance, double energy,
			String start) {

		this.totaltime = time;
		this.totaldistance = distance;
		this.totalenergy = energy;
		this.start = start;
	}

	public String getStart() {
		return start;
	}

	public float getTotaldistance() {
		return totaldistance;
	}

	public double getTotalenergy() {
		return totalenergy;
	}

	public int getTotaltime() {
		return totaltime;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setTotaldistance(float totaldistance) {
		this.totaldistance = totaldistance;
	}

	public void setTotalenergy(double totalenergy) {
		this.totalenergy = totalenergy;
	}

	public void setTotaltime(int totaltime) {
		this.totaltime = totaltime;
	}

}
