/*
 * Shows one group notice using the extras "groupNotice", "groupInfo" and "isCreator". loadData
 * builds the shared callback, reads the extras and may send a "group.readNotice" report. initViews
 * fills the text and, for creators only, shows read and unread counts, so it must run after
 * loadData. Creators also get an options menu that opens a lazily built popup. Edit starts
 * GroupCreateNoticeActivity for a result, and a RESULT_OK result makes this screen finish with
 * RESULT_OK too. Delete confirms, sends "group.delNotice", posts a GroupNoticeEvent carrying the
 * notice with code 2, then finishes.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.GroupNotice;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GroupNoticeActivity extends BaseActivity {

    private GroupNotice notice;
    /**
     * Filled from getBoolean, which returns false when the key is absent. It is unboxed in the
     * checks below.
     */
    private Boolean isCreator;

    /**
     * The popup fields stay null until initPopupWindow first runs from the creator's menu.
     */
    private PopupWindow popupWindow;
    private TranslateAnimation slideAnimation;
    private LinearLayout popupSelect;
    private View popupView;
    private KSGroup groupInfo;

    /**
     * Request code used when starting the edit screen. onActivityResult compares against the
     * literal 20, and its parameter of the same name shadows this field.
     */
    private final int requestCode = 20;
    private ApiCallback callback;

    public static Intent createIntent() {
        return new RouteBuilder("discover.GROUP_NOTICE").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_notice;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An edit that ends with RESULT_OK makes this screen pass RESULT_OK to its own caller and
        // close. Any other result keeps it open.
        if (resultCode == RESULT_OK && requestCode == 20) {
            setResult(RESULT_OK);
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData must come first, since initViews reads notice, groupInfo and isCreator.
        loadData();
        initViews();
    }

    private void loadData() {
        // Built before any request, because the read report below enqueues with it.
        callback = new ApiCallback(this) {
            @Override
            protected void onBeforeResponse(Response request) {
                hiddenProgress();
            }

            @Override
            protected void onSuccess(Response request, JSONObject result) {
                switch ((String) request.request().tag()) {
                    case "group.delNotice":
                        AppContext.showToastShort("删除公告成功");
                        Event.GroupNoticeEvent event = new Event.GroupNoticeEvent();
                        // The event carries the deleted notice in its list, with code 2, before
                        // this screen closes.
                        event.groupNotices.add(notice);
                        event.code = 2;
                        EventBus.getDefault().post(event);
                        AppManager.getAppManager().finishActivity();
                        break;
                }
            }

            @Override
            protected void showCodeMessage(String code, Response request, JSONObject result) {
                // A 201 reply to the read report is deliberately silent. Any other code, or any
                // other request, goes to the base handler.
                if (request.request().tag().equals("group.readNotice") && code.equals("201")) {
                    //已读上报返回201时不提示
                } else {
                    super.showCodeMessage(code, request, result);
                }
            }
        };
        notice = (GroupNotice) getIntent().getExtras().getSerializable("groupNotice");
        groupInfo = (KSGroup) getIntent().getExtras().getSerializable("groupInfo");
        isCreator = getIntent().getExtras().getBoolean("isCreator");
        // The read report is sent only when the viewer is not the creator, the group type is "3"
        // or "4", and the notice's comma-separated ksids string does not contain the user's ksid.
        // For non-creators, groupInfo must be non-null here, because short-circuiting skips it
        // only for creators.
        if (!isCreator && (groupInfo.getType().equals("3") || groupInfo.getType().equals("4"))
                && !notice.getKsids().contains(AppContext.getInstance().getAuthAccount().getKsid())) {
            Map<String, String> params = ApiClient.getRequestMap("group.readNotice");
            params.put("groupid", notice.getGroupid());
            params.put("noticeid",notice.getNoticeid());
            // Sent without a progress indicator. Its success response matches no case in
            // onSuccess.
            ApiClient.commonRequest(params).enqueue(callback);
        }
    }

    private void initViews() {
        setTitle(getString(R.string.group_announcement));

        TextView titleView = findViewById(R.id.group_notice_title);
        TextView timeView = findViewById(R.id.group_notice_time);
        TextView contentView = findViewById(R.id.group_notice_content);
        titleView.setText(notice.getTitle());
        timeView.setText(notice.getCreatetime());
        contentView.setText(notice.getContent());
        // Lets long notice content scroll inside its TextView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Non-creators see only title, time and content. The count views stay in their layout
        // state.
        if (!isCreator) {
            return;
        }
        TextView read = findViewById(R.id.group_notice_read);
        TextView notRead = findViewById(R.id.group_notice_not_read);
        read.setVisibility(View.VISIBLE);
        notRead.setVisibility(View.VISIBLE);
        // The read list is the comma-separated ksids string.
        String[] ksidArray = notice.getKsids().split(",");
        if (groupInfo != null) {
            // The member count comes from a string. Integer.valueOf throws NumberFormatException
            // if it is not numeric.
            int count = Integer.valueOf(groupInfo.getNums());
            // The isEmpty check is needed because splitting an empty string yields a one-element
            // array, which would count one phantom reader.
            int readNum = notice.getKsids().isEmpty() ? 0 : ksidArray.length;
            int notReadNum = count - readNum;
            //将用户自己加入
            if (!notice.getKsids().contains(AppContext.getInstance().getAuthAccount().getKsid())) {
                readNum += 1;
                notReadNum -= 1;
            }

            // Clamps the counts to the member total. For example, nums "2" and ksids "a,b" without
            // the creator give read 3 and unread -1, which clamp to 2 and 0.
            readNum = readNum > count ? count : readNum;
            notReadNum = notReadNum < 0 ? 0 : notReadNum;

            read.setText(getString(R.string.group_announcement_read, readNum));
            notRead.setText(getString(R.string.group_announcement_not_read, notReadNum));
        } else {
            // Without group info the total is unknown, so only the read count, with the creator
            // added if absent, is shown and the unread text is cleared.
            int readNum = (notice.getKsids().isEmpty() ? 0 : ksidArray.length)
                    + (notice.getKsids().contains(AppContext.getInstance().getAuthAccount().getKsid()) ? 0 : 1);
            notRead.setText("");
            read.setText(getString(R.string.group_announcement_read, readNum));
        }
    }

    private void initPopupWindow() {
        // popupView doubles as the built-once flag. Later menu taps reuse the same popup,
        // listeners and animation.
        if (popupView == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_friend_setting, null, true);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupSelect = popupView.findViewById(R.id.popup_select);
            // Slides the button panel up from 196dp below its place to its final position over 300
            // ms. fillAfter keeps it at the end position.
            slideAnimation = new TranslateAnimation(0.0f, 0.0f, CommonUtils.getInstance().dip2px(this, 196.0f), 0.0f);
            slideAnimation.setFillAfter(true);
            slideAnimation.setDuration(300);

            Button btnFirst = popupView.findViewById(R.id.popup_btn_first);
            btnFirst.setText(getString(R.string.group_announcement_edit));
            btnFirst.setTextColor(getResources().getColor(R.color.textBlue));
            btnFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before starting the editor for a result. The current notice is
                    // passed so the editor starts from it.
                    popupWindow.dismiss();
//                    编辑公告
                    startActivityForResult(GroupCreateNoticeActivity.createIntent().putExtra("groupNotice", notice), requestCode);
                }
            });
            Button btnSecond = popupView.findViewById(R.id.popup_btn_second);
            btnSecond.setText(getString(R.string.group_announcement_delete));
            btnSecond.setTextColor(getResources().getColor(R.color.textBlue));
            btnSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes first, and the delete happens only from the dialog's
                    // positive button.
                    popupWindow.dismiss();
                    new MaterialDialog.Builder(GroupNoticeActivity.this)
                            .theme(Theme.LIGHT)
                            .content(R.string.group_announcement_delete_tip)
                            .contentColorRes(R.color.textPrimaryColor)
                            .positiveText(R.string.confirm)
                            .positiveColorRes(R.color.light_blue)
                            .negativeText(R.string.cancel)
                            .negativeColorRes(R.color.light_blue)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                    //删除公告接口
                                    Map<String, String> params = ApiClient.getRequestMap("group.delNotice");
                                    params.put("groupid", notice.getGroupid());
                                    params.put("noticeid", notice.getNoticeid());
                                    // The progress shown here is hidden in onBeforeResponse.
                                    showProgress(R.string.loading_wait);
                                    ApiClient.commonRequest(params).enqueue(callback);
                                }
                            })
                            .show();
                }
            });
            Button btnCancel = popupView.findViewById(R.id.popup_cancel);
            btnCancel.setTextColor(getResources().getColor(R.color.textBlue));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // Taps on the popup's root area outside the buttons also dismiss it.
            RelativeLayout root = popupView.findViewById(R.id.popup_root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu item and popup exist only for creators. Non-creators get the default menu from
        // super.
        if (isCreator) {
            getMenuInflater().inflate(R.menu.single, menu);
            MenuItem item = menu.findItem(R.id.menu_single);
            item.setTitle(getString(R.string.operate));
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Builds the popup on the first tap only. It must run before the next lines,
                    // which use popupWindow, popupSelect and slideAnimation.
                    initPopupWindow();
                    popupWindow.setFocusable(true);
                    popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
                    popupSelect.startAnimation(slideAnimation);
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }
}
