package com.fenvavo.run.activity.setting.city;

/**
 * Bean parsed by fastjson from cityWithJW.json: a city name with its longitude and latitude, all
 * kept as Strings.
 */
public class CityInfo {
    private String city;
    private String lng;
    private String lat;

    public String getCity() {
        return city;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
