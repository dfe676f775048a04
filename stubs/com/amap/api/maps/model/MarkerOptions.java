// Stand-in for the AMap SDK's com.amap.api.maps.model.MarkerOptions.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    /** Flat markers lie on the map; the stand-in map has no tilt, so it draws them the same. */
    public MarkerOptions setFlat(boolean flat) {
        return this;
    }

    /** The stand-in map has no marker dragging. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    /** The stand-in map has no tilt, so no perspective. */
    public MarkerOptions perspective(boolean perspective) {
        return this;
    }
}
