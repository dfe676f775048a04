/*
 * Lets the user set an alias either for another runner or for themselves within a group, chosen by
 * the intent's type extra, runner or group. onCreate reads the extras, takes the starting text
 * from the existing alias or a nickname, and builds the input field with a clear button and a
 * MaxLengthFilter of 20. submit validates the trimmed text and sends user.addAlias or
 * group.addAlias. On success, responseHandler posts an EventBus event with the new alias and
 * closes the screen.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.dao.KSUserInfo;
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

public class RunnerAliasActivity extends BaseActivity {

    public static Intent createIntent() {
        return new RouteBuilder("discover.Runner_Alias").toIntent();
    }

    private EditText aliasEdit;
    private ImageButton clearButton;
    /**
     * Trimmed text last read by checkAliasInput; it is the value sent in the request and posted in
     * the event.
     */
    private String alias = "";
    /**
     * Text shown when the screen opens: the existing alias, or a nickname when the alias is empty.
     */
    private String initialAlias = "";
    /**
     * Either runner or group. Every branch compares against these two strings, so any other value
     * leaves the request unsent.
     */
    private String type;

    private KSUserInfo runnerInfo;

    private InputFilter[] inputFilters;

    private KSGroup groupInfo;

    /**
     * An empty alias clears the stored one, so the event carries the name that will show instead:
     * the runner's nickname, or the current user's nickname for a group. The event names the
     * runner by ksid, or the group by id together with the current user's ksid, and then the
     * screen is finished.
     */
    private ApiCallback responseHandler = new ApiCallback(this) {
        @Override
        protected void onSuccess(Response res, JSONObject json) {
            AppContext.showToast(getString(R.string.success_change));
            if (alias == null || alias.isEmpty()) {
                if (type.equals("runner")) {
                    alias = runnerInfo.getNickname();
                } else if (type.equals("group")) {
                    alias = AppContext.getInstance().getUserInfo().getNickname();
                }
            }

            if (type.equals("runner")) {
                EventBus.getDefault().post(new Event.RunnerAliasEvent(runnerInfo.getKsid(), alias));
            } else if (type.equals("group")) {
                EventBus.getDefault().post(new Event.GroupAliasEvent(groupInfo.getGroupid(), AppContext.getInstance().getAuthAccount().getKsid(), alias));
            }
            AppManager.getAppManager().finishActivity(RunnerAliasActivity.this);
        }
    };

    /**
     * Keeps the clear button visible only while the field has text. Tapping it empties the field,
     * and the watcher then hides the button.
     */
    private void initClearButton() {
        clearButton = findViewById(R.id.clear);
        aliasEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (aliasEdit.getText().length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliasEdit.setText("");
            }
        });
    }

    private void initView() {
        aliasEdit = findViewById(R.id.edit);
        if (type.equals("runner")) {
            setTitle(getString(R.string.friend_detail_alias));
            ((TextView) findViewById(R.id.runner_alias_tip)).setText(R.string.friend_detail_alias_tip);
        } else if (type.equals("group")) {
            setTitle(getString(R.string.group_detail_alias));
            ((TextView) findViewById(R.id.runner_alias_tip)).setText(R.string.friend_detail_alias_group_tip);
        }
        //初始化删除按钮
        initClearButton();
        aliasEdit.setSingleLine(true);
        aliasEdit.setHint(R.string.friend_detail_alias_tip);
        // Input is capped by MaxLengthFilter(20) while typing, and matcherAliasName checks a limit
        // of 20 again with getStrLength at submit time.
        inputFilters = new InputFilter[]{
                new MaxLengthFilter(20),
        };
        aliasEdit.setFilters(inputFilters);
    }


    /**
     * With no starting alias the field stays empty and shows the hint.
     */
    private void fillInitialAlias() {
        if (initialAlias == null || initialAlias.isEmpty()) {
            return;
        }
        aliasEdit.setText(initialAlias);
    }

    /**
     * Stores the trimmed text in alias as a side effect; submit and onSuccess use that value. Text
     * with emoji is refused, an empty alias passes so the user can clear it, and anything else
     * must pass matcherAliasName.
     */
    private boolean checkAliasInput() {
        alias = aliasEdit.getText().toString().trim();

        if (CommonUtils.getInstance().containsEmoji(alias)) {
            AppContext.showToast("不可以含有表情");
            return false;
        }
        if (!alias.isEmpty()) {
            if (!matcherAliasName(alias)) {
                AppContext.showToast(R.string.alias_name_tip_error);
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_runner_alias;
    }

    @Override
    protected String getActionText() {
        return this.getString(R.string.save);
    }

    /**
     * A request is sent only when validation passes and the object for the chosen type came in the
     * extras; otherwise nothing happens.
     */
    @Override
    protected void submit() {
        super.submit();
        if (checkAliasInput()) {
            if (type.equals("runner") && runnerInfo != null) {
                Map m = ApiClient.getRequestMap("user.addAlias");
                m.put("userid", runnerInfo.getUserid());
                m.put("alias", alias);
                ApiClient.commonRequest(m).enqueue(responseHandler);
            } else if (type.equals("group") && groupInfo != null) {
                Map m = ApiClient.getRequestMap("group.addAlias");
                m.put("groupid", groupInfo.getGroupid());
                m.put("alias", alias);
                ApiClient.commonRequest(m).enqueue(responseHandler);
            }
        }
    }

    /**
     * 正则昵称 只允许字母、数字、中文、_、- ，长度（getStrLength）不超过20
     *
     * @param name 参与匹配的字符
     * @return false 不匹配，true 匹配
     */
    public boolean matcherAliasName(String name) {
        String reptileParttern = "^[a-zA-Z0-9-_\u4e00-\u9fa5]+$";
        boolean flag = CommonUtils.getInstance().matcher(reptileParttern, name);
        // 长度超过20时不匹配
        if (flag && CommonUtils.getInstance().getStrLength(name) > 20)
            flag = false;
        return flag;
    }

    /**
     * Hides the soft keyboard before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        CommonUtils.getInstance().hideKeyBoard(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras bundle and the type extra must be present, since both are dereferenced
        // without a check.
        type = getIntent().getExtras().getString("type");
        groupInfo = (KSGroup) getIntent().getExtras().getSerializable("groupInfo");
        runnerInfo = (KSUserInfo) getIntent().getExtras().getSerializable("userInfo");
        if (type.equals("runner")) {
            if (runnerInfo != null) {
                // getAlias must return a non-null string here, since isEmpty is called on it.
                // Example: an empty alias and the nickname X start the field with X; the alias
                // Coach starts it with Coach.
                initialAlias = runnerInfo.getAlias().isEmpty() ? (runnerInfo.getNickname()
                ) : runnerInfo.getAlias();
            }
        } else if (type.equals("group")) {
            if (groupInfo != null) {
                initialAlias = groupInfo.getAlias().isEmpty() ? (AppContext.getInstance().getUserInfo().getNickname()
                ) : groupInfo.getAlias();
            }

        }
        initView();
        fillInitialAlias();
    }
}
