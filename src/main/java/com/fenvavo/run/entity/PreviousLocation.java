/*
 * Mutable holder pairing a Location with its Point and an int time, which starts at 0.
 */
package com.fenvavo.run.entity;

import android.location.Location;

import com.fenvavo.run.dao.Point;

public class PreviousLocation {
    public int    currentTime     = 0;
    public Location currentLocation;
    public Point currentGpsInformation;
}
