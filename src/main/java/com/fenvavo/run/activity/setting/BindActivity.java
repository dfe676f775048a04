/*
 * Shows and changes which third-party accounts (QQ, WeChat) and which phone number are linked to
 * the signed-in user. onResume fetches the current link state. Every server reply in this class
 * goes to the shared bindCallback, which dispatches on the request tag, updates the cached
 * userBindInfo, saves it through AppContext and redraws the status labels. Tapping a row either
 * starts a ShareSDK authorisation for status "1", which flows through ShareAuthListener into
 * bindPlatform, or sends an unbind request for status "4". QQ binds take one extra step: the union
 * id is fetched over plain OkHttp, and the bind request is enqueued only when that reply arrives.
 */
package com.fenvavo.run.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.plug.share.ShareHelper;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.entity.UserBindInfo;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;

import io.chgocn.plug.BaseApplication;
import io.chgocn.plug.activity.BaseActivity;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Platform from the latest authorisation started by handleSNSLogin. ShareAuthListener checks
     * that it is still valid before binding, and onDestroy stops ShareSDK only once it has been
     * set.
     */
    private Platform sharePlatform;
    /**
     * Cached link state, loaded from AppContext in onCreate and replaced by each user.userbind
     * reply. It can be null before that, which onClick and refreshBindViews guard against.
     */
    private UserBindInfo userBindInfo;
    private TextView phoneView;
    private TextView qqNameView;
    private TextView wechatNameView;

    /**
     * Nickname read from the PlatformDb in bindPlatform, so the bind success branch can store it.
     * A null or empty value leaves the stored nickname unchanged.
     */
    private String pendingNickname;

    private ApiCallback bindCallback = new ApiCallback(this) {

        @Override
        protected void onSuccess(com.squareup.okhttp.Response request, JSONObject result) {
            // Dispatches on the request tag; the cases use the same names that this class passes
            // to ApiClient.getRequestMap.
            switch ((String) request.request().tag()) {
                case "user.userbind":
                    // Replaces the whole cached object with the server's copy, then saves it
                    // locally.
                    userBindInfo = JSON.parseObject(result.toJSONString(), UserBindInfo.class);
                    AppContext.getInstance().saveUserBindInfo(userBindInfo);
                    break;
                case "user.qqBind":
                    // On a successful bind the status is set locally to "4" (bound, can unbind)
                    // and the label is redrawn at once, without waiting for another fetch.
                    userBindInfo.setQq("4");
                    if (pendingNickname != null && !pendingNickname.isEmpty()) {
                        userBindInfo.setQqNickName(pendingNickname);
                    }
                    updateBindStatus(userBindInfo.getQq(), R.id.bind_tv_isband_qq);
                    AppContext.getInstance().saveUserBindInfo(userBindInfo);
                    break;
                case "user.wxBind":
                    userBindInfo.setWx("4");
                    if (pendingNickname != null && !pendingNickname.isEmpty()) {
                        userBindInfo.setWxNickName(pendingNickname);
                    }
                    updateBindStatus(userBindInfo.getWx(), R.id.bind_tv_isband_wechat);
                    AppContext.getInstance().saveUserBindInfo(userBindInfo);
                    break;
                case "user.qqUnbind":
                    // Unbinding resets the status to "1" and clears the nickname. The empty status
                    // passed to updateBindStatus below matches no case, so the label's new text
                    // comes from the refreshBindViews call after the switch.
                    userBindInfo.setQq("1");
                    userBindInfo.setQqNickName("");
                    AppContext.showToastShort(getString(R.string.bind_remove_bind) + getString(R.string.success_change));
                    updateBindStatus("", R.id.bind_tv_isband_qq);
                    AppContext.getInstance().saveUserBindInfo(userBindInfo);
                    break;
                case "user.wxUnbind":
                    userBindInfo.setWx("1");
                    userBindInfo.setWxNickName("");
                    AppContext.showToastShort(getString(R.string.bind_remove_bind) + getString(R.string.success_change));
                    updateBindStatus("", R.id.bind_tv_isband_wechat);
                    AppContext.getInstance().saveUserBindInfo(userBindInfo);
                    break;
            }
            // Runs after every tag, so all labels and nicknames are redrawn from userBindInfo
            // after each successful reply.
            refreshBindViews();
        }

        @Override
        protected void onBeforeResponse(com.squareup.okhttp.Response request) {
            // Hides the progress dialog that was shown before each request sent from this class.
            hiddenProgress();
        }

        @Override
        protected void showCodeMessage(String code, com.squareup.okhttp.Response request, JSONObject result) {
            // Code "17" shows the server's own msg text as a toast; any other code gets the base
            // class's handling.
            if (code.equals("17")) {
                AppContext.showToast(result.getString("msg"));
            } else {
                super.showCodeMessage(code, request, result);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the locally saved state first; onResume draws it and then replaces it when the
        // fetch returns.
        userBindInfo = AppContext.getInstance().getUserBindInfo();
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (sharePlatform != null) {
            // ShareSDK is stopped only if an authorisation was started from this screen.
            ShareSDK.stopSDK(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, including the return from RebindPhoneActivity, so a changed
        // phone number appears. The cached state is drawn right away while the request is in
        // flight.
        showProgress(R.string.loading_wait);
        ApiClient.commonRequest(ApiClient.getRequestMap("user.userbind")).enqueue(bindCallback);
        refreshBindViews();
    }

    /**
     * Redraws all four status labels. A null or empty phone number leaves the phone view's text as
     * it was. A null nickname also keeps the old text, while an empty one clears it.
     */
    private void refreshBindViews() {
        if (null != userBindInfo) {
            updateBindStatus(userBindInfo.getPhone(), R.id.bind_tv_isband_phone);
            updateBindStatus(userBindInfo.getQq(), R.id.bind_tv_isband_qq);
            updateBindStatus(userBindInfo.getWx(), R.id.bind_tv_isband_wechat);
            updateBindStatus(userBindInfo.getSina(), R.id.bind_tv_isband_weibo);

            if (null != userBindInfo.getPhonenum() && !userBindInfo.getPhonenum().isEmpty()) {
                phoneView.setText(userBindInfo.getPhonenum());
            }

            if (userBindInfo.getWxNickName() != null) {
                wechatNameView.setText(userBindInfo.getWxNickName());
            }

            if (userBindInfo.getQqNickName() != null) {
                qqNameView.setText(userBindInfo.getQqNickName());
            }
        }
    }

    /**
     * Only the phone, QQ and WeChat rows get click handling; the Weibo status label is drawn but
     * has no action here.
     */
    private void initViews() {

        setTitle(getString(R.string.setting_bind));

        findViewById(R.id.bind_ll_phone).setOnClickListener(this);
        findViewById(R.id.bind_ll_qq).setOnClickListener(this);
        findViewById(R.id.bind_ll_wechat).setOnClickListener(this);

        phoneView = findViewById(R.id.bind_tv_phone);
        qqNameView = findViewById(R.id.bind_tv_qq);
        wechatNameView = findViewById(R.id.bind_tv_wechat);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_bind;
    }

    /**
     * 按状态码显示绑定状态 1:未绑定 4:已绑定，可解绑
     */
    private void updateBindStatus(String status, int viewId) {
        TextView tv = findViewById(viewId);
        tv.setVisibility(View.VISIBLE);

        // Maps status strings to statusType 0–3; for example "3" gives 2, the rebind text in
        // green. Any other value, including "", leaves -1, so the label is made visible but keeps
        // its previous text and colour. status must be non-null, because a switch on a null String
        // throws.
        int statusType = -1;
        switch (status) {
            case "1":
                statusType = 0;//未绑定
                break;
            case "2":
                statusType = 1;
                break;
            case "3":
                statusType = 2;
                break;
            case "4":
                statusType = 3;//已绑定
                break;
        }
        switch (statusType) {
            case 0:
                tv.setText(getString(R.string.bind_bind));
                tv.setTextColor(getResources().getColor(R.color.textPrimaryLight));
                break;
            case 1:
                tv.setText(getString(R.string.bind_bind_and_set_pwd));
                tv.setTextColor(getResources().getColor(R.color.textPrimaryLight));
                break;
            case 2:
                tv.setText(getString(R.string.bind_rebind));
                tv.setTextColor(getResources().getColor(R.color.green));
                break;
            case 3:
                // A bound phone number hides its label; INVISIBLE keeps the label's space in the
                // layout. Other rows show the unbind text in yellow.
                if (R.id.bind_tv_isband_phone != viewId) {
                    tv.setText(getString(R.string.bind_remove_bind));
                    tv.setTextColor(getResources().getColor(R.color.yellow));
                } else {
                    tv.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until some link state exists, either from the local save or from the
        // first fetch.
        if (userBindInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.bind_ll_phone:
                // The phone row always opens RebindPhoneActivity, whatever its status.
                startActivity(RebindPhoneActivity.createIntent());
                break;
            case R.id.bind_ll_qq:
                handleBindAction(userBindInfo.getQq(), QQ.NAME);
                break;
            case R.id.bind_ll_wechat:
                handleBindAction(userBindInfo.getWx(), Wechat.NAME);
                break;
        }
    }

    //按绑定状态授权绑定或解绑
    private void handleBindAction(String status, String name) {
        // Status "1" (not bound) starts authorisation, and "4" (bound) sends an unbind request;
        // other values start neither.
        showProgress(R.string.loading_wait);
        //跳转第三方授权登录
        if (status.equals("1")) {
            handleSNSLogin(name);
        } else if (status.equals("4")) {
            unbindPlatform(name);
        }
    }

    /**
     * 第三方授权登录
     */
    public void handleSNSLogin(String name) {
        showProgress(getString(R.string.loading_login));
        sharePlatform = ShareHelper.getLoginPlatform(this, name, new ShareAuthListener(this));
        // Clearing the stored account before showUser forces a new authorisation, so bindPlatform
        // reads a fresh token and user id from the PlatformDb.
        sharePlatform.removeAccount(true);
        sharePlatform.showUser(null);
    }

    private void bindPlatform(Platform platform) {

        // Builds the bind request from the PlatformDb filled by the authorisation: open id, token,
        // a fixed expires_in of "7200" and the nickname. WeChat also gets the unionid held in the
        // db.
        final PlatformDb db = platform.getDb();
        HashMap<String, String> hashMap = new HashMap<>();
        if (platform.getName().equalsIgnoreCase(QQ.NAME)) {
            hashMap = ApiClient.getRequestMap("user.qqBind");
            hashMap.put("qq_openid", db.getUserId());
            hashMap.put("qq_token", db.getToken());
            hashMap.put("qq_expires_in", "7200");
            hashMap.put("qq_nickname", db.getUserName());
        } else if (platform.getName().equalsIgnoreCase(Wechat.NAME)) {
            hashMap = ApiClient.getRequestMap("user.wxBind");
            hashMap.put("wx_openid", db.getUserId());
            hashMap.put("wx_token", db.getToken());
            hashMap.put("wx_expires_in", "7200");
            hashMap.put("wx_nickname", db.getUserName());
            hashMap.put("wx_unionid", db.get("unionid"));
        }

        pendingNickname = db.getUserName();

        // The QQ map has no union id yet, so it is sent only after fetchQqUnionIdAndBind adds
        // qq_unionid. Every other platform is sent immediately.
        if (platform.getName().equalsIgnoreCase(QQ.NAME)) {
            fetchQqUnionIdAndBind(db.getToken(), hashMap);
        } else {
            ApiClient.commonRequest(hashMap).enqueue(bindCallback);
        }
    }

    private void unbindPlatform(String name) {

        HashMap<String, String> hashMap = new HashMap<>();
        // The unbind request carries only what getRequestMap adds. Replies for QQ and WeChat are
        // handled by the unbind cases in bindCallback.
        if (name.equalsIgnoreCase(QQ.NAME)) {
            hashMap = ApiClient.getRequestMap("user.qqUnbind");
        } else if (name.equalsIgnoreCase(Wechat.NAME)) {
            hashMap = ApiClient.getRequestMap("user.wxUnbind");
        } else if (name.equalsIgnoreCase(SinaWeibo.NAME)) {
            hashMap = ApiClient.getRequestMap("user.sinaUnbind");
        }
        ApiClient.commonRequest(hashMap).enqueue(bindCallback);
    }

    /**
     * 第三方授权登录监听
     */
    private class ShareAuthListener extends ShareHelper.UserInfoListener {
        ShareAuthListener(Context ctx) {
            super(ctx);
        }

        @Override
        public void handleCompleteUserInfo(Message msg) {
            // Binding goes ahead only when msg.obj is a HashMap and sharePlatform is still valid;
            // an invalid platform shows the auth-failed toast. A non-map payload only hides the
            // progress dialog.
            if (msg.obj instanceof HashMap<?, ?>) {
                if (sharePlatform == null || !sharePlatform.isValid()) {
                    hiddenProgress();
                    AppContext.showToast(R.string.auth_failed);
                } else {
                    bindPlatform(sharePlatform);
                }
            } else {
                hiddenProgress();
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            super.onCancel(platform, action);
            // Without this, the progress dialog would stay up after the user cancels the
            // authorisation or it fails.
            hiddenProgress();
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            super.onError(platform, action, t);
            hiddenProgress();
        }
    }

    private void fetchQqUnionIdAndBind(String token, final HashMap<String, String> map) {
        // Asks the QQ OAuth me path for the token's union id. The host can be overridden by the
        // ks.qq.server system property, and the call uses its own OkHttp client rather than
        // ApiClient.
        String upUrl = System.getProperty("ks.qq.server", "https://graph.qq.com/") + "oauth2.0/me?access_token=" + token + "&unionid=1";

        final Request request = new Request.Builder()
                .url(upUrl)
                .build();

        final OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BaseApplication.showToast("获取信息失败，请重新登录获取token");
                hideProgressOnUiThread();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Reads the whole body as text. An empty body asks the user to sign in to QQ
                    // again and sends no bind.
                    String qqUnionId = response.body().string();
                    if (qqUnionId.isEmpty()) {
                        BaseApplication.showToast("请重新登录QQ");
                        hideProgressOnUiThread();
                    } else {
                        try {
                            // Keeps the text from the first "{" to the first "}". For example
                            // x{"unionid":"u1"}y becomes {"unionid":"u1"}, so qq_unionid is u1.
                            // With no "{" at all, indexOf gives -1 and substring throws, which the
                            // catch turns into the error toast.
                            qqUnionId = qqUnionId.substring(qqUnionId.indexOf("{"), qqUnionId.indexOf("}") + 1);
                            JSONObject json = JSON.parseObject(qqUnionId);
                            String unionid = json.getString("unionid");
                            map.put("qq_unionid", unionid);

                            // The bind request is enqueued from the UI thread, because OkHttp runs
                            // this callback on a worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.commonRequest(map).enqueue(bindCallback);
                                }
                            });
                        } catch (Exception e) {
                            BaseApplication.showToast("QQ unionId异常");
                            hideProgressOnUiThread();
                        }
                    }
                } else {
                    // A non-2xx reply closes the body without reading it and hides the progress
                    // dialog; no bind is sent.
                    response.body().close();
                    hideProgressOnUiThread();
                }
            }
        });
    }

    /**
     * Posts hiddenProgress to the main thread; it is used from the OkHttp callbacks above, which
     * run off that thread.
     */
    private void hideProgressOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hiddenProgress();
            }
        });
    }

    public static Intent createIntent() {
        // Builds the launch intent from the "setting.BIND" route key, which RouteBuilder resolves.
        return new RouteBuilder("setting.BIND").toIntent();
    }
}
