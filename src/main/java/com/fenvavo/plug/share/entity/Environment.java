/*
 * Carries only the PM2.5 value read from an air quality result.
 */
package com.fenvavo.plug.share.entity;

/**
 * Mob 空气质量查询结果中的一项（只取用到的字段）
 */
public class Environment {

    private int pm25;

    public int getPm25() {
        return pm25;
    }
}
