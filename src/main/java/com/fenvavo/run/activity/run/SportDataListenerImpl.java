/*
 * Receives treadmill sport data. Each change replaces the activity's sportData with the latest
 * sample, and a stop event passes the final data straight to saveAndUpload.
 */
package com.fenvavo.run.activity.run;

import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.service.SportDataListener;

/**
 * 保存跑步机最新的运动数据；跑步机停止时结束并上传
 */
class SportDataListenerImpl implements SportDataListener {
    private final InRunningActivity activity;

    SportDataListenerImpl(InRunningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSportDataChanged(SportData sportData) {
        activity.sportData = sportData;
    }

    @Override
    public void onSportStop(SportData sportData) {
        activity.saveAndUpload(sportData);
    }
}
