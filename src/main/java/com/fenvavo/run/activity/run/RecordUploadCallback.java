/*
 * On a successful upload, it puts the server's detailid on the day stats and stores the server
 * timestamp and the stats through DbService. It then opens the result page for those stats and
 * finishes the running page. Subclasses supply the stats through getDayStats.
 */
package com.fenvavo.run.activity.run;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.service.DbService;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;

/**
 * 旧版跑步页的记录上传成功：记下服务器的 detailid 和时间戳，打开这次跑步的结果页并关闭跑步页
 */
public abstract class RecordUploadCallback extends ApiCallback {
    private final BaseActivity activity;

    protected RecordUploadCallback(Activity host, BaseActivity activity) {
        super(host);
        this.activity = activity;
    }

    /**
     * 这次跑步已保存的当天统计
     */
    protected abstract DayStats getDayStats();

    @Override
    protected void onSuccess(Response response, JSONObject json) {
        DayStats dayStats = getDayStats();
        activity.hiddenProgress();
        // detailid must be a numeric string; a missing or non-numeric value throws
        // NumberFormatException before anything is saved.
        dayStats.setDetailid(Integer.valueOf(json.getString("detailid")));
        DbService.getInstance(activity).saveTimeStamp(json.getString("timestamp"));
        // The stats are saved after detailid is set, so the stored record carries the server id.
        DbService.getInstance(activity).saveDayStats(dayStats);
        activity.startActivity(RunResultActivity.createIntent(dayStats));
        activity.finish();
    }
}
