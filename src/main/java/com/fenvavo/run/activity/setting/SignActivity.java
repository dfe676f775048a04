/*
 * Edits the user's signature text: the field starts with the cached slogan, has a 40-character
 * length filter and consumes Enter key events. Saving trims and checks the text and closes at once
 * if it matches the cached slogan; otherwise it sends the text to the server. On success the
 * cached user info is updated, saved and posted on the RxBus before the screen closes.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.MaxLengthFilter;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import java.util.Map;

/**
 * 签名 - 编辑
 */
public class SignActivity extends BaseActivity {

    private EditText signEditText;

    public static Intent createIntent() {
        return new com.fenvavo.run.router.intent.RouteBuilder("setting.SIGN")
                .toIntent();
    }

    private void initViews() {
        setTitle(getString(R.string.setting_sign));

        signEditText = findViewById(R.id.setting_sign_edit);

        signEditText.setText(AppContext.getInstance().getUserInfo().getMy_slogan());

        //限制长度
        InputFilter[] filters = {new MaxLengthFilter(40)};
        signEditText.setFilters(filters);

        //过滤回车
        signEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the event. keyEvent is null for IME action buttons, so
                // only real Enter key events are swallowed.
                return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }

        });
    }

    private String signText;

    /**
     * Stores the trimmed text in signText for submit and saveCallback, and shows a toast for the
     * first check that fails: over 40 characters first, then emoji.
     */
    private boolean validateInput() {
        boolean success = true;
        signText = signEditText.getText().toString().trim();

        if (signText.isEmpty()) {
            signText = "";
        }

        if (signText.length() > 40) {
            AppContext.showToast(getString(R.string.setting_sign_tip_length));
            success = false;
        } else if (CommonUtils.getInstance().containsEmoji(signText)) {
            AppContext.showToast(getString(R.string.error_include));
            success = false;
        }

        return success;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_sign;
    }

    @Override
    protected String getActionText() {
        return getString(R.string.save);
    }

    @Override
    protected void submit() {
        super.submit();

        if (validateInput()) {
            // Comparing with the cached slogan avoids a server request when nothing changed.
            if (signText.equals(AppContext.getInstance().getUserInfo().getMy_slogan())) {
                finish();
            } else {
                Map params = ApiClient.getRequestMap("user.setuseroneinfo");
                params.put("my_slogan", signText);
                ApiClient.commonRequest(params).enqueue(saveCallback);
            }
        }
    }

    /**
     * Reads signText when the response arrives, which is the value validated by the submit that
     * sent the request. Posting on RxBus delivers the updated user info to its subscribers.
     */
    private ApiCallback saveCallback = new ApiCallback(this) {
        @Override
        protected void onSuccess(Response response, JSONObject responses) {
            AppContext.getInstance().getUserInfo().setMy_slogan(signText);
            AppContext.getInstance().saveUserInfo(AppContext.getInstance().getUserInfo());
            RxBus.getDefault().post(AppContext.getInstance().getUserInfo());
            AppContext.showToast(getString(R.string.success_change));
            AppManager.getAppManager().finishActivity(SignActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }
}
