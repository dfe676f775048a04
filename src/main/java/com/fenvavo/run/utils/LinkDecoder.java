/*
 * Parses scanned or linked text as JSON shaped like service plus info and, for the three known
 * service names, calls the matching ApiClient2 request and shows a toast when it succeeds. Text
 * that is not JSON, or that has an unknown service, only shows an unsupported toast.
 * ResultSubscriber handles the follow and group-apply replies, which report success through their
 * code field.
 */
package com.fenvavo.run.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.rxnet.BaseNetSubscriber;

/**
 * 二维码/链接内容解析：{"service":"...","info":{...}}，按 service 调用对应的接口；其他内容提示暂不支持。
 */
public class LinkDecoder {

    public static void decode(Context context, String text) {
        JSONObject link;
        try {
            link = JSON.parseObject(text);
        } catch (JSONException e) {
            link = null;
        }
        // String.valueOf turns a missing service into the text null, so the switch never receives
        // a null, which would throw, and falls to default instead.
        String service = link == null ? "" : String.valueOf(link.getString("service"));
        switch (service) {
            case "follow.follow":
                // info and userid are read without checks, so a known service with a missing info
                // object fails here with a NullPointerException.
                ApiClient2.getInstance().follow(link.getJSONObject("info").getString("userid"))
                        .subscribe(new ResultSubscriber(context, context.getString(R.string.focus_add) + context.getString(R.string.success_change)));
                break;
            case "group.application":
                ApiClient2.getInstance().groupApply(link.getJSONObject("info").getString("groupid"))
                        .subscribe(new ResultSubscriber(context, context.getString(R.string.toast_join_group_success)));
                break;
            case "group.signActivity":
                // Signing in to a group activity needs both groupid and activityid from the same
                // info object.
                JSONObject info = link.getJSONObject("info");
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
            // The code is compared as text, so both a numeric 0 and the string "0" count as
            // success; any other code shows the server's msg.
            AppContext.showToast("0".equals(result.getString("code")) ? success : result.getString("msg"));
        }
    }
}
