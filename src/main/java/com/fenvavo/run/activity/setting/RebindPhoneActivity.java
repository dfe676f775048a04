/*
 * Lets the user bind or rebind a phone number: the get-code button requests an SMS code, and the
 * action button sends the number, the code and, in one mode, an MD5 of the password. The mode
 * comes from the stored bind info's phone value: for "1" or "2" the password row is used and
 * checked, and for "3" it is hidden. Both requests share one callback that switches on the request
 * tag. A successful SMS request starts a 60-second countdown that locks the button, and a
 * successful bind saves the new number and closes the screen.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.entity.UserBindInfo;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 重新绑定手机
 */
public class RebindPhoneActivity extends BaseActivity {

    private EditText phoneEdit; // 手机
    private EditText codeEdit;  // 验证码
    /**
     * Only assigned when the bind info's phone value is "1" or "2"; otherwise it stays null, and
     * only the password branches of validateInput read it.
     */
    private EditText pwdEdit;   // 密码

    /**
     * Starts as "" and is overwritten from the input on each code request and each validation; the
     * bind success handler stores whatever value it holds at that moment.
     */
    private String phone = "";  // 手机
    private String verifyCode;  // 短信验证码
    private String pwd;         // 密码

    private Button smsButton;   // 获取验证码按钮
    private CountDownTimer countDownTimer; // 倒计时

    public static Intent createIntent() {
        return new RouteBuilder("setting.REBINDPHONE").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rebind_phone;
    }

    @Override
    protected String getActionText() {
        return getString(R.string.complete);
    }

    @Override
    protected void submit() {
        // The action-button press runs the base handling first, then validation and the bind
        // request.
        super.submit();
        submitRebind();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no tick or finish callback touches the button after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 页面初始化
     */
    private void initViews() {

        // All three branches test the same stored value; any other value leaves the title and the
        // password row as the layout defines them, with pwdEdit null.
        if (AppContext.getInstance().getUserBindInfo().getPhone().equals("1") ||
                AppContext.getInstance().getUserBindInfo().getPhone().equals("2")) {
            setTitle(getString(R.string.bind_bind_phone));
            pwdEdit = findViewById(R.id.rebind_phone_edit_pwd);
        } else if (AppContext.getInstance().getUserBindInfo().getPhone().equals("3")) {
            setTitle(getString(R.string.bind_rebind_phone));
            View rlPwd = findViewById(R.id.rebind_phone_rl_pwd);
            rlPwd.setVisibility(View.GONE);
        }

        codeEdit = findViewById(R.id.rebind_phone_code_edit);
        smsButton = findViewById(R.id.rebind_phone_getcode);
        smsButton.setText(getString(R.string.tip_getsms));
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is re-read on every tap. Pattern.matches needs the whole string to
                // match an optional "+" and digits, then "1" and ten more digits, so "12345678901"
                // and "+8612345678901" pass, while "2345678901" fails.
                phone = phoneEdit.getText().toString().trim();
                // 手机号验证
                if (phone == null || phone.isEmpty() || !Pattern.matches("(\\+\\d+)?1\\d{10}$", phone)) {
                    AppContext.showToast(getString(R.string.tip_phone_error));
                    return;
                }
                // This progress indicator is hidden by the shared callback's onBeforeResponse when
                // the reply arrives.
                showProgress(R.string.loading_wait);
                Map<String, String> map = ApiClient.getRequestMap("sms.get");
                map.put("phone", phone);
                map.put("handle", "3");
                // The request is asynchronous; focus moves to the code field right away, before
                // any reply.
                ApiClient.commonRequest(map).enqueue(requestCallback);
                // 重新获取时，焦点重置
                codeEdit.requestFocus();
            }
        });

        // 倒计时
        countDownTimer = new CountDownTimer(60000, 1000) {
            /**
             * Callback fired on regular interval.
             * @param millisUntilFinished The amount of time until finished.
             */
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining milliseconds are floored to whole seconds, so 59400 ms shows as 59.
                // The button stays disabled on every tick, so no new code can be requested until
                // onFinish.
                smsButton.setText(getString(R.string.tip_getsms_again) + "(" + (millisUntilFinished / 1000) + ")");
                smsButton.setEnabled(false);
                smsButton.setBackgroundResource(R.color.gray_no_focus_bg);
                smsButton.setTextColor(Color.WHITE);
            }

            /**
             * Callback fired when the time is up.
             */
            @Override
            public void onFinish() {
                // Once the 60000 ms run out, the button is re-enabled with the "again" label and
                // without a count.
                smsButton.setEnabled(true);
                smsButton.setBackgroundResource(R.color.colorButtonNormal);
                smsButton.setTextColor(getResources().getColor(R.color.textPrimaryColor));
                smsButton.setText(getString(R.string.tip_getsms_again));
            }
        };

        // phoneEdit is assigned after the code listener is set; the listener reads it only on a
        // click, after initViews has finished.
        phoneEdit = findViewById(R.id.rebind_phone_edit_phone);
        ImageButton phoneClear = findViewById(R.id.rebind_phone_phone_clear);
        bindClearButton(phoneEdit, phoneClear);
    }

    /**
     * 绑定输入框清除按钮
     *
     * @param editText    输入框
     * @param clearButton 清除按钮
     */
    private void bindClearButton(EditText editText, View clearButton) {
        // Clearing the text triggers afterTextChanged, which then hides this same button.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field has text.
                if (editText.getText().length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * One callback serves both requests; onSuccess and showCodeMessage tell them apart by the
     * request tag.
     */
    private ApiCallback requestCallback = new ApiCallback(this) {

        @Override
        protected void onBeforeResponse(Response response) {
            // Hides the progress shown before either request was enqueued.
            RebindPhoneActivity.this.hiddenProgress();
        }

        @Override
        protected void onSuccess(Response response, JSONObject data) {
            // The tag is cast to String; tags other than the two names handled here fall through
            // with no action.
            switch ((String) response.request().tag()) {
                case "sms.get":
                    AppContext.showToastShort(R.string.tip_sms_success);
                    countDownTimer.start();
                    break;
                case "user.cellphoneBind":
                    UserBindInfo userBindInfo = AppContext.getInstance().getUserBindInfo();
                    userBindInfo.setPhonenum(phone);
                    // Storing "3" means that a later visit to this screen takes the branch that
                    // hides the password row.
                    userBindInfo.setPhone("3");
                    AppContext.getInstance().saveUserBindInfo(userBindInfo);
                    // The dialog ignores back presses and outside touches, so confirming is the
                    // only way out, and that finishes this activity through AppManager.
                    new MaterialDialog.Builder(RebindPhoneActivity.this)
                            .backgroundColorRes(R.color.white)
                            .content(R.string.setting_bind_phone)
                            .contentColorRes(R.color.textPrimaryColor)
                            .positiveText(R.string.confirm)
                            .positiveColorRes(R.color.light_blue)
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    AppManager.getAppManager().finishActivity(RebindPhoneActivity.class);
                                }
                            })
                            .show();
                    break;
            }
        }

        @Override
        protected void showCodeMessage(String code, Response response, JSONObject data) {
            // Server messages are shown only for the two requests this screen makes.
            if (response.request().tag().equals("user.cellphoneBind") || response.request().tag().equals("sms.get")) {
                AppContext.showToastShort(data.getString("msg"));
            }
        }
    };

    private void submitRebind() {
        // validateInput also fills phone, pwd and verifyCode, so it must run before the request
        // map is built from them.
        if (!validateInput()) {
            return;
        }

        showProgress(R.string.loading_wait);
        Map<String, String> map = ApiClient.getRequestMap("user.cellphoneBind");
        // The password hash is sent only in the "1"/"2" mode, the same mode in which validateInput
        // checks it.
        if (AppContext.getInstance().getUserBindInfo().getPhone().equals("1") ||
                AppContext.getInstance().getUserBindInfo().getPhone().equals("2")) {
            map.put("pwd", CommonUtils.getInstance().getMD5(pwd));
        }
        map.put("phone", phone);
        map.put("verifyCode", verifyCode);
        ApiClient.commonRequest(map).enqueue(requestCallback);
    }

    /**
     * 验证用户输入
     */
    private boolean validateInput() {
        // 验证手机号码
        phone = phoneEdit.getText().toString().trim();
        // Same whole-string pattern as the get-code button; trim never returns null here.
        if (!Pattern.matches("(\\+\\d+)?1\\d{10}$", phone)) {
            AppContext.showToast(getString(R.string.tip_phone_error));
            return false;
        }
        if (AppContext.getInstance().getUserBindInfo().getPhone().equals("1") ||
                AppContext.getInstance().getUserBindInfo().getPhone().equals("2")) {
            // 验证密码
            pwd = pwdEdit.getText().toString().trim();
            // Checked after trimming: "" gives the empty-password message, "abc12" (5 characters)
            // or a 21-character value gives the length message, and "abc123" passes on to the
            // emoji check.
            if (pwd.isEmpty()) {
                AppContext.showToast(getResources().getString(R.string.error_null_pwd));
                return false;
            } else if (pwd.length() < 6 || pwd.length() > 20) {
                AppContext.showToast(getResources().getString(R.string.error_number_pwd));
                return false;
            } else if (CommonUtils.getInstance().containsEmoji(pwd)) {
                AppContext.showToast("密码中包含非法表情");
                return false;
            }
        }
        // 验证短信验证码
        verifyCode = codeEdit.getText().toString().trim();
        // The code must be exactly 4 characters, so "123" and "12345" are both rejected.
        if (verifyCode == null || verifyCode.isEmpty() || verifyCode.length() != 4) {
            AppContext.showToast(getString(R.string.tip_sms));
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so a press on empty
        // space hides the keyboard when a focused view is attached to a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    CommonUtils.getInstance().hideKeyBoard(RebindPhoneActivity.this);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
