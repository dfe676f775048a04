/*
 * Holds the strings shown with a QR code (title, avatar, gender, name, description, the encoded
 * string and a tip) and passes them between Android components as a Parcelable, with getters and
 * setters and no checks on any value.
 */
package com.fenvavo.run.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class QRCode implements Parcelable {
	private String title;
	private String avatar;
	private String gender;
	private String name;
	private String desc;
	private String codeStr;
	private String tip;

	public QRCode() {
    }

	/**
	 * Reads the seven strings in the order writeToParcel writes them: title, avatar, gender, name,
	 * desc, codeStr, tip; changing one side without the other shifts values into the wrong fields.
	 */
	protected QRCode(Parcel in) {
		this.title = in.readString();
		this.avatar = in.readString();
		this.gender = in.readString();
		this.name = in.readString();
		this.desc = in.readString();
		this.codeStr = in.readString();
		this.tip = in.readString();
	}

	/**
	 * Lets Android rebuild instances and arrays from a parcel; createFromParcel delegates to the
	 * Parcel constructor.
	 */
	public static final Creator<QRCode> CREATOR = new Creator<QRCode>() {
		@Override
		public QRCode createFromParcel(Parcel in) {
			return new QRCode(in);
		}

		@Override
		public QRCode[] newArray(int size) {
			return new QRCode[size];
		}
	};

	@Override
	public int describeContents() {
        return 0;
    }

	public String getAvatar() {
		return avatar;
	}

	public String getCodeStr() {
		return codeStr;
	}

	public String getDesc() {
		return desc;
	}

	public String getGender() {
		return gender;
	}

	public String getName() {
		return name;
	}

	public String getTip() {
		return tip;
	}

	public String getTitle() {
		return title;
	}

	public void setAvatar(final String avatar) {
		this.avatar = avatar;
	}

	public void setCodeStr(final String codeStr) {
		this.codeStr = codeStr;
	}

	public void setDesc(final String desc) {
		this.desc = desc;
	}

	public void setGender(final String gender) {
		this.gender = gender;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setTip(final String tip) {
		this.tip = tip;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Null strings are written as null and read back as null, so unset fields survive the round
	 * trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(avatar);
		dest.writeString(gender);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(codeStr);
		dest.writeString(tip);
	}
}
