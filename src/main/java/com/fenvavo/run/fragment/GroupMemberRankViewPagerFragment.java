/*
 * Shows one rank list of a group's members in a pull-to-refresh expandable list, built from the
 * arguments newInstance sets. onViewCreated runs initData, which reads the arguments and creates
 * the lists, adapter and rank callback. It then runs initViews, which needs groupType and that
 * adapter. Pulling down requests page 1 and rebuilds a my-rank group and a current-rank group;
 * pulling up requests the next page and appends it to the last group. When groupType is "4", child
 * rows get a swipe delete that sends group.delete and posts a LeaderGroupRemoveRunnerEvent on
 * success.
 */
package com.fenvavo.run.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupMemberRankActivity;
import com.fenvavo.run.activity.discover.RunnerDetailActivity;
import com.fenvavo.run.adapter.RankExpandableAdapter;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.fragment.BaseFragment;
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

/**
 * Description: 会员排行
 */
public class GroupMemberRankViewPagerFragment extends BaseFragment {
    private String type;
    private String groupType;
    /**
     * page is the last page applied to the list and requestPage is the page most recently asked
     * for. They are equal only for a page-1 request, which is how the callback tells a refresh
     * from a load-more.
     */
    private int page = 1, requestPage = 1;
    private String groupId;
    private SwipeMenuExpandableListView memberListView;
    /**
     * Titles and member lists at matching indexes. The adapter is built over these two lists, so
     * they are cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> groupTitles;
    private List<List<KSUserInfo>> memberGroups;
    private RankExpandableAdapter memberAdapter;
    private PtrClassicFrameLayout refreshLayout;
    private ApiCallback rankCallback;
    /**
     * Built on the first rank request and reused after that; each request overwrites its keys.
     */
    private Map requestParams;
    private MaterialDialog deleteDialog;

    /**
     * Only child rows get a swipe menu. createGroup adds nothing, so group header rows cannot be
     * swiped.
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void createGroup(SwipeMenu menu) {

            }

            @Override
            public void createChild(SwipeMenu menu) {
                // A single red delete button 80 dp wide, converted to pixels. It becomes menu
                // index 0, the only index handled below.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());

                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(CommonUtils.getInstance().dip2px(getActivity(), 80));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        memberListView.setMenuCreator(creator);

        // listen for menu item clicks
        memberListView
                .setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(
                            int groupPosition, final int childPosition, SwipeMenu menu,
                            int index) {
                        // The member is captured before the dialog opens, so confirming acts on
                        // the row that was swiped even if the lists are rebuilt meanwhile.
                        final KSUserInfo userInfo = memberGroups.get(groupPosition).get(childPosition);
                        switch (index) {
                            case 0:
                                // delete
                                deleteDialog = new MaterialDialog.Builder(getActivity())
                                        .backgroundColorRes(R.color.white)
                                        .content(R.string.group_member_management_tip)
                                        .contentColorRes(R.color.textPrimaryColor)
                                        .positiveText(R.string.confirm)
                                        .positiveColorRes(R.color.light_blue)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();
                                                //request network
                                                // A local map, kept apart from the cached rank
                                                // parameters, so "userid" never carries into later
                                                // rank requests.
                                                Map requestParams = ApiClient.getRequestMap("group.delete");
                                                requestParams.put("groupid", groupId);
                                                requestParams.put("userid", userInfo.getUserid());
                                                // RankCallback closes the refresh header or footer
                                                // on error. The member is not removed from the list
                                                // here; it is only announced through EventBus.
                                                ApiClient.commonRequest(requestParams).enqueue(new RankCallback() {
                                                    @Override
                                                    protected void onSuccess(Response response, JSONObject body) {
                                                        // The response arrives asynchronously, and once the
                                                        // fragment is detached nothing is posted.
                                                        if (!isAdded()) {
                                                            return;
                                                        }
                                                        Event.LeaderGroupRemoveRunnerEvent event = new Event.LeaderGroupRemoveRunnerEvent();
                                                        event.userInfo = userInfo;
                                                        EventBus.getDefault().post(event);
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
                                        }).show();
                                break;
                        }
                        return false;
                    }
                });

        // With a null listener, a tap on a group header falls back to the list's own expand and
        // collapse handling.
        memberListView.setOnGroupClickListener(null);

    }

    private void initViews(View view) {
        memberListView = view.findViewById(R.id.SwipeMenuExpandableListView);
        memberListView.setAdapter(memberAdapter);

        // A tap on a member opens RunnerDetailActivity with that member's id under userid.
        memberListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = RunnerDetailActivity.createIntent();
                KSUserInfo user = memberGroups.get(groupPosition).get(childPosition);
                intent.putExtra("userid", user.getUserid());
                startActivity(intent);
                return false;
            }
        });


        // Only groupType "4" installs the swipe delete, and every other type shows a plain list.
        // groupType has to be set by initData before this runs.
        if (groupType.equals("4")) {
            initSwipeMenu();
        }

        //refresh
        refreshLayout = view.findViewById(R.id.refresh_frame);
        // BOTH enables pulling down to refresh and pulling up to load more.
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Load-more asks for page+1 without changing page, which advances only when that page's
        // response arrives, so a failed request retries the same page next time. Refresh resets
        // both counters to 1.
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                requestPage = page + 1;
                requestMemberRank();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                requestPage = 1;
                requestMemberRank();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // default is false
        refreshLayout.setPullToRefresh(false);
        // default is true
        refreshLayout.setKeepHeaderWhenRefresh(true);

        refreshLayout.disableWhenHorizontalMove(true);

        // After 100 ms, an empty list starts the refresh handler on its own, which loads page 1.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (memberGroups.size() == 0) {
                    refreshLayout.autoRefresh();
                }
            }
        }, 100);

    }

    /**
     * The rank list's callback and each deletion's share this: every ending path calls
     * refreshComplete; otherwise the pull header or footer stays open.
     */
    private abstract class RankCallback extends ApiCallback {
        /**
         * getActivity() is read when a callback is built. Instances are only made in initData and
         * in the delete confirmation, both while the fragment is attached.
         */
        RankCallback() {
            super(getActivity());
        }

        @Override
        protected void showNetworkError(Request request, IOException e) {
            super.showNetworkError(request, e);
            refreshLayout.refreshComplete();
        }

        @Override
        protected void onBeforeResponse(Response response) {
            refreshLayout.refreshComplete();
        }

        @Override
        protected void onCode15(Response response, JSONObject body) {
            refreshLayout.refreshComplete();
        }
    }

    /**
     * Must run before initViews because it supplies groupType and the adapter that initViews uses.
     * It also creates fresh lists each time the view is created.
     */
    private void initData() {
        type = getArguments().getString("type");
        groupId = getArguments().getString("groupId");
        groupType = getArguments().getString("groupType");
        rankCallback = new RankCallback() {
            @Override
            protected void onSuccess(Response response, JSONObject body) {
                if (!isAdded()) {
                    return;
                }

                // The request tag picks the branch. Deletions are sent with their own callback.
                String tag = (String) response.request().tag();
                switch (tag) {
                    case "group.getMemberRank": //获取群成员排行榜
                        refreshLayout.refreshComplete();
                        // Equal counters mean a page-1 request, so both groups are rebuilt. For
                        // example, after a refresh page = requestPage = 1; a load-more then sets
                        // requestPage to 2, and its response takes the else branch and raises page
                        // to 2.
                        if (requestPage == page) {
                            groupTitles.clear();
                            memberGroups.clear();

                            ArrayList<KSUserInfo> tempList = (ArrayList<KSUserInfo>) JSON.parseArray(body.getString("info"), KSUserInfo.class);

                            // With more than one entry, entry 0 alone goes under the my-rank title
                            // and the rest under the current-rank title, so 5 entries split 1 and
                            // 4. With zero or one entry, only the my-rank group is made.
                            if (tempList.size() > 1) {
                                groupTitles.add(getString(R.string.group_rank_my));
                                groupTitles.add(getString(R.string.group_rank_current));
                                List<KSUserInfo> temp1 = new ArrayList<>();
                                List<KSUserInfo> temp2 = new ArrayList<>();
                                temp1.add(tempList.get(0));
                                for (int i = 1; i < tempList.size(); i++) {
                                    temp2.add(tempList.get(i));
                                }
                                memberGroups.add(temp1);
                                memberGroups.add(temp2);
                            } else {
                                groupTitles.add(getString(R.string.group_rank_my));
                                memberGroups.add(tempList);
                            }

                            // Every group is expanded so its members show without a tap on the
                            // header.
                            for (int i = 0; i < groupTitles.size(); i++) {
                                memberListView.expandGroup(i);
                            }
                        } else {
                            page++;
                            // Appends into the last group built by the first page.
                            memberGroups.get(memberGroups.size() - 1).addAll(JSON.parseArray(body.getString("info"), KSUserInfo.class));
                        }

                        // Runs after both the rebuild branch and the append branch.
                        memberAdapter.notifyDataSetChanged();
                        break;
                }

            }
        };
        groupTitles = new ArrayList<>();
        memberGroups = new ArrayList<>();
        memberAdapter = new RankExpandableAdapter(getActivity(), groupTitles, memberGroups);
    }

    /**
     * filter is read from GroupMemberRankActivity.filterType on each call, so a changed filter
     * applies from the next request on.
     */
    private void requestMemberRank() {
        if (requestParams == null) {
            requestParams = ApiClient.getRequestMap("group.getMemberRank");
        }
        requestParams.put("type", type);
        requestParams.put("groupid", groupId);
        requestParams.put("filter", GroupMemberRankActivity.filterType);
        requestParams.put("page", requestPage);
        ApiClient.commonRequest(requestParams).enqueue(rankCallback);
    }

    /**
     * Stores type, group id and group type as string arguments, which initData reads back under
     * the same keys.
     */
    public static GroupMemberRankViewPagerFragment newInstance(String type, KSGroup group) {
        GroupMemberRankViewPagerFragment fragment = new GroupMemberRankViewPagerFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("groupId", group.getGroupid());
        args.putString("groupType", group.getType());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_member_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initViews(view);
    }

    /**
     * When both groups exist, copies the rank of the user in group 1 whose id matches the single
     * my-rank entry, stopping at the first match, then redraws. With fewer than two groups nothing
     * changes and the adapter is not notified.
     */
    public void notifyDataSetChanged() {
        if (memberGroups != null && memberGroups.size() > 1) {
            for (KSUserInfo userInfo : memberGroups.get(1)) {
                if (userInfo.getUserid().equals(memberGroups.get(0).get(0).getUserid())) {
                    memberGroups.get(0).get(0).setRank(userInfo.getRank());
                    break;
                }
            }
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter built over this fragment's title and member lists.
     */
    public RankExpandableAdapter getAdapter() {
        return memberAdapter;
    }
}
