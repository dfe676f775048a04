package com.fenvavo.run.service;

import com.fenvavo.run.entity.SportData;

/**
 * 跑步机运动数据的监听者，在主线程回调。
 */
public interface SportDataListener {

    /**
     * 每次解析到跑步机状态后的运动数据
     */
    void onSportDataChanged(SportData sportData);

    /**
     * 跑步机报告停止
     */
    void onSportStop(SportData sportData);
}
