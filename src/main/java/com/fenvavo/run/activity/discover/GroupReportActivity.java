/*
 * Lets the user report a running group: the activity shows one multi-line text box and sends its
 * trimmed text with the group id as a "group.report" request. The base class's submit action runs
 * validateInput, which both checks the text and stores it in content, before the request map is
 * built. The shared requestCallback hides the progress indicator on any response, closes this
 * screen on success, and turns code "201" into a removed-from-group toast plus an EventBus event.
 * The group id comes from the launching intent's "groupid" extra.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.MaxLengthFilter;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 举报跑团
 */
public class GroupReportActivity extends BaseActivity {

    private EditText contentEdit;
    private ImageButton clearButton;
    private InputFilter[] inputFilters;
    private String groupId;

    /**
     * Trimmed report text; it is written only by validateInput and read by submit, so validation
     * must run first.
     */
    private String content;

    /**
     * The routed intent carries no extras, so the caller must add the "groupid" extra that
     * onCreate reads.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.Group_Report").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_or_modify;
    }

    @Override
    protected String getActionText() {
        return getString(R.string.submit);
    }

    /**
     * Validation comes first: if it fails, no request is built and no progress is shown.
     */
    @Override
    protected void submit() {
        super.submit();
        if (!validateInput())
            return;

        Map<String, Object> map = ApiClient.getRequestMap("group.report");
        map.put("groupid", groupId);
        map.put("content", content);
        // The progress shown here is dismissed by requestCallback.onBeforeResponse.
        showProgress(R.string.loading_wait);
        ApiClient.commonRequest(map).enqueue(requestCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getExtras().getString("groupid");
        initViews();
    }

    private void initViews() {
        contentEdit = findViewById(R.id.edit);
        setTitle(getString(R.string.group_report));
        initListeners();
        contentEdit.setHint(R.string.group_report_hint);
        // Caps typed input at 200 through MaxLengthFilter; validateInput checks the limit again
        // with CommonUtils.getStrLength.
        inputFilters = new InputFilter[]{new MaxLengthFilter(200)};
        contentEdit.setFilters(inputFilters);
        // The multi-line input type, top gravity and disabled horizontal scrolling together make
        // the box wrap text across lines, and dip2px gives it a fixed height of 200dp in pixels.
        contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        contentEdit.setGravity(Gravity.TOP);
        contentEdit.setSingleLine(false);
        contentEdit.setHorizontallyScrolling(false);
        contentEdit.setHeight(CommonUtils.getInstance().dip2px(this, 200));
    }

    private void initListeners() {
        clearButton = findViewById(R.id.clear);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box holds text.
                if (contentEdit.getText().length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which then hides the clear button.
                contentEdit.setText("");
            }
        });
    }

    /**
     * Trims the text, stores it in content, then rejects it with a toast in this order: empty,
     * containing emoji, longer than 200 by getStrLength. Only an empty result also moves focus
     * back to the box.
     */
    private boolean validateInput() {
        content = contentEdit.getText().toString().trim();

        if (content.isEmpty()) {
            contentEdit.requestFocus();
            AppContext.showToast("不能为空");
            return false;
        }

        if (CommonUtils.getInstance().containsEmoji(content)) {
            AppContext.showToast("不能含有表情");
            return false;
        }

        if (CommonUtils.getInstance().getStrLength(content) > 200) {
            AppContext.showToast("不能超过200长度");
            return false;
        }

        return true;
    }


    /**
     * Shared by every request this screen sends; its branch is chosen from the request tag.
     */
    private ApiCallback requestCallback = new ApiCallback(this) {
        @Override
        protected void onBeforeResponse(Response res) {
            hiddenProgress();
        }

        @Override
        protected void onSuccess(Response res, JSONObject rj) {
            Object tag = res.request().tag();
            // The tag is matched against the method name that submit passed to getRequestMap.
            switch ((String) tag) {
                case "group.report":
                    AppContext.showToastShort(R.string.toast_report_success);
                    // Closes this screen through AppManager once the report is accepted.
                    AppManager.getAppManager().finishActivity(GroupReportActivity.class);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void showCodeMessage(String code, Response response, JSONObject rj) {
            // Code "201" hides progress itself, shows the toast and posts GroupRemoveRunnerEvent
            // for other listeners. Every other code goes to the base handling.
            if (code.equals("201")) {
                hiddenProgress();
                AppContext.showToast("抱歉，您已经被移除跑团");
                EventBus.getDefault().post(new Event.GroupRemoveRunnerEvent());
            } else {
                super.showCodeMessage(code, response, rj);
            }
        }
    };
}
