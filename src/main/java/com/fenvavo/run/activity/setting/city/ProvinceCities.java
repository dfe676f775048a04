/*
 * Plain bean for one city.json element: a province name and its city names, filled by fastjson
 * through the setters.
 */
package com.fenvavo.run.activity.setting.city;

import java.util.List;

public class ProvinceCities {
    private String name;
    private List<String> cities;

    public List<String> getCities() {
        return cities;
    }

    public String getName() {
        return name;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }

    public void setName(String name) {
        this.name = name;
    }
}
