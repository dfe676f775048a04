package com.fenvavo.run.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.rxnet.BaseNetSubscriber;

/**
 * 二维码/链接内容解析：{"service":"...","info":{...}}，按 service 调用对应的接口。
 */
public class LinkDecoder {

    public static void decode(Context context, String json) {
        JSONObject link = JSON.parseObject(json);
        JSONObject info = link.getJSONObject("info");
        switch (link.getString("service")) {
            case "follow.follow":
                ApiClient2.getInstance().follow(info.getString("userid")).subscribe(new ResultSubscriber(context, "关注成功"));
                break;
            case "group.application":
                ApiClient2.getInstance().groupApply(info.getString("groupid")).subscribe(new ResultSubscriber(context, "申请已发送"));
                break;
            case "group.signActivity":
                ApiClient2.getInstance().groupSignActivity(info.getString("groupid"), info.getString("activityid"))
                        .subscribe(new BaseNetSubscriber<JSONObject>(context) {
                            @Override
                            public void onNext(JSONObject result) {
                                AppContext.showToast("签到成功");
                            }
                        });
                break;
            default:
                AppContext.showToast("暂不支持的定义");
                break;
        }
    }

    /** follow / groupApply 返回原始的 {code,msg}，需自行判断 code */
    private static class ResultSubscriber extends BaseNetSubscriber<JSONObject> {
        private final String success;

        ResultSubscriber(Context context, String success) {
            super(context);
            this.success = success;
        }

        @Override
        public void onNext(JSONObject result) {
            AppContext.showToast("0".equals(result.getString("code")) ? success : result.getString("msg"));
        }
    }
}
