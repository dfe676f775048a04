/*
 * Holds one user's sign-up entry for an activity (ids, sign status, gender, sign time, nickname
 * and avatar), all as Strings, and is Parcelable so Android can pass it between components.
 * writeToParcel writes the seven fields in a fixed order, and the Parcel constructor reads them
 * back in that same order. CREATOR is what Android calls to rebuild instances.
 */
package com.fenvavo.run.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SignUser implements Parcelable {


    /**
     * activity_id : 1
     * signed : 1
     * gender : F
     * signtime : 2016-10-17 12:20:05
     */

    private String ks_id;
    private String activity_id;
    private String signed;
    private String gender;
    private String signtime;
    private String nickname;
    private String avatar;


    public SignUser() {
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getKs_id() {
        return ks_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSigned() {
        return signed;
    }

    public String getSigntime() {
        return signtime;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setKs_id(String ks_id) {
        this.ks_id = ks_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSigned(String signed) {
        this.signed = signed;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }



    /**
     * Reads the fields strictly in the order writeToParcel writes them: ks_id, activity_id,
     * signed, gender, signtime, nickname, avatar. Adding or moving a field in one place but not
     * the other shifts every later value into the wrong field.
     */
    protected SignUser(Parcel in) {
        ks_id = in.readString();
        activity_id = in.readString();
        signed = in.readString();
        gender = in.readString();
        signtime = in.readString();
        nickname = in.readString();
        avatar = in.readString();
    }

    /**
     * Android looks up this static field by name when unparceling; newArray sizes the arrays used
     * for typed-array reads.
     */
    public static final Creator<SignUser> CREATOR = new Creator<SignUser>() {
        @Override
        public SignUser createFromParcel(Parcel in) {
            return new SignUser(in);
        }

        @Override
        public SignUser[] newArray(int size) {
            return new SignUser[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ks_id);
        dest.writeString(activity_id);
        dest.writeString(signed);
        dest.writeString(gender);
        dest.writeString(signtime);
        dest.writeString(nickname);
        dest.writeString(avatar);
    }
}
