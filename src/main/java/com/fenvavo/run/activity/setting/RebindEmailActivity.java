/*
 * Binds an email address to the user's account, or replaces an existing one. The title and the
 * endpoint both depend on whether the stored bind info already holds an email. The base class's
 * action button, labelled "complete", calls submit, which validates the trimmed input and enqueues
 * the request. On success the callback writes the new address into the stored bind info.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.entity.UserBindInfo;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;

import java.util.Map;
import java.util.regex.Pattern;

public class RebindEmailActivity extends BaseActivity {

    private EditText emailInput;            //输入邮箱地址
    /**
     * Set by validateEmail from the trimmed input, and read by the callback to store the address
     * once the server accepts it.
     */
    private String email = "";

    /**
     * If there is no bind info stored, nothing is saved locally; only the toast is shown.
     */
    private ApiCallback callback = new ApiCallback(this) {
        @Override
        protected void onSuccess(Response response, JSONObject json) {
            AppContext.showToast(RebindEmailActivity.this.getResources().getString(R.string.tip_bind_success));
            //修改并保存该用户的信息
            UserBindInfo userBindInfo = AppContext.getInstance().getUserBindInfo();
            if (userBindInfo != null) {
                userBindInfo.setEmailnum(email);
                AppContext.getInstance().saveUserBindInfo(userBindInfo);
            }
        }
    };

    /**
     * Wires a clear button that empties the field, and shows it only while the field holds text.
     */
    private void bindClearButton(final EditText editText, final View clearButton) {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editText.getText().length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    public static Intent createIntent() {
        return new RouteBuilder("setting.REBINDEMAIL").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rebind_email;
    }

    @Override
    protected String getActionText() {
        return getString(R.string.complete);
    }

    /**
     * The base submit runs first, then the email is validated and sent.
     */
    @Override
    protected void submit() {
        super.submit();
        submitEmail();
    }

    private void submitEmail() {
        if (validateEmail()) {
            Map map;
            // Null bind info or an empty stored email selects "user.emailBind". Otherwise
            // "user.emailUnbind" is called with the new address.
            UserBindInfo bindInfo = AppContext.getInstance().getUserBindInfo();
            if (bindInfo == null || bindInfo.getEmailnum().isEmpty()) {
                map = ApiClient.getRequestMap("user.emailBind");
            } else {
                map = ApiClient.getRequestMap("user.emailUnbind");
            }
            map.put("email", email);
            ApiClient.commonRequest(map).enqueue(callback);
        }
    }

    /**
     * establish the view of rebind page
     */
    private void initView() {
        // Uses the same test as submitEmail, so the title "bind" or "rebind" matches the endpoint
        // that will be called.
        if (AppContext.getInstance().getUserBindInfo() == null
                || AppContext.getInstance().getUserBindInfo().getEmailnum().isEmpty()){
            setTitle(getString(R.string.bind_bind_email));
        }else {
            setTitle(getString(R.string.bind_rebind_email));
        }
        emailInput = findViewById(R.id.rebind_email_edit_email);
        ImageButton clearTextButton = findViewById(R.id.rebind_email_email_clear);
        bindClearButton(emailInput, clearTextButton);
    }

    private boolean validateEmail() {
        email = emailInput.getText().toString().trim();
        if (!Pattern.matches("(?:\\w(?:[-._\\w]*\\w)?@\\w[-._\\w]*\\w\\.\\w{2,}$)",email)) {
            AppContext.showToast("请检查email");
            return false;
        }else{
            // The emoji check runs only on input that has already passed the format check.
            if(CommonUtils.getInstance().containsEmoji(email)){
                AppContext.showToast("输入非法表情");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    // Hide keyboard when user touch out of the EditText.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                CommonUtils.getInstance().hideKeyBoard(this);
            }
        }
        return super.onTouchEvent(event);
    }

}
