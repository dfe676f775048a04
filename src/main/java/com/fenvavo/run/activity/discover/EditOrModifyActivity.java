/*
 * One text-entry screen whose behaviour is chosen by the "keyWord" extra. The values nickname,
 * name, intro, activity_local and activity_intro each get their own title, hint and length filter,
 * plus a clear button or a live counter where one is set up. onCreate reads keyWord and the
 * optional "content" extra, configures the EditText, and then pre-fills it. The save action runs
 * validateInput, and on success the trimmed text goes back under "mStringInput" with RESULT_OK.
 * Back returns RESULT_CANCELED.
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

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.MaxLengthFilter;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

public class EditOrModifyActivity extends BaseActivity {

    private EditText inputEditText;
    /**
     * Trimmed text captured by validateInput and sent back by submit; it is only meaningful after
     * validation has passed.
     */
    private String inputText;
    /**
     * Chooses both the editor setup and the validation rule. A value that matches no case leaves
     * the editor as laid out and applies only the empty and emoji checks.
     */
    private String keyWord;
    private ImageButton clearButton;
    /**
     * Each keyword case reassigns this with a single MaxLengthFilter.
     */
    private InputFilter[] inputFilters;
    private TextView countTextView;
    private String initialContent;

    public static Intent createIntent() {
        // Callers add "keyWord", and optionally "content", to this Intent before starting it for a
        // result.
        return new RouteBuilder("discover.Edit_Or_Modify").toIntent();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_or_modify;
    }

    @Override
    protected String getActionText() {
        return getString(R.string.save);
    }

    @Override
    protected void submit() {
        super.submit();
        // validateInput also stores the trimmed text in inputText, so it has to run before the
        // result extra is built.
        if (validateInput()) {
            Intent intent = new Intent();
            intent.putExtra("mStringInput", this.inputText);
            setResult(RESULT_OK, intent);
            AppManager.getAppManager().finishActivity();
        }
    }

    private void setupClearButton() {
        clearButton = findViewById(R.id.clear);
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the text after every change, so emptying the field, including
                // through the clear button below, hides the button again.
                if (inputEditText.getText().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputEditText.setText("");
            }
        });
    }

    private void setupInputByKeyWord() {
        inputEditText = findViewById(R.id.edit);
        countTextView = findViewById(R.id.edit_count);
        // nickname, name and activity_local are single-line with a clear button; intro and
        // activity_intro are multi-line. activity_local is the only single-line case that also has
        // a counter.
        switch (keyWord) {
            case "nickname": {
                setTitle(getString(R.string.setting_nickname));
                setupClearButton();
                inputEditText.setSingleLine(true);
                inputEditText.setHint(R.string.setting_nickname_hint);
                inputFilters = new InputFilter[]{new MaxLengthFilter(18)};
                inputEditText.setFilters(inputFilters);

                break;
            }
            case "name": {
                setTitle(getString(R.string.group_info_name));
                setupClearButton();
                inputEditText.setSingleLine(true);
                inputEditText.setHint(R.string.group_create_name_hint);
                inputFilters = new InputFilter[]{new MaxLengthFilter(20)};
                inputEditText.setFilters(inputFilters);
                break;
            }
            case "intro": {
                setTitle(getString(R.string.group_info_intro));
                inputEditText.setHint(R.string.group_create_intro_hint);
                inputFilters = new InputFilter[]{new MaxLengthFilter(40)};
                inputEditText.setFilters(inputFilters);
                setupMultiLineInput();
                // The counter starts at 0/40 and is rewritten on every change by CommonUtils'
                // getStrLength, the same measure validateInput uses for the limit.
                countTextView.setText("0/40");
                inputEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String editable = inputEditText.getText().toString();
                        countTextView.setText(CommonUtils.getInstance().getStrLength(editable) + "/40");
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                break;
            }
            case "activity_local":
                setTitle(getString(R.string.group_create_activity_local));
                setupClearButton();
                inputEditText.setSingleLine(true);
                inputEditText.setHint(R.string.group_activity_local_hint);
                inputFilters = new InputFilter[]{new MaxLengthFilter(24)};
                inputEditText.setFilters(inputFilters);
                countTextView.setText("0/24");
                inputEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String editable = inputEditText.getText().toString();
                        countTextView.setText(CommonUtils.getInstance().getStrLength(editable) + "/24");
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                break;
            case "activity_intro":
                setTitle(getString(R.string.group_create_activity_intro));
                inputEditText.setHint(R.string.group_activity_intro_hint);
                inputFilters = new InputFilter[]{new MaxLengthFilter(2000)};
                inputEditText.setFilters(inputFilters);
                setupMultiLineInput();
                // 200 dp is converted to pixels for the current screen density, which gives the
                // long introduction a taller box.
                inputEditText.setHeight(CommonUtils.getInstance().dip2px(this, 200));
                countTextView.setText("0/2000");
                inputEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String editable = inputEditText.getText().toString();
                        countTextView.setText(CommonUtils.getInstance().getStrLength(editable) + "/2000");
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                break;
        }
    }

    private void fillInitialContent() {
        // This runs after the watchers are attached, so pre-filled text updates the counter and
        // shows the clear button. A missing "content" extra defaults to "", which leaves the field
        // blank and the counter at 0.
        if (initialContent != null && !initialContent.isEmpty()) {
            inputEditText.setText(initialContent);
        }
    }

    private void setupMultiLineInput() {
        // The multi-line text class, top gravity and no horizontal scrolling make long text wrap
        // downward from the first line.
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEditText.setGravity(Gravity.TOP);
        inputEditText.setSingleLine(false);
        inputEditText.setHorizontallyScrolling(false);
    }

    private boolean validateInput() {
        // Trimming first makes whitespace-only input count as empty, so focus returns to the
        // field; "  hi " is saved as "hi".
        inputText = inputEditText.getText().toString().trim();
        if (inputText.isEmpty()) {
            inputEditText.requestFocus();
            AppContext.showToast("请在输入框填写内容");
            return false;
        }

        // Emoji are refused for every keyword before any per-keyword rule runs.
        if (CommonUtils.getInstance().containsEmoji(inputText)) {
            AppContext.showToast("不可以含有表情");
            return false;
        }
        switch (keyWord) {
            case "nickname":
                if (!matcherNickName(inputText)) {
                    AppContext.showToast(R.string.setting_name_tip_error);
                    return false;
                }
                break;
            case "name":
                if (!matcherGroupName(inputText)) {
                    AppContext.showToast(R.string.group_name_tip_error);
                    return false;
                }
                break;
            case "intro":
                // The limits match the counters (40, 24 and 2000 by getStrLength) and are checked
                // again on the trimmed text.
                if (CommonUtils.getInstance().getStrLength(inputText) > 40) {
                    AppContext.showToast("不能超过48长度");
                    return false;
                }
                break;
            case "activity_local":
                if (CommonUtils.getInstance().getStrLength(inputText) > 24) {
                    AppContext.showToast("不能超过24长度");
                    return false;
                }
                break;

            case "activity_intro":
                if (CommonUtils.getInstance().getStrLength(inputText) > 2000) {
                    AppContext.showToast("活动介绍不能超过2000长度");
                    return false;
                }
                break;
        }
        return true;
    }

    public boolean matcherGroupName(String string) {
        // The whole string must be made of ASCII letters, digits, the dash and underscore in the
        // class, or CJK ideographs U+4E00 to U+9FA5; for example "run!" fails the pattern before
        // any length check. A group name must then measure 4 to 20.
        if (CommonUtils.getInstance().matcher("^[a-zA-Z0-9-_\u4e00-\u9fa5]+$", string)) {
            int strLength = CommonUtils.getInstance().getStrLength(string);
            if (strLength < 4 || strLength > 20) {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean matcherNickName(String string) {
        // Same character rule as group names, but the lower bound is 2, so the allowed measure is
        // 2 to 20.
        if (CommonUtils.getInstance().matcher("^[a-zA-Z0-9-_\u4e00-\u9fa5]+$", string)) {
            int strLength = CommonUtils.getInstance().getStrLength(string);
            if (strLength < 2 || strLength > 20) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is used directly, so the launching Intent must carry extras; the missing
        // keys themselves fall back to "".
        keyWord = getIntent().getExtras().getString("keyWord", "");
        initialContent = getIntent().getExtras().getString("content", "");
        setupInputByKeyWord();
        fillInitialContent();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, even after a failed save attempt, and the keyboard
        // is hidden before super finishes the activity.
        setResult(RESULT_CANCELED);
        CommonUtils.getInstance().hideKeyBoard(this);
        super.onBackPressed();
    }
}
