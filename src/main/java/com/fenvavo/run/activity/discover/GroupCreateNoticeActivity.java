/*
 * Lets the user publish a new group notice or edit an existing one, with the mode chosen by which
 * intent extra is present. onCreate reads an optional "groupid" string (publish) and an optional
 * serialized "groupNotice" (edit), and initViews fills the fields from the notice if there is one.
 * onCreateOptionsMenu adds one send or modify item whose click first runs validateInput; that
 * method stores the title and content fields that both the request and the callback read.
 * requestCallback builds or updates a GroupNotice, posts it on EventBus for the notice list to
 * refresh, then closes both the list screen and this screen.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.click.DebouncedMenuItemClickListener;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.GroupNotice;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.DateUtils;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布公告界面
 */
public class GroupCreateNoticeActivity extends BaseActivity {
    /** 标题*/
    private EditText titleEdit;
    /** 内容*/
    private EditText contentEdit;
    /** 当前输入的内容字符个数计算*/
    private TextView countView;
    /** 滚动*/
    private ScrollView scrollView;
    /** 当前群Id */
    private String groupId;
    /** 用于修改的原Notice */
    private GroupNotice originalNotice;
    /** 用于通知刷新的Notice */
    private GroupNotice notice;
    private String title;
    private String content;

    public static Intent createIntent() {
        return new RouteBuilder("discover.Group_Create_Notice").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_notice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, but either key may be missing and then gives null;
        // onCreateOptionsMenu relies on these nulls to pick the mode.
        groupId = getIntent().getExtras().getString("groupid"); // 发布公告
        originalNotice = (GroupNotice) getIntent().getExtras().getSerializable("groupNotice"); // 编辑公告

        initViews();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        titleEdit = findViewById(R.id.edit_title);
        contentEdit = findViewById(R.id.edit_content);

        scrollView = findViewById(R.id.scrollView);
        countView = findViewById(R.id.textView_count);
        // This is only the starting value; in edit mode the setText calls below fire the watcher,
        // because it is attached first, so the counter shows the loaded content's length.
        countView.setText("0/1000");

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = contentEdit.getText().toString(); // 内容
                // The count comes from getStrLength, the same measure validateInput uses, so the
                // 1000 shown here is the same limit as the content's upper bound.
                countView.setText(CommonUtils.getInstance().getStrLength(str) + "/1000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Scrolls the whole ScrollView to its bottom each time the content field gains
                    // focus.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        });

        if (originalNotice != null) {
            titleEdit.setText(originalNotice.getTitle());
            contentEdit.setText(originalNotice.getContent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // groupId is checked first, so if both extras are present the screen publishes; if neither
        // is present no menu item is added and nothing can be submitted.
        if (groupId != null) { // 发布公告
            setTitle(getString(R.string.group_create_announcement));
            getMenuInflater().inflate(R.menu.single, menu);
            MenuItem sendMenuItem = menu.findItem(R.id.menu_single);
            sendMenuItem.setTitle(getString(R.string.group_create_send));
            sendMenuItem.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                protected boolean onNoDoubleClick(MenuItem item) {
                    if (validateInput()) { // 校验通过，发送公告
                        Map<String, String> kParams = ApiClient.getRequestMap("group.postNotice");
                        kParams.put("groupid", groupId);
                        kParams.put("title", title);
                        kParams.put("content", content);
                        showProgress(R.string.loading_wait);
                        ApiClient.commonRequest(kParams).enqueue(requestCallback);
                    }
                    return false;
                }
            });
        } else if (originalNotice != null) { // 编辑公告
            setTitle(getString(R.string.group_announcement_edit));
            getMenuInflater().inflate(R.menu.single, menu);
            MenuItem modifyMenuItem = menu.findItem(R.id.menu_single);
            modifyMenuItem.setTitle(getString(R.string.modify));
            modifyMenuItem.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                public boolean onNoDoubleClick(MenuItem item) {
                    if (validateInput()) { // 校验通过，修改公告
                        Map<String, String> kParams = ApiClient.getRequestMap("group.editNotice");
                        // In edit mode groupId is null, so the group id is taken from the original
                        // notice.
                        kParams.put("groupid", originalNotice.getGroupid());
                        kParams.put("noticeid", originalNotice.getNoticeid());
                        kParams.put("title", title);
                        kParams.put("content", content);
                        showProgress(R.string.loading_wait);
                        ApiClient.commonRequest(kParams).enqueue(requestCallback);
                    }
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 请求回调
     */
    private ApiCallback requestCallback = new ApiCallback(this) {
        @Override
        protected void onBeforeResponse(Response response) {
            // Hides the progress opened when the request was sent, before the result is handled.
            hiddenProgress();
        }

        @Override
        protected void onSuccess(Response response, JSONObject rootObj) {
            // Dispatches on the request tag, compared against the method names that were passed to
            // getRequestMap.
            switch ((String) response.request().tag()) {
                case "group.postNotice":
                    // The server's "info" value is parsed as its own JSON object; only noticeid
                    // and image come from it, and groupid and ksids are filled in locally.
                    JSONObject info = JSONObject.parseObject(rootObj.getString("info"));
                    notice = new GroupNotice();
                    notice.setNoticeid(info.getString("noticeid"));
                    notice.setImage(info.getString("image"));
                    notice.setGroupid(groupId);
                    notice.setKsids(AppContext.getInstance().getAuthAccount().getKsid());
                    break;
                case "group.editNotice":
                    // Edit mode changes the deserialized original notice in place and posts that
                    // same object.
                    notice = originalNotice;
                    break;
                default:
                    break;
            }
            // title and content are the values captured by validateInput when the item was
            // clicked, not a fresh read of the text fields.
            notice.setContent(content);
            notice.setTitle(title);
            // The creation time is the device's current time at minute precision, not a value
            // returned by the server.
            notice.setCreatetime(DateUtils.getCurDateStr("yyyy-MM-dd HH:mm"));

            Event.GroupNoticeEvent noticeEvent = new Event.GroupNoticeEvent();
            noticeEvent.groupNotices.add(notice);
            // The event carries exactly one notice, the one just published or edited.
            EventBus.getDefault().post(noticeEvent); // 通知公告栏刷新

            // The list screen is finished as well, after the event has been posted.
            AppManager.getAppManager().finishActivity(GroupNoticeActivity.class); // 关闭公告列表界面
            AppManager.getAppManager().finishActivity(GroupCreateNoticeActivity.class); // 退出该界面
        }
    };

    /**
     * 输入参数校验
     *
     * @return 校验结果
     */
    private boolean validateInput() {
        // Also stores the text into the title and content fields for later use, even when the
        // check fails. Text is not trimmed, so a title of only spaces counts as non-empty.
        title = titleEdit.getText().toString();
        content = contentEdit.getText().toString();
        if (title.isEmpty()) {
            AppContext.showToast(getString(R.string.tip_title_null));
        } else if (content.isEmpty()) {
            AppContext.showToast(getString(R.string.tip_content_null));
        } else {
            // Checks run in order and only the first failure shows a toast; for example, a
            // non-empty title whose getStrLength is 7 shows tip_notice_title, and the content is
            // not checked.
            if (CommonUtils.getInstance().getStrLength(title) < 8
                    || CommonUtils.getInstance().getStrLength(title) > 40) {
                AppContext.showToast(getString(R.string.tip_notice_title));
            } else if (CommonUtils.getInstance().getStrLength(content) < 20
                    || CommonUtils.getInstance().getStrLength(content) > 1000) {
                AppContext.showToast(getString(R.string.tip_notice_content));
            } else if (CommonUtils.getInstance().containsEmoji(title)
                    || CommonUtils.getInstance().containsEmoji(content)) { // 含有Emoji标题或内容，不能发布
                AppContext.showToast(getString(R.string.error_include));
            } else {
                return true;
            }
        }

        return false;
    }
}
