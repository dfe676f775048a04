/*
 * Handles both phone registration and binding a phone to a social login. The intent extra "type"
 * picks the title, and "json" holds optional login data from the other account. Text watchers
 * re-check the three fields on each edit to restyle the register button, while a tap on the button
 * runs stricter validation and sends one request. Requesting an SMS code and registering share one
 * ApiCallback, which dispatches on the request tag. A successful "sms.get" starts a 60-second
 * countdown on the code button, and a successful register or bind opens GuideActivity with the
 * returned info and closes this screen.
 */
package com.fenvavo.run.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.debug.log.DebugLog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.DeviceUuidFactory;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
    /**
     * phone, smsCode and password are filled by validateInputs from the trimmed fields just before
     * sending, and the clear buttons reset them. onRegisterSuccess saves phone as the user name.
     */
    private String phone;
    private String smsCode;
    private String password;
    /**
     * Empty for plain registration. Otherwise it holds a JSON object whose "service" field decides
     * which bind service is called.
     */
    private String jsonInfo;
    private boolean isRegister;
    private EditText phoneEdit;
    private EditText smsEdit;
    private EditText pwdEdit;
    private ImageView phoneClear;
    private ImageView smsClear;
    private ImageView pwdClear;
    private Button registerButton;
    private Button smsButton;
    private CountDownTimer countDownTimer;

    /**
     * 根据输入是否完整切换注册按钮样式
     */
    private void updateRegisterButton(boolean active) {
        if (active) {
            registerButton.setClickable(true);
            registerButton.setBackgroundResource(R.color.colorButtonNormal);
            registerButton.setTextColor(getResources().getColor(R.color.primary_thin));
        } else {
            registerButton.setBackgroundResource(R.color.colorButtonGrayWhite);
            registerButton.setTextColor(getResources().getColor(R.color.textPrimaryLight));
        }
    }

    public static Intent createIntent() {
        return new RouteBuilder("login.REGISTER").toIntent();
    }

    /**
     * 绑定所有控件
     */
    private void initViews() {
        // isRegister picks the registration title; any other type gets the bind-phone title.
        setTitle((isRegister ? R.string.register_register : R.string.bind_bind_phone));
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        titleView.setTextColor(getResources().getColor(R.color.textPrimaryLight));
        ((ImageButton) getToolbarNavigationView()).setImageDrawable(getResources().getDrawable(R.drawable.ic_previous_unenable));
        CheckBox pwdCheckBox = findViewById(R.id.register_pwd_visible);
        pwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cursor position is saved before the transformation swap and restored after
                // it, so toggling visibility keeps the caret in place. The restore is skipped when
                // the field is empty.
                int index = pwdEdit.getSelectionStart();
                pwdEdit.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                pwdEdit.postInvalidate();
                if (pwdEdit.getText().length() > 0)
                    pwdEdit.setSelection(index);
            }
        });
        findViewById(R.id.protocol)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ProtocolActivity.createIntent());
                    }
                });

        phoneEdit = ((EditText) findViewById(R.id.register_edit_phone));
        phoneClear = findViewById(R.id.register_phone_clear);
        bindClearButton(phoneEdit, phoneClear);
        smsEdit = ((EditText) findViewById(R.id.register_edit_sms));
        smsClear = findViewById(R.id.register_sms_clear);
        bindClearButton(smsEdit, smsClear);
        smsButton = findViewById(R.id.register_btn_sms_timer);
        pwdEdit = ((EditText) findViewById(R.id.register_edit_pwd));
        pwdClear = findViewById(R.id.register_pwd_clear);
        bindClearButton(pwdEdit, pwdClear);

        registerButton = findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    showProgress(R.string.loading_wait);
                    Map<String, String> maps;
                    // Without json, this is a fresh phone registration carrying the device UUID,
                    // the model and the stored coordinates. A coordinate still equal to the
                    // default "0.0" is left out.
                    if (jsonInfo.isEmpty()) {
                        maps = new HashMap<>();
                        maps.put("service", "user.phoneReg");
                        DeviceUuidFactory factory = new DeviceUuidFactory(RegisterActivity.this);
                        maps.put("IMEI", factory.getDeviceUuid().toString());
                        maps.put("brand", "android " + Build.MODEL);
                        if (!AppContext.getNoClearString("lng", "0.0").equals("0.0"))
                            maps.put("longitude", AppContext.getNoClearString("lng", "0.0"));
                        if (!AppContext.getNoClearString("lat", "0.0").equals("0.0"))
                            maps.put("latitude", AppContext.getNoClearString("lat", "0.0"));
                    } else {
                        DebugLog.i(jsonInfo);
                        // The social-login payload becomes the request body, with its login
                        // service rewritten to the matching bind service. Any other service value
                        // is sent unchanged.
                        maps = JSON.parseObject(jsonInfo, Map.class);
                        if (maps.get("service").equals("user.weixin")) {
                            maps.put("service", "user.phoneBindWeixin");
                        } else if (maps.get("service").equals("user.qq")) {
                            maps.put("service", "user.phoneBindQq");
                        }
                    }
                    // These fields are put last, so they overwrite same-named keys taken from
                    // json. The password is sent as the value returned by getMD5, not as plain
                    // text.
                    maps.put("phone", phone);
                    maps.put("pwd", (CommonUtils.getInstance().getMD5(password)));
                    maps.put("verifyCode", smsCode);
                    DebugLog.i(maps);
                    ApiClient.commonRequest(maps)
                            .enqueue(apiCallback);
                }
            }
        });
        // Runs 60 s with 1 s ticks. The label shows whole seconds left, so a tick at 59999 ms
        // shows 59 followed by the tip text. onFinish restores the button.
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                smsButton.setEnabled(false);
                smsButton.setBackgroundResource(R.color.colorButtonGrayWhite);
                smsButton.setTextColor(getResources().getColor(R.color.textPrimaryLight));
                smsButton.setText(millisUntilFinished / 1000L + getString(R.string.forget_tip_getcode_time));
            }

            @Override
            public void onFinish() {
                smsButton.setEnabled(true);
                smsButton.setBackgroundResource(R.color.colorButtonNormal);
                smsButton.setTextColor(getResources().getColor(R.color.primary_thin));
                smsButton.setText(getString(R.string.register_get_code));
            }
        };
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = phoneEdit.getText().toString();
                // Accepts an optional "+digits" prefix followed by 1 and ten digits, so both
                // "12345678901" and "+8612345678901" match.
                if (!Pattern.matches("(\\+\\d+)?1\\d{10}$", tel)) {
                    AppContext.showToast(getString(R.string.tip_phone_error));
                } else {
                    Map<String, String> maps = new HashMap<>();
                    maps.put("service", "sms.get");
                    maps.put("phone", tel);
                    maps.put("handle", "1");
                    ApiClient.commonRequest(maps)
                            .enqueue(apiCallback);
                    // Disabled at once to block repeated taps. It is re-enabled by showCodeMessage
                    // on an error reply, or by the countdown's onFinish.
                    smsButton.setEnabled(false);
                }
            }
        });

    }

    /**
     * 验证栏目的正确性
     */
    private boolean checkInputValid() {
        String phoneStr = phoneEdit.getText().toString();
        String codeStr = smsEdit.getText().toString().trim();
        String pwdStr = pwdEdit.getText().toString();
        // Length-only check run on every edit: a 4-character code, an 11-character phone and a 6
        // to 20 character password. Their contents are checked later by validateInputs.
        boolean isValid = !codeStr.isEmpty() && codeStr.length() == 4
                && !phoneStr.isEmpty() && phoneStr.length() == 11
                && !pwdStr.isEmpty() && pwdStr.length() >= 6 && pwdStr.length() <= 20;
        updateRegisterButton(isValid);
        return isValid;
    }

    /**
     * 验证输入合法性，返回真表示输入正确
     */
    private boolean validateInputs() {
        boolean isValid = true;
        phone = phoneEdit.getText().toString().trim();
        smsCode = smsEdit.getText().toString().trim();
        password = pwdEdit.getText().toString().trim();
        // Checks stop at the first failure, so each tap shows one toast. The order is phone
        // pattern, then a 4-character code, then no emoji, then 6 to 20 by getStrLength and ASCII
        // letters and digits only. For example, "abc123" passes and "abc 12" fails the pattern.
        if (!Pattern.matches("(\\+\\d+)?1\\d{10}$", phone)) {
            AppContext.showToast(getString(R.string.tip_phone_error));
            isValid = false;
        } else {
            if (null == smsCode || smsCode.length() != 4) {
                AppContext.showToast(getString(R.string.tip_sms));
                isValid = false;
            } else {
                if (CommonUtils.getInstance().containsEmoji(password)) {
                    AppContext.showToast("密码中包含非法表情");
                    isValid = false;
                } else {
                    if (CommonUtils.getInstance().getStrLength(password) < 6
                            || CommonUtils.getInstance().getStrLength(password) > 20
                            || !Pattern.matches("^[A-Za-z0-9]+$", password)) {
                        AppContext.showToast(getString(R.string.error_number_pwd));
                        isValid = false;
                    }
                }
            }
        }
        return isValid;
    }

    private void bindClearButton(final EditText editText, final View clearButton) {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which re-checks validity and hides
                // this clear button.
                if (v.getVisibility() == View.VISIBLE) {
                    editText.setText("");
                    if (editText == phoneEdit) {
                        phone = "";
                    } else if (editText == smsEdit) {
                        smsCode = "";
                    } else if (editText == pwdEdit) {
                        password = "";
                    }
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int from, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs for any of the three fields, so the button style always reflects all of
                // them together.
                checkInputValid();
                if (editText.getText().length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the focused field's clear button may show, and only when that field has
                // text; the other two are hidden.
                if (hasFocus) {
                    int visType = editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE;
                    clearButton.setVisibility(visType);
                    if (editText == phoneEdit) {
                        smsClear.setVisibility(View.INVISIBLE);
                        pwdClear.setVisibility(View.INVISIBLE);
                    } else if (editText == smsEdit) {
                        phoneClear.setVisibility(View.INVISIBLE);
                        pwdClear.setVisibility(View.INVISIBLE);
                    } else if (editText == pwdEdit) {
                        phoneClear.setVisibility(View.INVISIBLE);
                        smsClear.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 注册成功：保存用户名并进入引导页
     *
     * @param string 响应的数据
     */
    private void onRegisterSuccess(String string) {
        AppContext.showToastShort("恭喜您注册成功");
        AppContext.set("auth_account", "");
        // The server's info string is passed to GuideActivity as the "info" extra. The phone is
        // saved as user name before this screen is finished through AppManager.
        startActivity(GuideActivity.createIntent().putExtra("info", string));
        AppContext.setNoClearString("user_name", phone);
        AppManager.getAppManager().finishActivity(RegisterActivity.class);
    }

    private ApiCallback apiCallback = new ApiCallback(this) {
        @Override
        protected void onBeforeResponse(Response response) {
            // Hides the progress shown by the register tap before the response is handled.
            hiddenProgress();
        }

        @Override
        protected void onSuccess(Response response, JSONObject resultJson) {
            // The tag is compared with the service names this screen sends; a tag that matches
            // none of them is ignored.
            switch ((String) response.request()
                    .tag()) {
                case "sms.get":
                    AppContext.showToast(getString(R.string.tip_sms_send));
                    countDownTimer.start();
                    break;
                case "user.phoneReg":
                    onRegisterSuccess(resultJson.getString("info"));
                    break;
                case "user.phoneBindWeixin":
                    onRegisterSuccess(resultJson.getString("info"));
                    break;
                case "user.phoneBindQq":
                    onRegisterSuccess(resultJson.getString("info"));
                    break;
            }
        }

        @Override
        protected void showCodeMessage(final String code, Response response, JSONObject resultJson) {
            // Runs for any error code reply, including a failed registration, and re-enables the
            // code button so an SMS request can be retried.
            super.showCodeMessage(code, response, resultJson);
            smsButton.setEnabled(true);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras. A "type" equal to "register" selects
        // registration, and any other value, or none, selects binding.
        isRegister = getIntent().getExtras()
                .getString("type", "")
                .equals("register");
        jsonInfo = getIntent().getExtras()
                .getString("json", "");
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no tick updates the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down that reaches the activity hides the keyboard while a focused view is
        // attached to a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus()
                    .getWindowToken() != null) {
                CommonUtils.getInstance()
                        .hideKeyBoard(RegisterActivity.this);
            }
        }
        return super.onTouchEvent(event);
    }
}
