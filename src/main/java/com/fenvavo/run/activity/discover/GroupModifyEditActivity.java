/*
 * Edits one text value of a group, its name or its intro, as chosen by the "keyWord" extra; the
 * "content" and "groupid" extras supply the starting text and the target group. setupEditMode sets
 * the field's filters, hint and watchers for that mode. submit validates the text and sends it in
 * a "group.edit" request under "name" or "desc". On success the text goes back as "mStringInput"
 * with result -1, a GroupModifyEvent is posted and the activity is finished.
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
import android.widget.TextView;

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

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GroupModifyEditActivity extends BaseActivity {

    private String keyWord;
    private String initialContent;
    private EditText editText;
    private InputFilter[] inputFilters;
    private String inputText;
    private TextView countView;
    private String groupId;
    private ImageButton clearButton;//清空按钮

    public static Intent createIntent() {
        return new RouteBuilder("discover.Group_Modify_Edit").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_or_modify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys default to empty strings. setupEditMode runs before fillInitialContent so
        // that the filters and watchers are in place when the initial text is set, and the counter
        // and clear button then reflect it.
        keyWord = getIntent().getExtras().getString("keyWord", "");
        initialContent = getIntent().getExtras().getString("content", "");
        groupId = getIntent().getExtras().getString("groupid", "");
        setupEditMode();
        fillInitialContent();
    }

    /**
     * Used in name mode only: the clear button shows while the field holds any text, hides when it
     * is empty, and empties the field when tapped.
     */
    private void setupClearButton() {
        clearButton = findViewById(R.id.clear);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    private void setupEditMode() {
        editText = findViewById(R.id.edit);
        countView = findViewById(R.id.edit_count);
        switch (keyWord) {
            case "name":
                setTitle(getString(R.string.group_info_name));
                setupClearButton();
                editText.setSingleLine(true);
                editText.setHint(R.string.group_create_name_hint);
                // The name is capped by MaxLengthFilter(20) on a single line; the intro mode below
                // uses a cap of 40.
                inputFilters = new InputFilter[]{new MaxLengthFilter(20)};
                editText.setFilters(inputFilters);
                break;
            case "intro":
                setTitle(getString(R.string.group_info_intro));
                editText.setHint(R.string.group_create_intro_hint);
                inputFilters = new InputFilter[]{new MaxLengthFilter(40)};
                editText.setFilters(inputFilters);
                setMultiLineInput();
                countView.setText("0/40");
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String isEmpty = editText.getText().toString();
                        // The counter shows CommonUtils.getStrLength of the current text against
                        // 40 and refreshes on every change.
                        countView.setText(CommonUtils.getInstance().getStrLength(isEmpty) + "/" + 40);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
        }
    }

    private void fillInitialContent() {
        if (initialContent != null && !initialContent.isEmpty()) {
            editText.setText(initialContent);
        }
    }

    private void setMultiLineInput() {
        // Multi-line text input anchored to the top, which wraps lines instead of scrolling
        // sideways.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setGravity(Gravity.TOP);
        editText.setSingleLine(false);
        editText.setHorizontallyScrolling(false);
    }

    private boolean validateInput() {
        // The trimmed text is kept in inputText, and both submit and the callback's returned extra
        // use it. Checks run in this order: empty, emoji, then the rule for the current mode.
        inputText = editText.getText().toString().trim();
        if (inputText.isEmpty()) {
            editText.requestFocus();
            AppContext.showToast("请在输入框填写内容");
            return false;
        }
        // 检测是否带有表情
        if (CommonUtils.getInstance().containsEmoji(inputText)) {
            AppContext.showToast("不可以含有表情");
            return false;
        }
        switch (keyWord) {
            case "name":
                if (!matcherGroupName(inputText)) {
                    AppContext.showToast(R.string.group_name_tip_error);
                    return false;
                }
                break;
            case "intro":
                if (CommonUtils.getInstance().getStrLength(inputText) > 40) {
                    AppContext.showToast("不能超过48长度");
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    protected String getActionText() {
        return getString(R.string.save);
    }

    @Override
    protected void submit() {
        super.submit();
        if (validateInput()) {
            // The name is sent under "name" and the intro under "desc", always together with the
            // group id.
            Map group = ApiClient.getRequestMap("group.edit");
            group.put("groupid", groupId);
            switch (keyWord) {
                case "name":
                    group.put("name", inputText);
                    break;
                case "intro":
                    group.put("desc", inputText);
                    break;
            }
            showProgress(R.string.loading_wait);
            ApiClient.commonRequest(group).enqueue(editCallback);
        }
    }

    /**
     * Set up as a field initializer, so it already exists when submit enqueues with it.
     */
    private ApiCallback editCallback = new ApiCallback(this) {
        @Override
        protected void onSuccess(Response response, JSONObject bodyData) {
            switch ((String) response.request().tag()) {
                case "group.edit":
                    Intent i = new Intent();
                    i.putExtra("mStringInput", inputText);
                    // -1 is RESULT_OK, which GroupModifyActivity.onActivityResult requires before
                    // it reads "mStringInput" for codes 0x4 and 0x5.
                    setResult(-1, i);
                    /**
                     * 通知俱乐部详情界面刷新修改的数据
                     */
                    Event.GroupModifyEvent modifyEvent = new Event.GroupModifyEvent();
                    modifyEvent.code = 61;
                    // The event carries the mode and the saved text, so subscribers know which
                    // field changed.
                    modifyEvent.keyWord = keyWord;
                    modifyEvent.content = inputText;
                    EventBus.getDefault().post(modifyEvent);
                    AppManager.getAppManager().finishActivity();
                    break;
            }
        }

        @Override
        protected void onBeforeResponse(Response call) {
            hiddenProgress();
        }
    };

    public boolean matcherGroupName(String name) {
        String regx = "^[a-zA-Z0-9-_\u4e00-\u9fa5]+$";
        boolean isMatcher = CommonUtils.getInstance().matcher(regx, name);
        if (isMatcher) {
            int length = CommonUtils.getInstance().getStrLength(name);
            if (length < 4 || length > 20) {
                isMatcher = false;
            }
        }
        return isMatcher;
    }

    @Override
    public void onBackPressed() {
        // Result 0 is RESULT_CANCELED, so the caller's RESULT_OK check skips it; the keyboard is
        // hidden before the activity closes.
        setResult(0);
        CommonUtils.getInstance().hideKeyBoard(this);
        super.onBackPressed();
    }
}
