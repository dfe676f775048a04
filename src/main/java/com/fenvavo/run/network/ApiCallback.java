/*
 * Handles each OkHttp response for screens: it reads the body, unzipping it when the server sends
 * gzip, and parses it into a ResponseJson envelope. It then checks a chain of envelope states and
 * hands each outcome to the UI thread through the owning Activity. A success envelope is
 * dispatched again on the inner data "code" to subclass hooks or toasts, and session-ending states
 * show a dialog that logs out and returns to LoginActivity. Afterwards every response that parses
 * updates the shared date strings and posts an unread-message event.
 */
package com.fenvavo.run.network;

import android.app.Activity;
import android.os.Build;

import com.applog.core.AppLog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.SplashActivity;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.utils.CryptUtils;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.BaseApplication;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.network.ResponseJson;
import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses must implement onSuccess and may override onBeforeResponse, onCode14, onCode15,
 * showNetworkError and showCodeMessage to change how each outcome is shown.
 */
public abstract class ApiCallback implements Callback {

    private static final String logTag = ApiCallback.class.getSimpleName();

    /**
     * Every UI-thread hop, string lookup and dialog goes through this Activity, so it must be
     * non-null for the callback's whole life.
     */
    private Activity activity;
    /**
     * Static and shared by all instances: the first constructed callback fills it, and later ones
     * reuse the same map.
     */
    public static Map<String, Integer> codeMessages;
    /**
     * Both date strings are rewritten after each parsed response and also persisted under
     * "today_time_heng" and "today_time_xie".
     */
    public static String hengDate;
    public static String xieDate;

    public ApiCallback(Activity mActivity) {
        activity = mActivity;
        // The null check makes only the first construction build the table.
        if (codeMessages == null) {
            initCodeMessages();
        }
    }

    private void initCodeMessages() {
        codeMessages = new HashMap<>(); //key字符串类型 返回的是错误码，根据错误码显示错误信息

        // Codes missing from this table fall back to the server's own msg in showCodeMessage, but
        // only when their numeric value is above 20.
        codeMessages.put("1", R.string.code_1);

        codeMessages.put("2", R.string.code_2);

        codeMessages.put("3", R.string.code_3);

        codeMessages.put("4", R.string.code_4);

        codeMessages.put("5", R.string.code_5);

        codeMessages.put("16", R.string.code_16);

        codeMessages.put("17", R.string.code_17);

        codeMessages.put("18", R.string.code_18);

        codeMessages.put("19", R.string.code_19);

        codeMessages.put("98", R.string.code_98);

        codeMessages.put("99", R.string.code_99);

        codeMessages.put("100", R.string.code_100);

        codeMessages.put("101", R.string.code_101);

        codeMessages.put("102", R.string.code_102);

        codeMessages.put("104", R.string.code_104);

        codeMessages.put("105", R.string.code_105);

        codeMessages.put("106", R.string.code_106);

        codeMessages.put("107", R.string.code_107);

        codeMessages.put("108", R.string.code_108);

        codeMessages.put("109", R.string.code_109);

        codeMessages.put("110", R.string.code_110);

        codeMessages.put("111", R.string.code_111);

        codeMessages.put("112", R.string.code_112);

        codeMessages.put("113", R.string.code_113);

        codeMessages.put("114", R.string.code_114);

        codeMessages.put("115", R.string.code_115);

        codeMessages.put("116", R.string.code_116);

        codeMessages.put("117", R.string.code_117);

        codeMessages.put("118", R.string.code_118);

        codeMessages.put("119", R.string.code_119);

        codeMessages.put("120", R.string.code_120);

        codeMessages.put("121", R.string.code_121);

        codeMessages.put("122", R.string.code_122);

        codeMessages.put("123", R.string.code_123);

        codeMessages.put("124", R.string.code_124);

        codeMessages.put("125", R.string.code_125);

        codeMessages.put("126", R.string.code_126);

        codeMessages.put("127", R.string.code_127);

        codeMessages.put("128", R.string.code_128);

        codeMessages.put("129", R.string.code_129);

        codeMessages.put("130", R.string.code_130);

        codeMessages.put("201", R.string.code_201);

        codeMessages.put("202", R.string.code_202);

        codeMessages.put("203", R.string.code_203);

        codeMessages.put("204", R.string.code_204);

        codeMessages.put("205", R.string.code_205);

        codeMessages.put("206", R.string.code_206);

        codeMessages.put("207", R.string.code_207);

        codeMessages.put("208", R.string.code_208);

        codeMessages.put("209", R.string.code_209);

        codeMessages.put("210", R.string.code_210);

        codeMessages.put("211", R.string.code_211);

        codeMessages.put("212", R.string.code_212);

        codeMessages.put("213", R.string.code_213);

        codeMessages.put("214", R.string.code_214);

        codeMessages.put("215", R.string.code_215);

        codeMessages.put("216", R.string.code_216);

        codeMessages.put("217", R.string.code_217);

        codeMessages.put("218", R.string.code_218);

        codeMessages.put("219", R.string.code_219);

        codeMessages.put("301", R.string.code_301);

        codeMessages.put("302", R.string.code_302);

        codeMessages.put("303", R.string.code_303);

        codeMessages.put("304", R.string.code_304);

        codeMessages.put("305", R.string.code_305);

        codeMessages.put("306", R.string.code_306);

        codeMessages.put("401", R.string.code_401);

        codeMessages.put("402", R.string.code_402);

        codeMessages.put("403", R.string.code_403);

        codeMessages.put("404", R.string.code_404);

        codeMessages.put("405", R.string.code_405);

        codeMessages.put("406", R.string.code_406);

        codeMessages.put("407", R.string.code_407);

        codeMessages.put("408", R.string.code_408);

        codeMessages.put("409", R.string.code_409);

        codeMessages.put("410", R.string.code_410);
    }

    /**
     * Runs on the UI thread through onFailure. It hides the progress indicator only when the
     * Activity is a BaseActivity, then picks a timeout toast or a generic network-failure toast.
     */
    protected void showNetworkError(Request request, IOException e) {
        if (BaseActivity.class.isAssignableFrom(activity.getClass())) {
            ((BaseActivity) activity).hiddenProgress();
        }
        if (e instanceof SocketTimeoutException) {
            BaseApplication.showToast(activity.getString(R.string.socket_timeout_exception));
        } else {
            BaseApplication.showToast(activity.getString(R.string.tip_net_fail));
        }
    }

    /**
     * Empty hook, posted to the UI thread before the body is parsed. Because it is queued first,
     * it runs before any result runnable this callback posts later.
     */
    protected void onBeforeResponse(final Response response) {

    }

    /**
     * Called on the UI thread only when the envelope is successful and the inner code is "0". It
     * receives the parsed inner data object, not the whole envelope.
     */
    protected abstract void onSuccess(final Response response, final JSONObject json);

    /**
     * The table wins over the server text. For example, "101" toasts R.string.code_101, "50" is
     * not in the table and is above 20 so it toasts json's msg, and "7" is neither in the table
     * nor above 20 so nothing is shown.
     */
    protected void showCodeMessage(String code, final Response reponse, final JSONObject json) {
        if (codeMessages.get(code) != null) {
            AppContext.showToast(codeMessages.get(code));
        } else if (Integer.parseInt(code) > 20 && json != null) {
            if (json.getString("msg") != null) {
                AppContext.showToast(json.getString("msg"));
            }
        }
    }

    /**
     * Default does nothing. For code "14", showCodeMessage still runs after this hook.
     */
    protected void onCode14(final Response reponse, final JSONObject json) {
    }

    /**
     * Default does nothing. Code "15" gets no toast unless an override shows one.
     */
    protected void onCode15(final Response reponse, final JSONObject json) {
    }

    @Override
    public void onFailure(final Request request, final IOException e) {
        // OkHttp calls this off the main thread, so the toast and progress changes are posted to
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNetworkError(request, e);
            }
        });
    }

    @Override
    public void onResponse(final Response response) {
        // Posted rather than called directly, because onResponse runs on an OkHttp worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBeforeResponse(response);
            }
        });
        AppLog.e("okHttpCallback", response.toString());
        try {
            String encoding = response.header("Content-Encoding");
            ResponseJson responseJson = null;
            // Only an exact "gzip" header triggers decompression. Any other encoding is parsed as
            // raw bytes.
            if (encoding != null && encoding.equals("gzip")) {
                // the body can be read only once
                byte[] body = response.body().bytes();
                AppLog.e("OkHttpCallBack Data", "responseJson---gzip" + CryptUtils.decryptGZIP(body));
                responseJson = JSONObject.parseObject(CryptUtils.decryptGZIP(body), ResponseJson.class);
            } else {
                // Parses the bytes straight into the envelope. A malformed body surfaces as
                // JSONException, and a failed read surfaces as IOException, both caught at the
                // end.
                responseJson = JSONObject.parseObject(response.body().bytes(), ResponseJson.class);
            }
            AppLog.e("OkHttpCallBack Data", "responseJson---" + JSON.toJSONString(responseJson));
            // A body that parses to nothing is turned into a JSONException, so it gets the same
            // toast as malformed JSON.
            if (responseJson == null) {
                throw new JSONException("empty response body");
            }

            // The envelope states are tested in this order and only the first true one is handled.
            // The date and unread updates further down still run for all of them, except the early
            // return in the multi-login branch.
            if (responseJson.isSuccessful()) {
                // The inner data is parsed here on the worker thread, so a parse failure is caught
                // below instead of crashing on the UI thread.
                final JSONObject jsonObject = JSONObject.parseObject(responseJson.getData());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String code = jsonObject.getString("code");
                        // The inner code is dispatched as a string: "0" goes to onSuccess, "14"
                        // runs its hook plus a message, "15" runs only its hook, and any other
                        // code is logged and passed to showCodeMessage.
                        switch (code) {
                            case "0":
                                onSuccess(response, jsonObject);
                                break;
                            case "14":
                                onCode14(response, jsonObject);
                                showCodeMessage(code, response, jsonObject);
                                break;
                            case "15":
                                onCode15(response, jsonObject);
                                break;
                            default:
                                Logger.e(logTag, "code----:" + code + "json----:" + jsonObject.getString("msg"));
                                showCodeMessage(code, response, jsonObject);
                                break;
                        }
                    }
                });
            } else if (responseJson.invalidToken()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips non-BaseActivity screens, and skips when a dialog is already
                        // showing, so that several failing requests in flight do not stack relogin
                        // dialogs.
                        if (!(activity instanceof BaseActivity) || ((BaseActivity) activity).isDialogShow()) {
                            return;
                        }
                        ((BaseActivity) activity).showDialog(activity.getString(R.string.relogin),
                                activity.getString(R.string.tip_relogin), (dialog, which) -> {
                                    dialog.dismiss();
                                    // Logout, opening the login screen and then finishing every
                                    // other Activity leave LoginActivity as the only screen on the
                                    // stack.
                                    AppContext.getInstance().accountLogout();
                                    activity.startActivity(LoginActivity.createIntent());
                                    AppManager.getAppManager().finishAllActivityExcept(LoginActivity.class);
                                });
                    }
                });
            } else if (responseJson.multiLoginTip()) {
                // In this state, msg carries a JSON object whose "logintime" and "brand" fields
                // feed the dialog text.
                JSONObject json = JSONObject.parseObject(responseJson.getMsg());
                final String logintime = json.getString("logintime");
                final String brand = json.getString("brand");

                // Returning here exits onResponse entirely, so on the splash screen the date
                // strings and the unread event below are not updated for this response.
                if (activity instanceof SplashActivity) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(logTag, "创建......");
                        if (!(activity instanceof BaseActivity) || ((BaseActivity) activity).isDialogShow()) {
                            return;
                        }

                        String title,
                                content;
                        // A brand string that contains this device's model is treated as the same
                        // phone, so an expired-login text is shown. For example, brand "abc A1"
                        // with model "A1" picks the first text, while model "B2" picks the
                        // other-device text with time and brand.
                        if ((brand != null) &&
                                (Build.MODEL != null) &&
                                (brand.contains(Build.MODEL))) {
                            title = "登陆失效过期";
                            content = "请重新登陆";
                        } else {
                            title = "提醒：您已经在其他设备进行登陆操作";
                            content = "上次登录时间:" + logintime +
                                    "\n手机:" + brand +
                                    "\nTip:请重新登陆";
                        }

                        ((BaseActivity) activity).showDialog(title, content,
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    AppContext.getInstance().accountLogout();
                                    activity.startActivity(LoginActivity.createIntent());
                                    AppManager.getAppManager().finishAllActivityExcept(LoginActivity.class);
                                });
                    }
                });
            } else if (responseJson.invalidRequest()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(logTag, "创建......");
                        if (!(activity instanceof BaseActivity) || ((BaseActivity) activity).isDialogShow()) {
                            return;
                        }
                        ((BaseActivity) activity).showDialog("非法请求", "检测到非法请求，请重新登陆，谢谢合作",
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    AppContext.getInstance().accountLogout();
                                    activity.startActivity(LoginActivity.createIntent());
                                    AppManager.getAppManager().finishAllActivityExcept(LoginActivity.class);
                                });
                    }
                });
            } else if (responseJson.invalidAccount()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(logTag, "创建......");
                        if (!(activity instanceof BaseActivity) || ((BaseActivity) activity).isDialogShow()) {
                            return;
                        }
                        ((BaseActivity) activity).showDialog("账户已被禁用", "账户已被禁用，请重新登陆，谢谢合作",
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    AppContext.getInstance().accountLogout();
                                    activity.startActivity(LoginActivity.createIntent());
                                    AppManager.getAppManager().finishAllActivityExcept(LoginActivity.class);
                                });
                    }
                });
            } else if (responseJson.serverDbError()) {
                // Unlike the session states, a server database error only toasts and hides
                // progress, and the user stays logged in.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseApplication.showToast(activity.getString(R.string.tip_serverdb_exception));
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).hiddenProgress();
                        }
                    }
                });
            } else {
                //其他未知错误
                final ResponseJson errorJson = responseJson;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unknown states show the raw ret code and message from the envelope.
                        BaseApplication.showToast("错误码：" + errorJson.getRet() + ", " + errorJson.getMsg());
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).hiddenProgress();
                        }
                    }
                });
            }

            // When the envelope carries no server time, both date strings come from CommonUtils
            // instead.
            if (responseJson.getTime() == null) {
                hengDate = CommonUtils.getInstance().getData();
                xieDate = CommonUtils.getInstance().getXieData();
                AppContext.setNoClearString("today_time_heng", hengDate);
                AppContext.setNoClearString("today_time_xie", xieDate);
            } else {
                // With a server time, xieDate keeps the raw value and hengDate is that same value
                // converted by getChangeDateFormat.
                hengDate = CommonUtils.getInstance().getChangeDateFormat(responseJson.getTime());
                xieDate = responseJson.getTime();
                AppContext.setNoClearString("today_time_heng", hengDate);
                AppContext.setNoClearString("today_time_xie", xieDate);
            }


            // The event is posted from the worker thread, and its visible flag mirrors hasMsg on
            // the unread part of the envelope.
            if (responseJson.getUnread() != null) {
                Event.DiscoverRedPointEvent event = new Event.DiscoverRedPointEvent();
                event.visible = responseJson.getUnread().hasMsg();
                EventBus.getDefault().post(event);
            }

        } catch (JSONException e) {
            // Covers malformed JSON, the empty-body case thrown above, and a failed parse of the
            // inner data or the multi-login msg. The progress indicator is hidden before the
            // toast.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hiddenProgress();
                    }
                    BaseApplication.showToast(activity.getString(R.string.json_exception));
                    AppLog.e(logTag, response.toString() + " body:" + response.message());
                }
            });
        } catch (IOException e) {
            // A failed body read ends here. Unlike the JSON path, this does not hide the progress
            // indicator.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    BaseApplication.showToast(activity.getString(R.string.io_exception));
                    AppLog.e(logTag, response.toString());
                }
            });
        }
    }
}
