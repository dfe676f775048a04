/*
 * Value object for one recorded point of a run, holding position, distance, elapsed time, speed,
 * step, heart-rate, climb, energy and type figures, all as nullable boxed numbers. It can be
 * passed between Android components as a Parcelable and is serialized to JSON with fastjson, where
 * id and local_id are excluded by @JSONField(serialize = false). writeToParcel and the Parcel
 * constructor share one fixed layout of fourteen fields, so the two must be edited together. Only
 * the no-argument and id-only constructors call initData; the others leave unspecified fields
 * null.
 */
package com.fenvavo.run.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/** 记录跑步中的关键点 */
public class MarkPoint implements Parcelable {

	/**
	 * Excluded from JSON output, so serialized points carry no database key.
	 */
	@JSONField(serialize = false)
	private Long id;
	/**
	 * 距离
	 */
	private Double km;
	/**
	 * 纬度
	 */
	private Double lat;
	/**
	 * 经度
	 */
	private Double lng;
	/**
	 * 记录点时间
	 */
	private Long time;
	/** 累计运动时间 */
	private Long dur;
	/**
	 * 当前速度
	 */
	private Double sp;
	/** 步数 */
	private Integer steps;
	/** 步频 */
	private Integer stepf;
	/**
	 * 平均心率.
	 */
	private Integer avgbpm;
	/**
	 * 爬坡.
	 */
	private Double climb;
	/**
	 * 能量
	 */
	private Float energy;

	/** 类型 */
	private Integer type;

	/** 保存到本地后生成的主键值 */
	@JSONField(serialize = false)
	private Long local_id;


	/**
	 * initData gives km, lat, lng, time, dur and sp zero values, while steps, stepf, avgbpm,
	 * climb, energy, type and local_id stay null.
	 */
	public MarkPoint() {
		initData();
	}

	public MarkPoint(Long id) {
		this.id = id;

		initData();
	}

	/**
	 * Assigns each argument as given without calling initData, so passing null for km or lat keeps
	 * it null.
	 */
	public MarkPoint(Long id, Double km, Double lat, Double lng, Long time, Long dur, Double sp, Integer steps,
			Integer stepf, Integer avgbpm, Double climb, Float energy, Integer type, Long local_id) {
		super();
		this.id = id;
		this.km = km;
		this.lat = lat;
		this.lng = lng;
		this.time = time;
		this.dur = dur;
		this.sp = sp;
		this.steps = steps;
		this.stepf = stepf;
		this.avgbpm = avgbpm;
		this.climb = climb;
		this.energy = energy;
		this.type = type;
		this.local_id = local_id;
	}

	public Integer getAvgbpm() {
		return avgbpm;
	}

	public Double getClimb() {
		return climb;
	}

	public Long getDur() {
		return dur;
	}

	public Float getEnergy() {
		return energy;
	}

	public Long getId() {
		return id;
	}

	public Double getKm() {
		return km;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public Long getLocal_id() {
		return local_id;
	}

	public Double getSp() {
		return sp;
	}

	public Integer getStepf() {
		return stepf;
	}

	public Integer getSteps() {
		return steps;
	}

	public Long getTime() {
		return time;
	}

	public Integer getType() {
		return type;
	}

	/**
	 * Public, so a caller can reset the six position and timing fields on a reused instance; the
	 * other fields and both ids are left untouched.
	 */
	public void initData() {
		this.km = 0d;
		this.lat = 0d;
		this.lng = 0d;
		this.time = 0L;
		this.dur = 0L;
		this.sp = 0D;
	}

	public void setAvgbpm(Integer avgbpm) {
		this.avgbpm = avgbpm;
	}

	public void setClimb(Double climb) {
		this.climb = climb;
	}

	public void setDur(Long dur) {
		this.dur = dur;
	}

	public void setEnergy(Float energy) {
		this.energy = energy;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setKm(Double km) {
		this.km = km;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public void setLocal_id(Long local_id) {
		this.local_id = local_id;
	}

	public void setSp(Double sp) {
		this.sp = sp;
	}

	public void setStepf(Integer stepf) {
		this.stepf = stepf;
	}

	public void setSteps(Integer steps) {
		this.steps = steps;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		// Zero because no field is a file descriptor.
		return 0;
	}

	/**
	 * Each field is written as a presence byte, 0 for null and 1 for set, followed by the value
	 * only when it is set; for example, id null and km 1.5 produce byte 0, then byte 1 and the
	 * double 1.5. The field order here is the order in which the Parcel constructor reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (id == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeLong(id);
		}
		if (km == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeDouble(km);
		}
		if (lat == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeDouble(lat);
		}
		if (lng == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeDouble(lng);
		}
		if (time == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeLong(time);
		}
		if (dur == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeLong(dur);
		}
		if (sp == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeDouble(sp);
		}
		if (steps == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeInt(steps);
		}
		if (stepf == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeInt(stepf);
		}
		if (avgbpm == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeInt(avgbpm);
		}
		if (climb == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeDouble(climb);
		}
		if (energy == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			// energy is a Float, so it is written with writeFloat; the reader must use readFloat,
			// or every later field would be misread.
			dest.writeFloat(energy);
		}
		if (type == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeInt(type);
		}
		if (local_id == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeLong(local_id);
		}
	}
	@Override
	public String toString() {
		return "MarkPoint{" +
				"id=" + id +
				", km=" + km +
				", lat=" + lat +
				", lng=" + lng +
				", time=" + time +
				", dur=" + dur +
				", sp=" + sp +
				", steps=" + steps +
				", stepf=" + stepf +
				", avgbpm=" + avgbpm +
				", climb=" + climb +
				", energy=" + energy +
				", local_id=" + local_id +
				'}';
	}

	/**
	 * Android looks up this public static CREATOR field to rebuild instances from a Parcel, and
	 * uses newArray to build arrays of them.
	 */
	public static final Parcelable.Creator<MarkPoint> CREATOR = new Parcelable.Creator<MarkPoint>() {
		@Override
		public MarkPoint createFromParcel(Parcel in) {
			return new MarkPoint(in);
		}

		@Override
		public MarkPoint[] newArray(int size) {
			return new MarkPoint[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; any byte other than 0 is
	 * taken as present, and the value is read next. It does not call initData, so a field written
	 * as null stays null.
	 */
	protected MarkPoint(Parcel in) {
		if (in.readByte() == 0x00) {
			id = null;
		} else {
			id = in.readLong();
		}
		if (in.readByte() == 0x00) {
			km = null;
		} else {
			km = in.readDouble();
		}
		if (in.readByte() == 0x00) {
			lat = null;
		} else {
			lat = in.readDouble();
		}
		if (in.readByte() == 0x00) {
			lng = null;
		} else {
			lng = in.readDouble();
		}
		if (in.readByte() == 0x00) {
			time = null;
		} else {
			time = in.readLong();
		}
		if (in.readByte() == 0x00) {
			dur = null;
		} else {
			dur = in.readLong();
		}
		if (in.readByte() == 0x00) {
			sp = null;
		} else {
			sp = in.readDouble();
		}
		if (in.readByte() == 0x00) {
			steps = null;
		} else {
			steps = in.readInt();
		}
		if (in.readByte() == 0x00) {
			stepf = null;
		} else {
			stepf = in.readInt();
		}
		if (in.readByte() == 0x00) {
			avgbpm = null;
		} else {
			avgbpm = in.readInt();
		}
		if (in.readByte() == 0x00) {
			climb = null;
		} else {
			climb = in.readDouble();
		}
		if (in.readByte() == 0x00) {
			energy = null;
		} else {
			energy = in.readFloat();
		}
		if (in.readByte() == 0x00) {
			type = null;
		} else {
			type = in.readInt();
		}
		// local_id is the last field, so after this read the parcel's position sits just past this
		// point's data, ready for whatever the caller wrote next.
		if (in.readByte() == 0x00) {
			local_id = null;
		} else {
			local_id = in.readLong();
		}
	}
}
