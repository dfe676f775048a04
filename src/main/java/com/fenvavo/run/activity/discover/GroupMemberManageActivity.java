/*
 * Shows a group's members as a swipeable expandable list, with the leader in one section and
 * everyone else in a second, and lets each member be removed after a confirmation dialog. onCreate
 * registers on EventBus, reads the "groupid" extra, builds the shared title and member lists and
 * the adapter in initData, then wires up the views. A pull-to-refresh, or a delayed auto refresh,
 * calls requestMemberList, and its response refills the same two lists in place before the adapter
 * is notified. A confirmed delete sends its own request; on success the member is dropped from
 * section 1 and a LeaderGroupRemoveRunnerEvent is posted so other screens can update. Incoming
 * RunnerAliasEvent posts rename matching rows.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.FriendExpandableAdapter;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuExpandableListView;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenu;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuCreator;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuItem;
import io.chgocn.plug.view.refresh.PtrClassicFrameLayout;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import io.chgocn.plug.view.refresh.PtrLoadMoreHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMemberManageActivity extends BaseActivity {

    private FriendExpandableAdapter adapter;
    private SwipeMenuExpandableListView memberListView;
    private PtrClassicFrameLayout refreshLayout;
    private String groupId;
    /**
     * Built on the first refresh and reused afterwards, with "groupid" written again on every
     * request.
     */
    private Map requestParams;
    /**
     * Shared by every member-list request; delete requests do not use it.
     */
    private ApiCallback requestCallback;
    private MaterialDialog confirmDialog;
    /**
     * Section headers: one entry (leader) or two (leader, members), kept in step with groups by
     * index.
     */
    private ArrayList<String> groupTitles;
    /**
     * Members per section; index 0 holds only the first returned member, index 1 the rest when
     * there are two or more.
     */
    private List<List<KSUserInfo>> groups;

    /**
     * Callers must put a "groupid" string extra on this intent, because onCreate reads it from the
     * intent's extras.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.GROUP_MEMBER_MANAGE").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_manage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any data is loaded and unregistered in onDestroy, so alias events
        // reach this screen only while it exists.
        EventBus.getDefault().register(this);
        groupId = getIntent().getExtras().getString("groupid");

        // initData must come first: initViews hands the adapter that initData creates to the list
        // view.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every row in every section whose userid equals the event's ksid gets the new nickname, not
     * only the first match, and the list redraws once after the scan. Nothing happens until the
     * views and adapter exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent runnerAliasEvent) {
        if (memberListView != null && adapter != null && runnerAliasEvent != null && adapter.getChildDatas() != null) {
            List<List<KSUserInfo>> childDatas = adapter.getChildDatas();
            for (int i = 0; i < childDatas.size(); i++) {
                List<KSUserInfo> data = childDatas.get(i);
                for (int j = 0; j < data.size(); j++) {
                    if (data.get(j) != null && data.get(j).getUserid() != null && runnerAliasEvent.ksid.equals(data.get(j).getUserid())) {
                        adapter.getChildDatas().get(i).get(j).setNickname(runnerAliasEvent.alisa);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void initData() {

        // This callback serves the list request; each delete request gets its own callback in
        // initSwipeMenu. onSuccess tells requests apart by the request tag.
        requestCallback = new ApiCallback(this) {
            @Override
            protected void onCode15(Response response, JSONObject jsonObject) {
                // Ends the refresh animation for this response code as well; the screen does
                // nothing else with it.
                refreshLayout.refreshComplete();
            }

            @Override
            protected void showNetworkError(Request request, IOException e) {
                // The base class reports the error first; ending the refresh afterwards keeps the
                // header from staying open after a failed request.
                super.showNetworkError(request, e);
                refreshLayout.refreshComplete();
            }

            @Override
            protected void onBeforeResponse(Response response) {
                // Runs before the response is handled, so the progress indicator goes away for
                // success and error alike.
                GroupMemberManageActivity.this.hiddenProgress();
            }

            @Override
            protected void onSuccess(Response response, JSONObject jsonObject) {
                // The request tag selects the handler; only the member-list tag is acted on, and
                // any other tag is ignored.
                switch ((String) response.request().tag()) {
                    case "group.getmemberlist":
                        refreshLayout.refreshComplete();
                        // Both lists are emptied before refilling, so repeated refreshes replace
                        // the rows instead of appending duplicates.
                        groupTitles.clear();
                        groups.clear();
                        ArrayList<KSUserInfo> members = (ArrayList<KSUserInfo>) JSON.parseArray(jsonObject.getString("info"), KSUserInfo.class);
                        // The first member in "info" is taken as the leader. For example, four
                        // members give titles [leader, members] and groups [[m0], [m1, m2, m3]];
                        // one member gives only the leader title and groups [[m0]], and an empty
                        // array gives a leader section with no rows.
                        if (members.size() > 1) {
                            groupTitles.add(getString(R.string.group_leader));
                            groupTitles.add(getString(R.string.group_list_member));
                            ArrayList<KSUserInfo> otherList = new ArrayList<>();
                            ArrayList<KSUserInfo> leaderlist = new ArrayList<>();
                            leaderlist.add(members.get(0));
                            for (int i = 1; i < members.size(); i++) {
                                otherList.add(members.get(i));
                            }
                            groups.add(leaderlist);
                            groups.add(otherList);
                        } else {
                            groupTitles.add(getString(R.string.group_leader));
                            groups.add(members);
                        }
                        // Every section is expanded so members show without tapping a header.
                        for (int i = 0; i < groupTitles.size(); i++) {
                            memberListView.expandGroup(i);
                        }
                        adapter.notifyDataSetChanged(); //刷新数据显示
                        break;
                    default:
                        break;
                }
            }
        };

        groupTitles = new ArrayList();
        groups = new ArrayList();
        adapter = new FriendExpandableAdapter(this, groupTitles, groups);
    }

    /**
     * Called only from a successful delete response. It posts the removal for other screens, shows
     * a toast, and removes the user from section 1 by equality. When section 1 becomes empty while
     * the adapter's group data still has two entries, the second entry is dropped so its header is
     * no longer shown.
     */
    private void onMemberDeleted(KSUserInfo user) {
        Event.LeaderGroupRemoveRunnerEvent removeRunnerEvent = new Event.LeaderGroupRemoveRunnerEvent();
        removeRunnerEvent.userInfo = user;
        EventBus.getDefault().post(removeRunnerEvent);
        AppContext.showToastShort(getString(R.string.success_change));
        adapter.getChildDatas().get(1).remove(user);
        if (adapter.getChildDatas().get(1).size() == 0 && adapter.getGroupDatas().size() == 2) {
            adapter.getGroupDatas().remove(1);
        }
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        setTitle(getString(R.string.group_member_management));
        // listview implement
        memberListView = findViewById(R.id.SwipeMenuExpandableListView);
        // The adapter is attached before the swipe menu and click listeners are set up.
        memberListView.setAdapter(adapter);
        initSwipeMenu();

        // refresh listview
        refreshLayout = findViewById(R.id.refresh_frame);
        // Both handlers call requestMemberList, so a load-more, if it is ever triggered, reloads
        // the whole list instead of appending a page.
        refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestMemberList();
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                requestMemberList();
            }
        });
        // Pull tuning: a drag resistance of 1.7, a refresh trigger at 1.2 times the header height,
        // 200 ms to close and 1000 ms to close the header, with the header kept visible while the
        // request runs.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // 避免左右滑动时上下滑动
        refreshLayout.disableWhenHorizontalMove(true);

        // auto refresh
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread 100 ms after setup and only refreshes if no list has
                // arrived yet, so a list that is already loaded is not fetched twice.
                if (groupTitles.size() == 0) {
                    refreshLayout.autoRefresh();
                }
            }
        }, 100);
    }

    /**
     * Sends the list request using the shared callback; its response is matched by the
     * "group.getmemberlist" tag in onSuccess.
     */
    private void requestMemberList() {
        if (requestParams == null) {
            requestParams = ApiClient.getRequestMap("group.getmemberlist");
        }
        requestParams.put("groupid", groupId);
        ApiClient.commonRequest(requestParams).enqueue(requestCallback);
    }

    /**
     * Every child row gets a single red "删除" item 80 dp wide, and group headers get no menu. The
     * menu click opens a confirmation dialog, and only a confirm sends the delete request.
     */
    private void initSwipeMenu() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void createChild(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(CommonUtils.getInstance().dip2px(GroupMemberManageActivity.this, 80.0f));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }

            @Override
            public void createGroup(SwipeMenu menu) {
            }

        };
        memberListView.setMenuCreator(creator);
        memberListView.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index) {
                // The user is captured when the swipe happens and deleted only on confirm.
                final KSUserInfo user = groups.get(groupPosition).get(childPosition);
                // Index 0 is the only menu item, the delete action added in createChild.
                switch (index) {
                    case 0:
                        confirmDialog = new MaterialDialog.Builder(GroupMemberManageActivity.this)
                                .backgroundColorRes(R.color.white)
                                .content(R.string.group_member_management_tip)
                                .contentColorRes(R.color.textPrimaryColor)
                                .positiveText(R.string.confirm)
                                .positiveColorRes(R.color.light_blue)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // The dialog is closed before the request is sent, so it
                                        // cannot be confirmed twice for the same request.
                                        dialog.dismiss();
                                        // Each delete request has its own callback, so its
                                        // response removes the user it was sent for.
                                        Map params = ApiClient.getRequestMap("group.delete");
                                        params.put("groupid", groupId);
                                        // Uses the id of the user captured at swipe time, not the
                                        // row position, which may have changed by the time the
                                        // user confirms.
                                        params.put("userid", user.getUserid());
                                        ApiClient.commonRequest(params).enqueue(new ApiCallback(GroupMemberManageActivity.this) {
                                            @Override
                                            protected void onCode15(Response response, JSONObject jsonObject) {
                                                // Ends the refresh animation for this response code
                                                // as well, the same way the list callback does.
                                                refreshLayout.refreshComplete();
                                            }

                                            @Override
                                            protected void onBeforeResponse(Response response) {
                                                GroupMemberManageActivity.this.hiddenProgress();
                                            }

                                            @Override
                                            protected void onSuccess(Response response, JSONObject jsonObject) {
                                                // The local lists are updated directly and the
                                                // member list is not fetched again.
                                                onMemberDeleted(user);
                                            }
                                        });
                                    }
                                })
                                .negativeText(R.string.cancel)
                                .negativeColorRes(R.color.light_blue)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Opens the runner detail screen for the tapped row, reading the user from groups by
        // section and row position.
        memberListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                Intent intent = RunnerDetailActivity.createIntent();
                intent.putExtra("userid", groups.get(groupPosition).get(childPosition).getUserid());
                startActivity(intent);
                return false;
            }
        });

        memberListView.setOnGroupClickListener(null);
    }
}
