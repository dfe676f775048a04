/*
 * Shows one group activity, received as serialized intent extras, and lets the user join, quit,
 * sign in, or, when the group type is "4", edit or delete it. onCreate reads the extras and asks
 * the server for the enrolled-user list, then fills the views. Every server call (enroll list,
 * join, quit, delete) goes through the single requestCallback, which switches on the request tag
 * and updates the shared fields enrolledUsers and groupActivity along with button and menu
 * visibility. Join, quit and delete results are broadcast on EventBus, and the more menu builds a
 * fresh popup on each tap.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.qrcode.QRCodeSignActivity;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.GroupActivity;
import com.fenvavo.run.entity.QRActivity;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GroupActivityActivity extends BaseActivity
{

    /**
     * Read from the "groupActivity" extra. Join and quit responses change its type and total in
     * place, and it is then posted on EventBus in that changed state.
     */
    private GroupActivity groupActivity;
    /**
     * Read from the "groupInfo" extra. Its type decides the join handler, the join button's
     * visibility, which popup opens and whether the time limit on the menu applies.
     */
    private KSGroup group;
    private MenuItem moreMenuItem;
    private Button joinButton;
    private TextView contentToggleView;
    private TextView introView;
    /**
     * Full line count of the introduction, measured once in preDrawListener before the text is
     * capped. It is the height the toggle expands to.
     */
    private int lineCount;
    /**
     * Reassigned by preDrawListener to the view's current observer, because an observer fetched
     * earlier may no longer be alive when the listener is removed.
     */
    private ViewTreeObserver treeObserver;
    private View popupView;
    /**
     * The popup fields are overwritten by showQuitPopup or showOwnerPopup on each menu tap. The
     * menu listener reads them right after to show and animate the popup.
     */
    private PopupWindow popupWindow;
    private LinearLayout popupSelectLayout;
    private TranslateAnimation popupAnimation;
    private Button signButton;
    /**
     * Null until the enroll-list response arrives. The join and quit handlers create an empty list
     * if it is still null, so a response that arrives early does not fail.
     */
    private List<KSUserInfo> enrolledUsers;

    /**
     * Runs once, on the first draw after the introduction text is set, when the laid-out line
     * count is known. It uses that count to decide whether the text needs a collapse/expand
     * toggle.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw()
        {
            treeObserver = introView.getViewTreeObserver();
            // Removing itself first makes the measuring and capping happen only once. Without it,
            // every redraw would reset the text to 10 lines and undo an expanded state.
            treeObserver.removeOnPreDrawListener(this);
            // Read before setMaxLines(10) so the count reflects the whole text. Reading it after
            // the cap would never return more than 10.
            lineCount = introView.getLineCount();
            introView.setMaxLines(10);
            contentToggleView = findViewById(R.id.group_activity_open_content);
            // Example: a 14-line introduction shows 10 lines with the toggle, and tapping expands
            // it to 14. A 7-line one hides the toggle and shows all 7 lines.
            if (lineCount > 10)
            {
                contentToggleView.setText(getString(R.string.group_activity_quanwen));
                introView.setMaxLines(10);
                contentToggleView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The current max line count serves as the expanded/collapsed state: 10
                        // means collapsed, so the tap expands to the full count.
                        if (introView.getMaxLines() == 10)
                        {
                            contentToggleView.setText("收起全文");
                            introView.setMaxLines(lineCount);
                        } else
                        {
                            contentToggleView.setText(getString(R.string.group_activity_quanwen));
                            introView.setMaxLines(10);
                        }
                    }
                });
            } else
            {
                contentToggleView.setVisibility(View.GONE);
            }

            // Returning true lets this frame be drawn with the new max line setting.
            return true;
        }
    };

    /* 设置头像 */
    private void loadAvatar(int viewId, final KSUserInfo user)
    {
        // The view is made visible again because showEnrolledAvatars may have set it to GONE when
        // the list was shorter.
        ImageView avatarImageView = findViewById(viewId);
        avatarImageView.setVisibility(View.VISIBLE);
        // The user's gender is passed along with the avatar URL, and the image is loaded into the
        // view with AVATAR_OPTIONS.
        AvatarLoader.getInstance().setAvatar(user.getGender(), AvatarLoader.AVATAR_OPTIONS, user.getAvatar(), avatarImageView);
        avatarImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping an avatar opens that runner's detail screen, keyed by the "userid"
                // extra.
                startActivity(RunnerDetailActivity.createIntent().putExtra("userid", user.getUserid()));
            }
        });
    }

    /* 显示报名者头像 */
    private void showEnrolledAvatars(List<KSUserInfo> userList)
    {
        // A null list leaves every avatar view as it was. An empty list hides all five slots and
        // the list entry.
        if (userList != null)
        {
            // With more than five users, the list entry becomes visible and opens the full
            // enrolled-member list. Otherwise it is hidden and its click handler cleared, so a
            // list that shrank to five or fewer stops opening it.
            if (userList.size() > 5)
            {
                findViewById(R.id.avatar_list).setVisibility(View.VISIBLE);
                findViewById(R.id.avatar_list).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        startActivity(EnrolledMemberListActivity.createIntent(groupActivity.getActivityid()));
                    }
                });
            } else
            {
                findViewById(R.id.avatar_list).setVisibility(View.INVISIBLE);
                findViewById(R.id.avatar_list).setOnClickListener(null);
            }
            // Five fixed slots, filled in list order. This is why the list entry appears only when
            // users exceed five.
            int avatars[] = {R.id.avatar_one, R.id.avatar_two, R.id.avatar_three, R.id.avatar_four, R.id.avatar_five};
            for (int i = 0; i < userList.size(); i++)
            {
                // Only the first five users get a slot. Example: with 8 users, indexes 0 to 4 are
                // loaded and the remaining 3 are reachable only through the list entry.
                if (i < 5)
                {
                    loadAvatar(avatars[i], userList.get(i));
                }
            }

            // Hides the slots the list did not fill. Example: with 3 users, slots 3 and 4 become
            // GONE. With 5 or more users, the loop does not run.
            for (int i = userList.size(); i < avatars.length; i++)
            {
                ((ImageView) findViewById(avatars[i])).setVisibility(View.GONE);
            }
        }
    }

    public static Intent createIntent()
    {
        // Builds the intent from the "discover.GROUP_ACTIVITY" route key. Callers must add the
        // "groupActivity" and "groupInfo" extras, because initIntentData reads both.
        return new RouteBuilder("discover.GROUP_ACTIVITY").toIntent();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_group_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads groupActivity and group directly.
        initIntentData();
        initViews();
    }

    private void initIntentData()
    {
        // getExtras() returns null when the intent has no extras, so this screen cannot be started
        // without both serialized extras.
        groupActivity = (GroupActivity) getIntent().getExtras().getSerializable("groupActivity");
        group = (KSGroup) getIntent().getExtras().getSerializable("groupInfo");
        // The request is sent before the views are filled. Its reply reaches requestCallback under
        // the "group.enrollList" tag and fills the avatar row.
        requestEnrollList();
    }

    private void requestEnrollList()
    {
        Map requestMap = ApiClient.getRequestMap("group.enrollList");
        requestMap.put("activityid", groupActivity.getActivityid());
        ApiClient.commonRequest(requestMap).enqueue(requestCallback);
    }

    private void initViews()
    {
        setTitle(getString(R.string.group_activity_detail));
        ImageView activityPoster = findViewById(R.id.activity_activity_poster);
        // The image URL is stored as the view's tag before the poster image is loaded.
        activityPoster.setTag(groupActivity.getAvatar());
        AvatarLoader.getInstance().loadImage(groupActivity.getAvatar(), activityPoster, AvatarLoader.IMAGE_OPTIONS);
        TextView activityName = findViewById(R.id.group_activity_name);
        TextView activityTime = findViewById(R.id.group_activity_time);
        TextView activityLocal = findViewById(R.id.group_activity_local);
        TextView activityJoinNum = findViewById(R.id.group_activity_num);
        introView = findViewById(R.id.group_activity_intro);

        signButton = findViewById(R.id.btn_activity_sign);
        signButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startSign();
            }
        });

        activityName.setText(groupActivity.getActivityname());
        // The date and time are joined with a space. onCreateOptionsMenu parses the same joined
        // string as "yyyy-MM-dd HH:mm".
        activityTime.setText(getString(R.string.time) + "：" + groupActivity.getDate() + " " + groupActivity.getTime());
        activityLocal.setText(getString(R.string.location) + "：" + groupActivity.getVenue());
        activityJoinNum.setText(getString(R.string.join) + "：" + groupActivity.getTotal());
        introView.setText(groupActivity.getIntroduction());
        if (introView != null)
        {
            // Registers preDrawListener so the line count is read after layout, when getLineCount
            // is valid.
            treeObserver = introView.getViewTreeObserver();
            if (treeObserver != null)
            {
                treeObserver.addOnPreDrawListener(preDrawListener);
            }
        }

        joinButton = findViewById(R.id.activity_activity_btn_join);
        // A form value containing "1" means a sign-up form must be filled in. The same check
        // decides where a join tap goes.
        if (groupActivity.getForm() != null && groupActivity.getForm().contains("1"))
        {
            joinButton.setText("填写报名信息");
        }

        // 活动已停用
        if (groupActivity != null && groupActivity.getEnabled().equals("0"))
        {
            joinButton.setVisibility(View.GONE);
        } else
        {

            if (group.getType().equals("4")) {
                joinButton.setVisibility(View.GONE);
            } else {
                // Only group type "3" gets a working join handler. Any other type that reaches
                // this point gets a toast instead.
                if (group.getType().equals("3"))
                {
                    joinButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (groupActivity.getForm() != null && groupActivity.getForm().contains("1"))
                            { // 有调查表
                                // With a form, joining moves to the form screen, and no join
                                // request is sent from here.
                                startActivity(GroupActivityJoinInfoActivity.createIntent().putExtra("groupActivity", groupActivity));
                            } else
                            {
                                Map requestMap = ApiClient.getRequestMap("group.joinActivity");
                                requestMap.put("groupid", groupActivity.getGroupid());
                                requestMap.put("activityid", groupActivity.getActivityid());
                                // The progress dialog is dismissed in
                                // requestCallback.onBeforeResponse once any response arrives.
                                showProgress(R.string.loading_wait);
                                ApiClient.commonRequest(requestMap).enqueue(requestCallback);
                            }
                        }
                    });
                } else
                {
                    joinButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AppContext.showToastShort(R.string.toast_activity);
                        }
                    });
                }

                // An activity type of "1" means the current user already joined, so the sign
                // button replaces the join button. The join response handler later sets the same
                // type and visibility.
                if (groupActivity.getType().equals("1"))
                { // 已经参与
                    joinButton.setVisibility(View.GONE);
                    signButton.setVisibility(View.VISIBLE);
                } else
                {
                    joinButton.setVisibility(View.VISIBLE);
                    signButton.setVisibility(View.INVISIBLE);
                }
            }

        }

        findViewById(R.id.item_activity_local).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The coordinates are compared as strings, so the map opens only when neither
                // value is exactly "0.0". A value written as "0" still counts as set.
                if (!groupActivity.getLat().equals("0.0") && !groupActivity.getLng().equals("0.0"))
                {
                    startActivity(ActivityLocationActivity.createIntent()
                            .putExtra("lat", groupActivity.getLat())
                            .putExtra("lng", groupActivity.getLng())
                            .putExtra("venue", groupActivity.getVenue())
                            .putExtra("address", groupActivity.getAddress()));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.more, menu);
        moreMenuItem = menu.findItem(R.id.menu_more);
        // The more item opens the owner popup for group type "4" and the quit popup otherwise.
        // Each tap rebuilds the popup before it is shown.
        moreMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {

                if (group.getType().equals("4")) // 管理员
                {
                    showOwnerPopup();
                } else // 普通成员
                {
                    showQuitPopup();
                }

                // The popup is built fresh on each tap, then made focusable, so the back key closes
                // it, before it is shown over the root view.
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
                // The slide-up animation runs on the popup's select panel, which the popup
                // builders set up just before.
                popupSelectLayout.startAnimation(popupAnimation);
                // Returning false does not mark the click as consumed.
                return false;
            }
        });

        // The more item's visibility depends on the first matching rule: a disabled activity hides
        // it, group type "4" shows it, an activity type of "1" shows it and "0" hides it. Any
        // other type leaves the menu resource's default.
        if (moreMenuItem != null && groupActivity != null && group != null)
        {
            if (groupActivity.getEnabled().equals("0"))
            {
                moreMenuItem.setVisible(false);
            } else if (group.getType().equals("4"))
            {
                moreMenuItem.setVisible(true);
            } else if (groupActivity.getType().equals("1"))
            {  // 参与者可退出
                moreMenuItem.setVisible(true);
            } else if (groupActivity.getType().equals("0"))
            {
                moreMenuItem.setVisible(false);
            }
        } else
        {
            moreMenuItem.setVisible(false);
        }

        if (groupActivity != null && group != null && group.getType().equals("4"))
        {
            // 活动开始前30分钟内及之后不允许再操作群活动
            try
            {
                // The cutoff is now plus 30 minutes. Example: at 10:00 the cutoff is 10:30, so an
                // activity at 10:20 loses the menu and one at 10:45 keeps it.
                Date currentDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                calendar.add(Calendar.MINUTE, 30);
                currentDate = calendar.getTime();

                Date checkDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(groupActivity.getDate() + " " + groupActivity.getTime());
                if (checkDate.before(currentDate))
                {
                    // The listener is also removed, so the item does nothing even if it becomes
                    // visible later.
                    moreMenuItem.setOnMenuItemClickListener(null);
                    moreMenuItem.setVisible(false);
                }
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * A single callback for every request on this screen. Each response is told apart by the
     * request tag, which is compared with the service name given to getRequestMap.
     */
    private ApiCallback requestCallback = new ApiCallback(this)
    {
        @Override
        protected void onBeforeResponse(Response request)
        {
            // Runs before every response, including the enroll list and delete calls that never
            // showed a progress dialog.
            hiddenProgress();
        }

        @Override
        protected void onSuccess(Response request, JSONObject json)
        {
            switch ((String) request.request().tag())
            {
                case "group.joinActivity":
                    if (AppContext.getInstance().getUserInfo() != null)
                    {
                        KSUserInfo userInfo = AppContext.getInstance().getUserInfo();
                        // The cached user gets the auth account's ksid as its userid, so the quit
                        // handler can find this same entry by that id.
                        userInfo.setUserid(AppContext.getInstance().getAuthAccount().getKsid());
                        if (enrolledUsers == null) enrolledUsers = new ArrayList<KSUserInfo>();
                        // The current user is inserted at the front so the new member appears in
                        // the first avatar slot.
                        enrolledUsers.add(0, userInfo);
                        showEnrolledAvatars(enrolledUsers);
                    }
                    moreMenuItem.setVisible(true);
                    joinButton.setVisibility(View.GONE);
                    signButton.setVisibility(View.VISIBLE);
                    groupActivity.setType("1");
                    // The total is kept as a string and adjusted by parsing it: "12" becomes "13".
                    // A non-numeric total makes Integer.valueOf throw.
                    groupActivity.setTotal(String.valueOf(Integer.valueOf(groupActivity.getTotal()) + 1));
                    Event.GroupActivityEvent actEvent = new Event.GroupActivityEvent();
                    actEvent.groupActivities.add(groupActivity);
                    // Join and quit both post the updated activity with code 3. Deletion posts
                    // code 2.
                    actEvent.code = 3;
                    EventBus.getDefault().post(actEvent);
                    AppContext.showToastShort(R.string.toast_join_activity_success);
                    break;
                case "group.unjoinActivity":
                    if (enrolledUsers == null) enrolledUsers = new ArrayList<KSUserInfo>();
                    // Removes the first user whose id matches the auth account's ksid.
                    for (KSUserInfo user : enrolledUsers)
                    {
                        if (user.getUserid().equals(AppContext.getInstance().getAuthAccount().getKsid()))
                        {
                            enrolledUsers.remove(user);
                            showEnrolledAvatars(enrolledUsers);
                            // The break is required: continuing the for-each loop after remove
                            // would throw ConcurrentModificationException on the next step.
                            break;
                        }
                    }
                    moreMenuItem.setVisible(false);
                    joinButton.setVisibility(View.VISIBLE);
                    signButton.setVisibility(View.INVISIBLE);
                    groupActivity.setType("0");
                    // Mirrors the join case: "13" becomes "12". Unlike join, no success toast is
                    // shown.
                    groupActivity.setTotal(String.valueOf(Integer.valueOf(groupActivity.getTotal()) - 1));
                    actEvent = new Event.GroupActivityEvent();
                    actEvent.groupActivities.add(groupActivity);
                    actEvent.code = 3;
                    EventBus.getDefault().post(actEvent);
                    break;
                case "group.delActivity":
                    Event.GroupActivityEvent activityEvent = new Event.GroupActivityEvent();
                    activityEvent.groupActivities.add(groupActivity);
                    activityEvent.code = 2;
                    EventBus.getDefault().post(activityEvent);
                    // Finishing goes through AppManager after subscribers are told that the
                    // activity was deleted.
                    AppManager.getAppManager().finishActivity();
                    break;
                case "group.enrollList":
                    // Replaces the whole list with the parsed "info" array, which also discards
                    // any entry added locally by an earlier join.
                    enrolledUsers = JSON.parseArray(json.getString("info"), KSUserInfo.class);
                    showEnrolledAvatars(enrolledUsers);
                    break;
            }
        }

        @Override
        protected void showCodeMessage(String code, Response request, JSONObject json)
        {
            // Only a quit request that fails with code "16" gets its own message. All other codes
            // use the base handling.
            if (request.request().tag().equals("group.unjoinActivity") && code.equals("16"))
            {
                AppContext.showToast(R.string.code_activity_16);
            } else
            {
                super.showCodeMessage(code, request, json);
            }
        }

    };

    private void showQuitPopup()
    {
        // The popup layout is shared with the owner popup. In this version the first button and
        // top divider are hidden, leaving only quit and cancel.
        popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_friend_setting, null, true);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupSelectLayout = popupView.findViewById(R.id.popup_select);
        // The panel slides up from 196 dp below its final place over 300 ms. setFillAfter keeps it
        // at the end position.
        popupAnimation = new TranslateAnimation(0, 0, CommonUtils.getInstance().dip2px(GroupActivityActivity.this, 196), 0);
        popupAnimation.setFillAfter(true);
        popupAnimation.setDuration(300);

        popupView.findViewById(R.id.popup_btn_first).setVisibility(View.INVISIBLE);
        popupView.findViewById(R.id.top_line).setVisibility(View.INVISIBLE);

        Button quitButton = popupView.findViewById(R.id.popup_btn_second);
        quitButton.setText(getString(R.string.group_activity_quit));
        quitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup is dismissed before the request, so it cannot be tapped twice while
                // the progress dialog is up.
                popupWindow.dismiss();
                Map requestMap = ApiClient.getRequestMap("group.unjoinActivity");
                requestMap.put("groupid", groupActivity.getGroupid());
                requestMap.put("activityid", groupActivity.getActivityid());
                showProgress(R.string.loading_wait);
                ApiClient.commonRequest(requestMap).enqueue(requestCallback);
            }
        });
        Button cancelButton = popupView.findViewById(R.id.popup_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                popupWindow.dismiss();
            }
        });

        RelativeLayout popupRoot = popupView.findViewById(R.id.popup_root);
        // Tapping the backdrop outside the panel also closes the popup.
        popupRoot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });
    }

    /* 群主可以编辑和删除 */
    private void showOwnerPopup()
    {
        // Built the same way as the quit popup, but with both action buttons used: the first
        // deletes and the second edits.
        popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_friend_setting, null, true);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupSelectLayout = popupView.findViewById(R.id.popup_select);
        popupAnimation = new TranslateAnimation(0, 0, CommonUtils.getInstance().dip2px(GroupActivityActivity.this, 196), 0);
        popupAnimation.setFillAfter(true);
        popupAnimation.setDuration(300);

        Button deleteButton = popupView.findViewById(R.id.popup_btn_first);
        deleteButton.setText(getString(R.string.group_activity_delete));
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup is closed first, and deletion is sent only after confirmation in a
                // dialog. No progress dialog is shown for it.
                popupWindow.dismiss();
                new MaterialDialog.Builder(GroupActivityActivity.this)
                        .theme(Theme.LIGHT)
                        .content(R.string.group_activity_delete_tip)
                        .contentColorRes(R.color.textPrimaryColor)
                        .positiveText(R.string.confirm)
                        .positiveColorRes(R.color.light_blue)
                        .negativeText(R.string.cancel)
                        .negativeColorRes(R.color.light_blue)
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
                            {
                                materialDialog.dismiss();
                                Map requestMap = ApiClient.getRequestMap("group.delActivity");
                                requestMap.put("groupid", groupActivity.getGroupid());
                                requestMap.put("activityid", groupActivity.getActivityid());
                                ApiClient.commonRequest(requestMap).enqueue(requestCallback);
                            }
                        })
                        .show();
            }
        });

        Button quitButton = popupView.findViewById(R.id.popup_btn_second);
        quitButton.setText(getString(R.string.group_activity_edit));
        quitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
                // Opens the edit screen with the current activity and request code 10.
                startActivityForResult(GroupCreateActivityActivity.createIntent().putExtra("groupActivity", groupActivity), 10);
            }
        });
        Button cancelButton = popupView.findViewById(R.id.popup_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                popupWindow.dismiss();
            }
        });

        RelativeLayout popupRoot = popupView.findViewById(R.id.popup_root);
        popupRoot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });
    }

    /* 跳转到活动签到*/
    private void startSign()
    {
        // Builds the payload {"service":"group.signActivity","info":{groupid, activityid}}. It is
        // serialized to a string and passed, together with a QRActivity carrying the group and the
        // activity, to the QR sign screen.
        JSONObject scanInfo = new JSONObject();
        scanInfo.put("service", "group.signActivity");
        JSONObject infoMap = new JSONObject();
        infoMap.put("groupid", groupActivity.getGroupid());
        infoMap.put("activityid", groupActivity.getActivityid());
        scanInfo.put("info", infoMap);
        QRActivity act = new QRActivity();
        act.setGroupInfo(group);
        act.setGroupActivity(groupActivity);
        startActivity(QRCodeSignActivity.createIntent(scanInfo.toJSONString(), act));
    }
}
