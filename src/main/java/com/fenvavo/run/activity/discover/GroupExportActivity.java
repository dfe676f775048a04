/*
 * Asks the server to email an activity's exported data to an address the user enters. onCreate
 * reads "activityId" from the extras, and initViews limits the input to 40 and pre-fills the last
 * address saved under "export_email". The button runs validateEmail, saves the address, and sends
 * a "group.export" request. On success a dialog that cannot be cancelled is shown and the screen
 * closes after a delay; error code 15 shows a no-data toast instead.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.MaxLengthFilter;
import com.fenvavo.run.view.EmailAutoCompleteTextView;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import java.util.Map;

/**
 * 导出界面
 */
public class GroupExportActivity extends BaseActivity {
    private EmailAutoCompleteTextView emailInput;
    private InputFilter[] filters;
    private Button exportButton;
    private String activityId;
    private String email;
    private MaterialDialog exportDialog;

    public static Intent createIntent() {
        return new RouteBuilder("discover.GROUP_EXPORT").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_export;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityId = getIntent().getExtras().getString("activityId"); // 活动id
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitle(getString(R.string.export_title));
        emailInput = findViewById(R.id.edit);
        filters = new InputFilter[]{
                new MaxLengthFilter(40)}; // 限制输入框输入长度
        emailInput.setFilters(filters);

        // An empty result, the default, means no address has been saved yet, so the field is left
        // blank.
        if (!AppContext.get("export_email", "").isEmpty()) {
            emailInput.setText(AppContext.get("export_email", ""));
        }

        exportButton = findViewById(R.id.export);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateEmail()) {
                    // The address is saved before the request is sent, so it is remembered even if
                    // the export then fails.
                    AppContext.set("export_email", email);
                    Map<String, String> kParams = ApiClient.getRequestMap("group.export");
                    kParams.put("activityid", activityId);
                    kParams.put("email", email);
                    showProgress(R.string.loading_wait);
                    ApiClient.commonRequest(kParams).enqueue(requestCallback);
                }
            }
        });

    }

    private ApiCallback requestCallback = new ApiCallback(this) {
        @Override
        protected void onBeforeResponse(Response response) {
            hiddenProgress();
        }

        @Override
        protected void onSuccess(Response response, JSONObject rootObj) {
            switch ((String) response.request().tag()) {
                case "group.export":
                    // cancelable(false) keeps the user from dismissing the dialog, so it stays up
                    // until the delayed task below runs.
                    exportDialog = new MaterialDialog.Builder(GroupExportActivity.this)
                            .title("导出成功").cancelable(false)
                            .content("请到您的邮箱查收文件").build();
                    exportDialog.show();
                    // After 4000 ms (4 s), dismisses the dialog, calls AppManager's finishActivity()
                    // and then shows the success toast.
                    exportDialog.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checks that the dialog is still showing before dismissing it,
                            // because the activity may have changed state during the 4 s wait.
                            if (exportDialog != null && exportDialog.isShowing()) {
                                exportDialog.dismiss();
                            }
                            AppManager.getAppManager().finishActivity();
                            AppContext.showToast(R.string.export_success);
                        }
                    }, 4000);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void showCodeMessage(String errCode, Response response, JSONObject rootObj) {
            super.showCodeMessage(errCode, response, rootObj);
        }

        @Override
        protected void onCode15(Response response, JSONObject rootObj) {
            // For code 15 this toast replaces any handling the base callback would give that code.
            AppContext.showToast(R.string.export_no_data);
        }
    };

    /**
     * 输入参数校验
     *
     * @return 校验结果
     */
    private boolean validateEmail() {
        // Unlike the notice screen, the email is trimmed. Checks run in order: empty, emoji, a
        // getStrLength above 40, then a full match of Patterns.EMAIL_ADDRESS. Focus returns to the
        // field only for the empty and bad-format cases.
        email = emailInput.getText().toString().trim();
        if (email.isEmpty()) {
            emailInput.requestFocus();
            AppContext.showToast("不能为空");
        } else if (CommonUtils.getInstance().containsEmoji(email)) {
            AppContext.showToast("不能含有表情");
        } else if (CommonUtils.getInstance().getStrLength(email) > 40) {
            AppContext.showToast("不能超过40长度");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.requestFocus();
            AppContext.showToast("邮箱格式不正确");
        } else {
            return true;
        }
        return false;
    }
}
