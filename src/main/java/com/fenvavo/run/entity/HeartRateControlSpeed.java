/*
 * Serializable holder for heart-rate control settings: gender, age, stage, upper and lower bounds,
 * an on/off flag and a list of heart values, with plain getters and setters and no checks on any
 * value.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

public class HeartRateControlSpeed implements Serializable {
    private String gender;
    private int age;
    private int stage;
    private int heartSpeedMax;
    private int heartSpeedMin;
    /**
     * Read through isOpen and written through setOpen, following the boolean getter naming.
     */
    private boolean isOpen;
    private int[] heartList;

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }


    public int[] getHeartList() {
        return heartList;
    }

    public int getHeartSpeedMax() {
        return heartSpeedMax;
    }

    public int getHeartSpeedMin() {
        return heartSpeedMin;
    }


    public int getStage() {
        return stage;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    /**
     * Stores the caller's array itself, so later writes to that array show through getHeartList.
     */
    public void setHeartList(int[] heartList) {
        this.heartList = heartList;
    }

    public void setHeartSpeedMax(int heartSpeedMax) {
        this.heartSpeedMax = heartSpeedMax;
    }

    public void setHeartSpeedMin(int heartSpeedMin) {
        this.heartSpeedMin = heartSpeedMin;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }
}
