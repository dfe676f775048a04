package com.fenvavo.run.activity.run;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.service.DbService;
import com.squareup.okhttp.Response;

/**
 * 跑步机记录上传成功：记下服务器的 detailid 和时间戳，打开这次跑步的结果页
 */
class UploadCallback extends ApiCallback {
    private final InRunningActivity activity;

    UploadCallback(Activity host, InRunningActivity activity) {
        super(host);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Response response, JSONObject json) {
        activity.hiddenProgress();
        activity.dayStats.setDetailid(Integer.valueOf(json.getString("detailid")));
        DbService.getInstance(activity).saveTimeStamp(json.getString("timestamp"));
        DbService.getInstance(activity).saveDayStats(activity.dayStats);
        activity.startActivity(RunResultActivity.createIntent(activity.dayStats));
        activity.finish();
    }
}
