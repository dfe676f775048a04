/*
 * Runs the screen for resetting a forgotten password or changing the current one: it requests an
 * SMS code for a phone number, then submits the phone, code and MD5-hashed password. Both requests
 * share one callback, which branches on the request tag. A successful code request starts a
 * 60-second countdown on the code button, and a successful reset shows a dialog that logs the user
 * out and reopens login. Text watchers on the three inputs restyle the submit button and toggle
 * each field's clear button as the user types.
 */
package com.fenvavo.run.activity.login;

import android.content.Intent;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ForgetPassActivity extends BaseActivity {
    /**
     * Created in initViews and cancelled and nulled in onDestroy, so ticks stop touching views
     * after the screen is gone.
     */
    private CountDownTimer countDownTimer;
    private Button submitButton, getCodeButton;
    private EditText phoneEdit, smsEdit, pwdEdit;
    /**
     * Cached input values; validateInput fills them just before submit and the clear buttons reset
     * them to empty strings.
     */
    private String phone, smsCode, password;
    /**
     * True only when the launching intent carries the extra "type" equal to "changePwd"; it picks
     * the title, the toolbar style and the SMS handle value.
     */
    private boolean isChangePwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isChangePwd = getIntent().getExtras().getString("type") != null
                && getIntent().getExtras().getString("type").equals("changePwd");
        initViews();
    }

    private void initViews() {
        if(isChangePwd){
            setTitle(getString(R.string.personal_changepwd));
        }else{
            setTitle(getString(R.string.forget_title));
            // The forget flow gets a white toolbar with dark title and back icon; the
            // change-password flow keeps the base activity's toolbar look.
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            titleView.setTextColor(getResources().getColor(R.color.textPrimaryLight));
            ((ImageButton) getToolbarNavigationView()).setImageDrawable(getResources().getDrawable(R.drawable.ic_previous_unenable));
        }
        ((CheckBox) findViewById(R.id.forget_pwd_visible)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

                // Changing the transformation method can move the cursor, so its position is saved
                // here and restored below; restoring is skipped on empty text.
                int index = pwdEdit.getSelectionStart();
                pwdEdit.setTransformationMethod(
                        isChecked ? HideReturnsTransformationMethod.getInstance()
                                : PasswordTransformationMethod.getInstance());
                pwdEdit.postInvalidate();
                if (pwdEdit.getText().length() > 0){
                    pwdEdit.setSelection(index);
                }
            }
        });

        getCodeButton = findViewById(R.id.forget_getcode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneEdit.getText().toString();
                // The whole string must match an optional "+digits" prefix, then 1 and ten more
                // digits, so "13800000000" passes and "1380000000" fails.
                if (!Pattern.matches("(\\+\\d+)?1\\d{10}$", phoneNum)) {
                    AppContext.showToast(getString(R.string.tip_phone_error));
                } else {
                    HashMap<String, String> params = new HashMap<>();

                    // handle: "4" when changing the password, "2" otherwise
                    params.put("service", "sms.get");
                    params.put("phone", phoneNum);
                    params.put("handle", isChangePwd ? "4" : "2");

                    ApiClient.commonRequest(params).enqueue(requestCallback);
                    // Stays disabled until a response arrives; showCodeMessage re-enables it on
                    // error, and the countdown keeps it off after success.
                    getCodeButton.setEnabled(false);
                }
            }
        });

        submitButton = findViewById(R.id.forget_btn);
        phoneEdit = findViewById(R.id.forget_edit_phone);
        ImageButton phoneDeleteBtn = findViewById(R.id.forget_phone_clear);
        // Each field gets the same wiring, so typing in any of them re-checks the whole form.
        bindInputField(phoneEdit, phoneDeleteBtn, submitButton);

        smsEdit = findViewById(R.id.forget_edit_sms);
        ImageButton smsDeleteBtn = findViewById(R.id.forget_sms_clear);
        bindInputField(smsEdit, smsDeleteBtn, submitButton);

        pwdEdit = findViewById(R.id.forget_edit_pwd);
        ImageButton pwdDeleteBtn = findViewById(R.id.forget_pwd_clear);
        bindInputField(pwdEdit, pwdDeleteBtn, submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    showProgress(R.string.loading_wait);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("service", "user.findPwd");
                    params.put("phone", phone);
                    // Only the MD5 digest of the password is sent, never the plain text.
                    params.put("pwd", CommonUtils.getInstance().getMD5(password));
                    params.put("verifyCode", smsCode);
                    ApiClient.commonRequest(params).enqueue(requestCallback);
                }
            }
        });

        // Sixty seconds with a one-second tick; the label shows the whole seconds left, e.g.
        // 45,300 ms remaining gives 45 followed by the suffix string.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                getCodeButton.setEnabled(false);
                getCodeButton.setBackgroundResource(R.color.colorButtonGrayWhite);
                getCodeButton.setTextColor(getResources().getColor(R.color.textPrimaryLight));
                getCodeButton.setText((millisUntilFinished / 1000)
                        + getString(R.string.forget_tip_getcode_time));
            }

            // When the countdown ends the button returns to its normal style and label so a new
            // code can be requested.
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setBackgroundResource(R.color.colorButtonNormal);
                getCodeButton.setTextColor(getResources().getColor(R.color.primary_thin));
                getCodeButton.setText(getString(R.string.register_get_code));
            }
        };

    }

    /**
     * A lighter check than validateInput, run on every edit: a 4-character SMS code after
     * trimming, exactly 11 untrimmed phone characters and a 6–20 character password. It only
     * restyles the submit button; the real checks run on click.
     */
    private boolean checkFormFilled() {
        String phoneStr = phoneEdit.getText().toString();
        String smsStr = smsEdit.getText().toString().trim();
        String pwdStr = pwdEdit.getText().toString();
        if (!smsStr.isEmpty() && smsStr.length() == 4
                && !phoneStr.isEmpty() && phoneStr.length() == 11
                && !pwdStr.isEmpty() && pwdStr.length()>=6 && pwdStr.length()<=20) {
            setSubmitEnabled(true);
            return true;
        } else {
            setSubmitEnabled(false);
            return false;
        }
    }

    /**
     * The enabled branch also marks the button clickable; the disabled branch only switches
     * colors, so clicks still reach validateInput.
     */
    private void setSubmitEnabled(boolean enable) {
        if (enable) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.color.colorButtonNormal);
            submitButton.setTextColor(getResources().getColor(R.color.primary_thin));
        } else {
            submitButton.setBackgroundResource(R.color.colorButtonGrayWhite);
            submitButton.setTextColor(getResources().getColor(R.color.textPrimaryLight));
        }
    }

    private void bindInputField(final EditText editText, final View clearButton, final Button submitButton) {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing sets empty text, which fires afterTextChanged below, re-checking the
                // form and hiding this button.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFormFilled();
                // The clear button is shown only while the field has text; INVISIBLE keeps its
                // layout space.
                if (editText.getText().length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Reads and trims all three fields into the cached values and checks, in order, phone pattern,
     * a 4-character code, no emoji, a 6–20 length by CommonUtils.getStrLength and only ASCII
     * letters and digits. The first failure shows its own toast and returns false.
     */
    private boolean validateInput() {
        phone = phoneEdit.getText().toString().trim();
        smsCode = smsEdit.getText().toString().trim();
        password = pwdEdit.getText().toString().trim();

        if (!Pattern.matches("(\\+\\d+)?1\\d{10}$", phone)) {
            AppContext.showToast(getString(R.string.tip_phone_error));
            return false;
        } else if (smsCode == null || smsCode.length() != 4) {
            AppContext.showToast(getString(R.string.tip_sms));
            return false;
        } else if (CommonUtils.getInstance().containsEmoji(password)){
            AppContext.showToast("密码中包含非法表情");
            return false;
        } else if (CommonUtils.getInstance().getStrLength(password) < 6
                || CommonUtils.getInstance().getStrLength(password) > 20
                || !Pattern.matches("^[A-Za-z0-9]+$", password)) {
            AppContext.showToast(getString(R.string.error_number_pwd));
            return false;
        }

        return true;
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must confirm;
     * confirming logs out and starts login in a cleared task, dropping this screen from the stack.
     */
    private void showChangePwdDialog(){
        new MaterialDialog.Builder(this)
                .backgroundColorRes(R.color.white)
                .content(R.string.setting_change_pwd)
                .contentColorRes(R.color.textPrimaryColor)
                .positiveText(R.string.confirm)
                .positiveColorRes(R.color.light_blue)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AppContext.getInstance().accountLogout();
                        dialog.dismiss();
                        startActivity(LoginActivity.createIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                })
                .show();
    }

    /**
     * Built when the activity is constructed and shared by the SMS and reset requests.
     */
    private ApiCallback requestCallback = new ApiCallback(ForgetPassActivity.this) {
        @Override
        protected void onBeforeResponse(Response response) {
            // Hides the progress that submit shows; it also runs for SMS responses, where no
            // progress was shown.
            hiddenProgress();
        }

        @Override
        protected void showCodeMessage(String msg, Response response, JSONObject obj) {
            super.showCodeMessage(msg, response, obj);
            // Runs after the base class shows the server's message, re-enabling the code button so
            // a failed request can be retried; it also runs for failed submits.
            getCodeButton.setEnabled(true);
        }

        @Override
        protected void onSuccess(Response response, JSONObject obj) {
            String reqest = (String) response.request().tag();
            // Only the two service names used in this class are handled; any other tag does
            // nothing.
            switch (reqest) {
                case "sms.get":
                    AppContext.showToast(getResources().getString(R.string.tip_sms_success));
                    countDownTimer.start();
                    break;

                case "user.findPwd":
                    showChangePwdDialog();
                    break;
            }

        }
    };

    public static Intent createIntent() {
        // The intent is built from the router key alone, with no "type" extra, which leaves
        // isChangePwd false unless a caller adds it.
        RouteBuilder builder = new RouteBuilder("login.FORGET");
        return builder.toIntent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch reaching the activity, one no child view consumed, hides the soft keyboard when
        // a focused view is attached to a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                CommonUtils.getInstance().hideKeyBoard(ForgetPassActivity.this);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
