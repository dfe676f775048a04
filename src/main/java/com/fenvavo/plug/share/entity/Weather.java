/*
 * Carries the city, temperature and weather text from a weather result. A result counts as empty
 * when its weather text is null or of zero length.
 */
package com.fenvavo.plug.share.entity;

/**
 * Mob 天气查询结果中的一项（只取用到的字段）
 */
public class Weather {

    private String city;
    private String temperature;
    private String weather;

    public String getCity() {
        return city;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    /**
     * 没有天气描述时视为空结果
     */
    public boolean isEmpty() {
        return weather == null || weather.isEmpty();
    }
}
