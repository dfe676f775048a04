/*
 * Holds the sign-in roster for an activity: users who have signed, users who have not, and a form
 * string. It is Parcelable for passing between components. The no-arg constructor starts both
 * lists empty. getUserList picks a list from a status code, and the Parcel constructor and
 * writeToParcel share the order signed, unsign, form.
 */
package com.fenvavo.run.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GroupActivitySignInfo implements Parcelable {

    private List<SignUser> signed;
    private List<SignUser> unsign;
    private String form;

    public GroupActivitySignInfo() {
        this.signed = new ArrayList<>();
        this.unsign = new ArrayList<>();
    }

    protected GroupActivitySignInfo(Parcel in) {
        // Each list is rebuilt through SignUser.CREATOR. A null list written by writeTypedList
        // reads back as null, not as an empty list.
        signed = in.createTypedArrayList(SignUser.CREATOR);
        unsign = in.createTypedArrayList(SignUser.CREATOR);
        form = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(signed);
        dest.writeTypedList(unsign);
        dest.writeString(form);
    }

    public static final Creator<GroupActivitySignInfo> CREATOR = new Creator<GroupActivitySignInfo>() {
        @Override
        public GroupActivitySignInfo createFromParcel(Parcel in) {
            return new GroupActivitySignInfo(in);
        }

        @Override
        public GroupActivitySignInfo[] newArray(int size) {
            return new GroupActivitySignInfo[size];
        }
    };

    public String getForm() {
        return form;
    }

    /**
     * The stored list itself is returned, so edits by callers change this object's roster.
     */
    public List<SignUser> getSigned() {
        return signed;
    }

    public List<SignUser> getUnsign() {
        return unsign;
    }

    public List<SignUser> getUserList(int signStatus){
        // 0 selects signed. Any other value, such as 1 or -1, selects unsign.
        return signStatus == 0 ? signed : unsign;
    }

    public void setForm(String form) {
        this.form = form;
    }

    /**
     * The setters replace the list references and may set them to null, which undoes the empty
     * start from the constructor.
     */
    public void setSigned(List<SignUser> signed) {
        this.signed = signed;
    }

    public void setUnsign(List<SignUser> unsign) {
        this.unsign = unsign;
    }
}
