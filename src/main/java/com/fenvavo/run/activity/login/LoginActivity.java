/*
 * Signs a user in, either with a phone number and password or through QQ or WeChat authorization,
 * and then prepares local data before opening the home screen. The password button validates input
 * and sends a "user.login" request. The social buttons authorize through ShareSDK, and
 * SnsAuthListener then calls requestSnsLogin; QQ first fetches a union id. Every request reports
 * to the shared requestCallback. On success, handleLoginResponse switches the local database to
 * the account, then either opens the guide or fetches the user plan, then syncRecords, then
 * gotoHome. The fields params, snsLoginPending and recentTimeStamp carry state between these
 * asynchronous steps.
 */
package com.fenvavo.run.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.fenvavo.plug.share.ShareHelper;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.dao.UserTrainPlanCategoryDetail;
import com.fenvavo.run.entity.AuthAccount;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.UserPlan;
import com.fenvavo.run.click.DebouncedClickListener;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.rxnet.BaseNetSubscriber;
import com.fenvavo.run.utils.DeviceUuidFactory;
import com.fenvavo.run.utils.RunRecordManager;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.UserPlanHelper;
import com.squareup.okhttp.Response;

import io.chgocn.plug.BaseApplication;
import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private LocationHelper presenter;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private ImageButton pwdClearButton;
    private ImageButton usernameClearButton;
    /**
     * Filled by validateInput just before a password login. The clear buttons reset it to "".
     * After a successful login it is saved as "user_name" so the next visit can prefill the field.
     */
    private String phone;
    private String password;
    private Button loginButton;
    /**
     * Created in onResume only once a social platform exists. It is cancelled and released in
     * onDestroy so onFinish cannot run after the activity is gone.
     */
    private CountDownTimer timer;
    private InputMethodManager inputMethodManager;
    /**
     * Set by handleSNSLogin. While it is non-null, SnsAuthListener checks it and onResume arms the
     * timeout timer; onDestroy uses it to decide whether to stop ShareSDK.
     */
    private Platform platform;
    /**
     * Holds the parameters of the latest social login request. showCodeMessage serializes this map
     * for the bind flow, so it must still be set when the response arrives.
     */
    private HashMap<String, String> params;
    /**
     * Assigned in handleLoginResponse before syncRecords runs, and passed to RunRecordManager as
     * the starting point of the download.
     */
    private String recentTimeStamp; //最新的本地训练记录时间戳，用于同步云端。

    /**
     * One callback serves the password request and all social requests. Handlers tell them apart
     * by the request tag, whose values match the "service" names each request sets.
     */
    private ApiCallback requestCallback = new ApiCallback(this) {

        @Override
        protected void showNetworkError(com.squareup.okhttp.Request call, IOException e) {
            // Clears the pending flag, the progress dialog and the button state, so either login
            // path can be retried after a network failure.
            super.showNetworkError(call, e);
            snsLoginPending = false;
            hiddenProgress();
            setLoginButtonEnabled(true);
        }

        @Override
        protected void onSuccess(Response response, JSONObject json) {
            // A tag not listed here matches no case and does nothing. "login_by" records the path
            // used: "1" for password, "2" for QQ, "3" for WeChat, "4" for Sina.
            switch ((String) response.request().tag()) {
                case "user.login":
                    // Undoes the setClickable(false) that the login click handler applies before
                    // sending.
                    setLoginButtonEnabled(true);
                    // Persisted so that initViews prefills the username field on the next launch.
                    AppContext.setNoClearString("user_name", phone);
                    handleLoginResponse(json);
                    AppContext.setNoClearString("login_by", "1");
                    break;

                case "user.qq":
                    handleLoginResponse(json);
                    AppContext.setNoClearString("login_by", "2");
                    break;

                case "user.weixin":
                    handleLoginResponse(json);
                    AppContext.setNoClearString("login_by", "3");
                    break;
                case "user.sina":
                    handleLoginResponse(json);
                    AppContext.setNoClearString("login_by", "4");
                    break;
            }
        }

        @Override
        protected void showCodeMessage(String code, Response response, JSONObject json) {
            hiddenProgress();
            if (response.request().tag().equals("user.login")) {
                setLoginButtonEnabled(false);
                super.showCodeMessage(code, response, json);
            } else if (code.equals("137") && (response.request().tag().equals("user.weixin") || response.request().tag().equals("user.qq"))) {
                // Passes the social request parameters as a JSON string, so registration can reuse
                // the openid, token and nickname from this attempt.
                startActivity(RegisterActivity.createIntent().putExtra("type", "bind").putExtra("json", JSONObject.toJSONString(params)));
            }else {
                super.showCodeMessage(code, response, json);
            }
        }

        @Override
        protected void onCode15(Response response, JSONObject json) {
            // After the base handling for this code, the user is taken straight to the home
            // screen.
            super.onCode15(response, json);
            gotoHome();
        }
    };
    /**
     * True from handleSNSLogin until authorization is cancelled, fails or ends, or the QQ lookup
     * aborts. The resume timer reads it to decide whether to dismiss a progress dialog that is
     * still showing.
     */
    private boolean snsLoginPending = false;

    public static Intent createIntent() {
        return new RouteBuilder("login.LOGIN").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    /**
     * Builds the server request from the platform's stored authorization. The key prefix and
     * "service" value depend on the platform, and the expiry is always sent as the fixed string
     * "7200". An avatar is added unless noAvatar is true; noAvatar is unboxed, so it must not be
     * null. The "IMEI" key carries the device UUID string.
     */
    private void requestSnsLogin(Platform loginPlatform, Boolean noAvatar) {
        // 请求服务器
        PlatformDb db = loginPlatform.getDb();
        // A fresh map replaces the previous one, so the bind flow in showCodeMessage always sees
        // this attempt's values.
        params = new HashMap<>();
        if (loginPlatform.getName().equalsIgnoreCase(QQ.NAME)) {
            params.put("service", "user.qq");
            params.put("qq_openid", db.getUserId());
            params.put("qq_token", db.getToken());
            params.put("qq_expires_in", "7200");
            params.put("qq_nickname", db.getUserName());
        } else if (loginPlatform.getName().equalsIgnoreCase(Wechat.NAME)) {
            params.put("service", "user.weixin");
            params.put("wx_openid", db.getUserId());
            params.put("wx_token", db.getToken());
            params.put("wx_expires_in", "7200");
            params.put("wx_nickname", db.getUserName());
            params.put("wx_unionid", db.get("unionid"));
        } else if (loginPlatform.getName().equalsIgnoreCase(SinaWeibo.NAME)) {
            params.put("service", "user.sina");
            params.put("sina_openid", db.getUserId());
            params.put("sina_token", db.getToken());
            params.put("sina_expires_in", "7200");
            params.put("sina_nickname", db.getUserName());
        }
        if (!noAvatar) {
            params.put("avatar", db.getUserIcon());
        }
        params.put("brand", "android " + android.os.Build.MODEL);

        // Coordinates are sent only when the stored value differs from the "0.0" default. For
        // example, lng "0.0" with lat "31.2" sends only "latitude".
        if (!AppContext.getNoClearString("lng", "0.0").equals("0.0")) {
            params.put("longitude", AppContext.getNoClearString("lng", "0.0"));
        }
        if (!AppContext.getNoClearString("lat", "0.0").equals("0.0")) {
            params.put("latitude", AppContext.getNoClearString("lat", "0.0"));
        }
        DeviceUuidFactory deviceIdHelper = new DeviceUuidFactory(this);
        UUID deviceUuid = deviceIdHelper.getDeviceUuid();
        params.put("IMEI", deviceUuid.toString());

        // QQ must first obtain a union id, so for QQ the request is sent from fetchQqUnionId's
        // callback instead of from here.
        if (loginPlatform.getName().equalsIgnoreCase(QQ.NAME)) {
            fetchQqUnionId(db.getToken(), params);
        }else {
            ApiClient.commonRequest(params).enqueue(requestCallback);
        }
    }

    private void handleLoginResponse(JSONObject json) {
        // The same "info" object is parsed twice: here as AuthAccount for the account and session
        // data, and below as KSUserInfo for the profile.
        AuthAccount account = JSON.parseObject(json.getString("info"), AuthAccount.class);
        AppContext.set("run_times", Integer.valueOf(account.getRun_times()));
        // Binding is attempted before anything else is stored; its result is only logged and never
        // stops the login.
        bindPushAlias(account.getKsid());

        // 删除旧的登录数据库
        deleteDatabase("ks_db");

        // Order matters here. The account is stored first, shared data is cleared, and then the
        // helper is closed before its name changes and reopened afterwards. Each account therefore
        // gets its own database named after its ksid, e.g. ksid 1024 gives the name "1024".
        AppContext.set("ksid", account.getKsid());
        AppContext.getInstance().saveAuthAccount(account);

        // 清除本地数据
        DbService.getInstance(LoginActivity.this).clear();

        // 切换并初始化数据库
        AppContext.getInstance().get_dbHelper().close();
        AppContext.getInstance().get_dbHelper().setDB_NAME("" + account.getKsid());
        AppContext.getInstance().get_dbHelper().open(getApplicationContext());

        KSUserInfo userInfo = JSON.parseObject(json.getString("info"), KSUserInfo.class);
        AppContext.getInstance().saveUserInfo(userInfo);

        // Guide value "0" sends the user to GuideActivity with the raw "info" JSON. In that case
        // no plan fetch or record sync happens here, and this activity stays open.
        if (account.getGuide().equals("0")) {
            // 需要进入引导页
            AppContext.set("auth_account", "");
            startActivity(GuideActivity.createIntent().putExtra("info", json.getString("info")));
            hiddenProgress();

        } else {  // 已完成引导
            recentTimeStamp = DbService.getInstance(this).getRecentTimeStamp();
            // 以本地第一个训练计划的id获取用户计划
            List<UserTrainPlanCategoryDetail> categoryDetailList = DbService.getInstance(this).loadAllUserTrainPlanCategoryDetailList();
            UserPlanHelper userPlan = new UserPlanHelper(this);
            // The plan id is taken from the first locally stored category detail. With no local
            // details an empty id is sent.
            userPlan.getUserPlan(categoryDetailList.size() > 0
            ? String.valueOf(categoryDetailList.get(0).getUser_plan_id()) : "")
                    .subscribe(new BaseNetSubscriber<UserPlan>(this) {

                        @Override
                        public void onNext(UserPlan object) {
                            super.onNext(object);
                        }

                        @Override
                        protected void handleKsError(KsApiException e) {
                            /*601：无训练计划，删除本地训练计划数据*/
                            if (e.getCode().equals("601")) {
                                // Other KS error codes are ignored here, and in every case the
                                // subscriber still reaches onError or onCompleted, which both go
                                // on to syncRecords.
                                Logger.e(TAG, "删除训练计划");
                                DbService.getInstance(LoginActivity.this).deleteAllUserTrainPlanDetail();
                                DbService.getInstance(LoginActivity.this).deleteAllUserTrainPlanCategoryDetail();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed plan fetch does not block login: the dialog is hidden and
                            // record sync still runs.
                            super.onError(e);
                            hiddenProgress();
                            syncRecords();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            syncRecords();
                        }
                    });

        }
    }

    /**
     * Turns push on if it is off, then binds the account's ksid as the push alias. Both branches
     * bind; they differ only in the log text.
     */
    private void bindPushAlias(String ksid) {
        if (!PushManager.getInstance().isPushTurnedOn(BaseApplication.context())) {
            PushManager.getInstance().turnOnPush(BaseApplication.context());
            boolean result = PushManager.getInstance().bindAlias(BaseApplication.context(), ksid);
            Logger.e(TAG, "开启推送，绑定" + (result ? "成功" : "失败"));
        } else {
            boolean result = PushManager.getInstance().bindAlias(BaseApplication.context(), ksid);
            Logger.e(TAG, "已经开启推送，绑定" + (result ? "成功" : "失败"));
        }
    }

    /**
     * 获取QQunionId
     * @param accessToken
     */
    private void fetchQqUnionId(String accessToken, HashMap<String, String> params1) {
        final String url = System.getProperty("ks.qq.server", "https://graph.qq.com/") + "oauth2.0/me?access_token="
                + accessToken + "&unionid=1";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BaseApplication.showToast("获取信息失败，请重新登录获取token");
                abortSnsLogin();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseStr = response.body().string();
                    // An empty body carries no union id, so the QQ login is abandoned.
                    if (responseStr.isEmpty()) {
                        BaseApplication.showToast("请重新登录QQ");
                        abortSnsLogin();
                    } else {
                        /**
                         * 返回格式
                         * response={"client_id":"APPID","openid":"OPENID","unionid":"UNIONID"} ;
                         */
                            try {
                                // Cuts the text from the first "{" to the first "}" inclusive. For
                                // example, a reply of callback(
                                // {"client_id":"a","openid":"b","unionid":"c"} ); gives unionid
                                // "c". If there is no "{", indexOf returns -1 and substring
                                // throws, which the catch below turns into an abort.
                                String finalJson = responseStr.substring(
                                        responseStr.indexOf("{"),
                                        responseStr.indexOf("}") + 1);
                                JSONObject jsonObject = JSON.parseObject(finalJson);
                                String unionId = jsonObject.getString("unionid");
                                params1.put("qq_unionid", unionId);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Enqueued from the UI thread, so requestCallback's UI
                                        // work starts from the main thread.
                                        ApiClient.commonRequest(params1).enqueue(requestCallback);
                                    }
                                });
                            } catch (Exception e) {
                                BaseApplication.showToast("QQ unionId异常");
                                abortSnsLogin();
                            }

                    }
                } else {
                    // The body is closed because it is not read on this path.
                    response.body().close();
                    BaseApplication.showToast("获取信息失败，请重新登录获取token");
                    abortSnsLogin();
                }
            }
        });
    }

    /**
     * Called from OkHttp callbacks, so the flag reset and dialog dismissal are posted to the UI
     * thread.
     */
    private void abortSnsLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                snsLoginPending = false;
                hiddenProgress();
            }
        });
    }

    /**
     * The enabled branch restores clickability and the normal colours. The disabled branch changes
     * only the colours, so callers that must block clicks call setClickable(false) themselves.
     */
    private void setLoginButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.color.colorButtonNormal);
            loginButton.setTextColor(getResources().getColor(R.color.primary_thin));
        } else {
            loginButton.setBackgroundResource(R.color.colorButtonGrayWhite);
            loginButton.setTextColor(getResources().getColor(R.color.textPrimaryLight));
        }
    }

    /**
     * Only QQ and WeChat start authorization; the Weibo button just shows a not-supported toast.
     */
    private void bindSnsButtons() {
        findViewById(R.id.login_webo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppContext.showToast("新浪微博登录暂不支持！");
            }
        });

        findViewById(R.id.login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSNSLogin(QQ.NAME);
            }
        });

        findViewById(R.id.login_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSNSLogin(Wechat.NAME);
            }
        });
    }

    private void initViews() {
        setTitle(R.string.login);
        loginButton = findViewById(R.id.login_login);
        findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(RegisterActivity.createIntent().putExtra("type", "register"));
            }
        });
        findViewById(R.id.login_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ForgetPassActivity.createIntent().putExtra("type", "forgetPwd"));
            }
        });

        passwordEdit = findViewById(R.id.login_password);
        pwdClearButton = findViewById(R.id.login_pwd_clear);
        usernameEdit = findViewById(R.id.login_username);
        usernameClearButton = findViewById(R.id.login_username_clear);

        CheckBox pwdVisiable = findViewById(R.id.login_pwd_visible);
        pwdVisiable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 记录光标的位置
                int pos = passwordEdit.getSelectionStart();
                passwordEdit.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());

                passwordEdit.postInvalidate();
                // 切换后恢复光标位置
                if (passwordEdit.getText().length() > 0) {
                    passwordEdit.setSelection(pos);
                }
            }
        });

        pwdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both the field and its cached value, so a later validateInput reads fresh
                // input.
                if (view.getVisibility() == View.VISIBLE) {
                    passwordEdit.setText("");
                    password = "";
                }
            }
        });

        usernameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getVisibility() == View.VISIBLE) {
                    usernameEdit.setText("");
                    phone = "";
                }
            }
        });

        // This listener and the username one below keep at most one clear button visible, the
        // focused field's, and show it only when that field has text.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    usernameClearButton.setVisibility(View.INVISIBLE);
                    if (passwordEdit.getText().length() > 0) {
                        pwdClearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    pwdClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    pwdClearButton.setVisibility(View.INVISIBLE);
                    if (usernameEdit.getText().length() > 0) {
                        usernameClearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    usernameClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-evaluates the button state, then shows the clear button only for a
                // non-empty, focused field.
                updateLoginButtonState();
                if (usernameEdit.getText().length() != 0 && usernameEdit.hasFocus()) {
                    usernameClearButton.setVisibility(View.VISIBLE);
                } else {
                    usernameClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Set after the watcher is attached, so a prefilled saved number immediately updates the
        // button state.
        usernameEdit.setText(AppContext.getNoClearString("user_name", ""));

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButtonState();
                if (passwordEdit.getText().length() != 0 && passwordEdit.hasFocus()) {
                    pwdClearButton.setVisibility(View.VISIBLE);
                } else {
                    pwdClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        loginButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {

                // validateInput also copies the field text into phone and password. The button is
                // made unclickable until the response or a network error re-enables it. The
                // password is sent only as the digest returned by CommonUtils.getMD5.
                if (validateInput()) {
                    loginButton.setClickable(false);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("service", "user.login");
                    params.put("phone", phone);
                    params.put("pwd", CommonUtils.getInstance().getMD5(password));
                    params.put("brand", "android " + android.os.Build.MODEL);
                    if (!AppContext.getNoClearString("lng", "0.0").equals("0.0")) {
                        params.put("longitude", AppContext.getNoClearString("lng", "0.0"));
                    }
                    if (!AppContext.getNoClearString("lat", "0.0").equals("0.0")) {
                        params.put("latitude", AppContext.getNoClearString("lat", "0.0"));
                    }

                    showProgress(getString(R.string.loading_login));

                    ApiClient.commonRequest(params).enqueue(requestCallback);
                }
            }
        });
    }

    /**
     * A lighter check than validateInput that only drives the button's look. It requires a
     * username of exactly 11 characters and a password of 6 to 20 characters; content is not
     * checked. For example, "1" followed by ten digits with a 6-character password enables the
     * button.
     */
    private boolean updateLoginButtonState() {
        String phone = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (!phone.isEmpty() && phone.length() == 11 && !password.isEmpty() &&
                password.length() >= 6 && password.length() <= 20) {
            setLoginButtonEnabled(true);
            return true;
        } else {
            setLoginButtonEnabled(false);
        }
        return false;
    }

    /**
     * Downloads the training records newer than recentTimeStamp. Completion, KS errors and generic
     * errors each end in gotoHome; the generic case also shows the error message.
     */
    private void syncRecords() {
        RunRecordManager _recordManager = new RunRecordManager(this);
        _recordManager.getAllRecords(recentTimeStamp).subscribe(new BaseNetSubscriber<Object>(LoginActivity.this) {
            @Override
            protected void handleKsError(KsApiException e) {
                gotoHome();
            }

            @Override
            protected void handleGenericError(Throwable e) {
                super.handleGenericError(e);
                gotoHome();
                AppContext.showToast("download record with an error: " + e.getMessage());

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCompleted() {
                gotoHome();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hiddenProgress();
            }

            @Override
            public void onNext(Object o) {
                super.onNext(o);
            }
        });

    }

    /**
     * Hides the dialog before leaving, then starts HomeActivity and closes an activity through
     * AppManager.
     */
    private void gotoHome() {
        hiddenProgress();
        startActivity(HomeActivity.createIntent(LoginActivity.this, false));
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. The phone must
     * fully match an optional "+digits" prefix followed by "1" and ten digits, so "+86" plus "1"
     * and ten digits passes while "12345" fails. The password must be 6 to 20 ASCII letters or
     * digits, and both length and character failures show the same message.
     */
    private boolean validateInput() {
        phone = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (phone.isEmpty() || password.isEmpty()) {
            AppContext.showToast(getResources().getString(R.string.error_null_username_and_pwd));
            return false;
        } else if (!Pattern.matches("(\\+\\d+)?1\\d{10}$", phone)) {
            AppContext.showToast(getString(R.string.tip_phone_error));
            return false;
        } else if (password.length() < 6 || password.length() > 20) {
            //密码由大写字母、小写字母或数字组成，长度6-20位
            AppContext.showToast(getResources().getString(R.string.error_number_pwd));
            return false;
        } else if (!Pattern.matches("^[A-Za-z0-9]+$", password)) {
            AppContext.showToast(getResources().getString(R.string.error_number_pwd));
            return false;
        }
        return true;
    }

    /**
     * Marks the attempt pending and shows progress before authorization starts.
     * removeAccount(true) drops any cached authorization, so showUser(null) authorizes again and
     * fetches the current user's own profile. The result reaches SnsAuthListener.
     */
    public void handleSNSLogin(String snsKey) {
        snsLoginPending = true;
        showProgress(getString(R.string.loading_login));
        platform = ShareHelper.getLoginPlatform(this, snsKey, new SnsAuthListener(this));
        platform.removeAccount(true);
        platform.showUser(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearPwdMsgEvent(Event.ClearPwdMsgEvent event) {
        // The null check on passwordEdit guards against an event arriving before initViews has
        // looked the field up.
        if (event != null && event.type && passwordEdit != null) {
            passwordEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are built and unregistered in onDestroy, matching this
        // activity's lifetime.
        EventBus.getDefault().register(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        presenter = new com.fenvavo.run.activity.login.LocationHelper(this);
        initViews();
        bindSnsButtons();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // ShareSDK is stopped only if a social login was started, then the platform reference is
        // dropped.
        if (platform != null) {
            ShareSDK.stopSDK(this);
            platform = null;
        }
        presenter = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        hiddenProgress();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only after a social login has started, typically when the user returns from the
        // authorization screen. After 3 seconds, if the platform still has no user id and the
        // attempt is still pending, the dialog is dismissed. The 1-second ticks do nothing.
        if (platform != null) {
            //如果没有创建，就新建一个
            if (timer == null) {
                timer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        if (platform != null && (platform.getDb().getUserId() == null || platform.getDb().getUserId().isEmpty())) {
                            if (snsLoginPending) {
                                hiddenProgress();
                                snsLoginPending = false;
                            }
                        }
                    }
                };
                timer.start();
            } else {
                // Restarting resets the countdown to the full 3 seconds on each resume.
                timer.cancel();
                timer.start();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity only receives touches that no view consumed, so tapping empty space hides
        // the soft keyboard for the focused field.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }

    /**
     * Handles ShareSDK's result for the profile request, and clears the pending flag and dialog on
     * every outcome except the one that continues to the server.
     */
    private class SnsAuthListener extends ShareHelper.UserInfoListener {

        SnsAuthListener(Context context) {
            super(context);
        }

        @Override
        public void handleCompleteUserInfo(Message msg) {

            // A HashMap payload means profile data arrived. The login goes on only if the platform
            // still holds a valid authorization; otherwise an auth-failed toast is shown. Any
            // other payload stops the attempt without a toast.
            if (msg.obj instanceof HashMap) {
                if (platform != null && platform.isValid()) {
                    //参数为false时上传头像
                    requestSnsLogin(platform, false);
                } else {
                    hiddenProgress();
                    AppContext.showToast(R.string.auth_failed);
                    snsLoginPending = false;
                }
            } else {
                hiddenProgress();
                snsLoginPending = false;
            }
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            super.onCancel(arg0, arg1);
            hiddenProgress();
            snsLoginPending = false;
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            super.onError(arg0, arg1, arg2);
            hiddenProgress();
            snsLoginPending = false;
        }

    }

}
