/*
 * Holds one person's sign-up details for an activity as nine string fields: identity, contact,
 * blood type, size and an emergency contact. It is passed between Android components as a
 * Parcelable. The no-arg constructor leaves every field null for the setters to fill. The Parcel
 * constructor reads the strings in exactly the order writeToParcel writes them, and CREATOR sends
 * unparcelling to that constructor.
 */
package com.fenvavo.run.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityJoinInfo implements Parcelable {

    /**
     * The getters and setters read and write these fields directly, with no null substitution, so
     * an unset field comes back as null.
     */
    private String id;
    private String name;
    private String sex;
    private String phone;
    private String idNum;
    private String blood;
    private String size;
    private String urgentName;
    private String urgentPhone;

    public String getBlood() {
        return blood;
    }

    public String getId() {
        return id;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSex() {
        return sex;
    }

    public String getSize() {
        return size;
    }

    public String getUrgentName() {
        return urgentName;
    }

    public String getUrgentPhone() {
        return urgentPhone;
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUrgentName(String urgentName) {
        this.urgentName = urgentName;
    }

    public void setUrgentPhone(String urgentPhone) {
        this.urgentPhone = urgentPhone;
    }

    public ActivityJoinInfo() {
    }

    /**
     * The reads must follow writeToParcel field for field. Changing the order in only one place
     * shifts every later value; for example, swapping phone and idNum on one side would put the ID
     * number into phone.
     */
    protected ActivityJoinInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        sex = in.readString();
        phone = in.readString();
        idNum = in.readString();
        blood = in.readString();
        size = in.readString();
        urgentName = in.readString();
        urgentPhone = in.readString();
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields come back as null after unparcelling.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(phone);
        dest.writeString(idNum);
        dest.writeString(blood);
        dest.writeString(size);
        dest.writeString(urgentName);
        dest.writeString(urgentPhone);
    }

    /**
     * The Parcelable framework looks up CREATOR by this name. createFromParcel delegates to the
     * protected constructor, and newArray only sizes the typed array.
     */
    public static final Creator<ActivityJoinInfo> CREATOR = new Creator<ActivityJoinInfo>() {
        @Override
        public ActivityJoinInfo createFromParcel(Parcel in) {
            return new ActivityJoinInfo(in);
        }

        @Override
        public ActivityJoinInfo[] newArray(int size) {
            return new ActivityJoinInfo[size];
        }
    };
}
