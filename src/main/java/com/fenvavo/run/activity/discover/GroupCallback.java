/*
 * Handles the API response for creating or editing a group, choosing the branch by the request
 * tag. The progress dialog is hidden in onBeforeResponse. On success it shows a toast, posts
 * EventBus events with fixed codes so other screens can refresh, and finishes the form; after a
 * create it also closes GroupAddActivity. Code 201 on a create shows the server's msg, and every
 * other code uses ApiCallback's default message.
 */
package com.fenvavo.run.activity.discover;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.squareup.okhttp.Response;

import org.greenrobot.eventbus.EventBus;

import io.chgocn.plug.util.AppManager;

/**
 * 创建（group.create）或修改（group.edit）跑团的回调：收起进度框，成功后通知跑团列表与详情刷新并关闭页面
 */
class GroupCallback extends ApiCallback {
    private final GroupCreateOrModifyActivity screen;

    GroupCallback(Activity activity, GroupCreateOrModifyActivity screen) {
        super(activity);
        this.screen = screen;
    }

    @Override
    protected void onBeforeResponse(Response response) {
        screen.hiddenProgress();
    }

    @Override
    protected void onSuccess(Response response, JSONObject json) {
        // The tag must be a String set when the request was built. A null tag throws
        // NullPointerException in the switch, and a non-String tag throws ClassCastException.
        switch ((String) response.request().tag()) {
            case "group.create":
                AppContext.showToast(R.string.toast_create_group_success);
                Event.GroupCreateEvent createEvent = new Event.GroupCreateEvent();
                createEvent.code = 59;
                EventBus.getDefault().post(createEvent);
                // Closing GroupAddActivity through AppManager keeps the user from landing back on
                // it once the group exists.
                AppManager.getAppManager().finishActivity(GroupAddActivity.class);
                screen.finish();
                break;
            case "group.edit":
                AppContext.showToast(R.string.edit_success);
                Event.GroupUpdateInfoEvent updateInfoEvent = new Event.GroupUpdateInfoEvent();
                updateInfoEvent.code = 62;
                EventBus.getDefault().post(updateInfoEvent);
                // After an edit both events are posted, the update event first.
                Event.GroupModifyEvent modifyEvent = new Event.GroupModifyEvent();
                modifyEvent.code = 61;
                EventBus.getDefault().post(modifyEvent);
                screen.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void showCodeMessage(String code, Response response, JSONObject json) {
        // group.create 的 201 显示服务器给的 msg
        if ("group.create".equals(response.request().tag()) && code.equals("201")) {
            AppContext.showToast(json.getString("msg"));
        } else {
            super.showCodeMessage(code, response, json);
        }
    }
}
