/*
 * Holds a latitude and longitude as plain serializable doubles and builds an AMap LatLng from them
 * on demand.
 */
package com.fenvavo.plug.amap;

import java.io.Serializable;

/**
 * 可序列化的经纬度，用时转为高德地图的 LatLng
 */
public class LatLng implements Serializable {

    private double lat;
    private double lng;

    public com.amap.api.maps.model.LatLng toAmapLatLng() {
        return new com.amap.api.maps.model.LatLng(lat, lng);
    }
}
