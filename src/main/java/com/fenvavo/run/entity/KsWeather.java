/*
 * Serializable bean for weather on the run page, so the whole object can be written to the cache
 * and read back as one value. Every reading is kept as a string, so display needs no parsing.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;

/**
 * 跑步页天气卡片的数据：城市、PM2.5、温度和天气，整体缓存在 NoClear "ksWeather" 中。
 */
public class KsWeather implements Serializable {
    private String city;
    /**
     * A string, so a missing reading is null rather than zero.
     */
    private String pm25;
    private String temperature;
    private String weather;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
