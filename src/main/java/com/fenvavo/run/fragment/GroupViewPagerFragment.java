/*
 * Shows one paged group list, such as notices, activities, member dynamics, best scores or
 * matches, in a RecyclerView with pull-to-refresh and load-more. onCreate reads the request map,
 * type tag, entity class and adapter from the arguments that newInstance writes. Page requests all
 * go through one ApiCallback, which handles a response by its request tag: either the list tag in
 * mType or "group.todaySigns". EventBus subscriptions, held from onViewCreated to onDestroyView,
 * change loaded activities, notices and member nicknames in place. Member-dynamics lists also post
 * DongTaiEvent codes that GroupDetailActivity reads.
 */
package com.fenvavo.run.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupDetailActivity;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.GroupActivity;
import com.fenvavo.run.entity.GroupMember;
import com.fenvavo.run.entity.GroupNotice;
import com.fenvavo.run.entity.RunnerBest;
import com.fenvavo.run.entity.RunnerMatch;
import com.fenvavo.run.entity.manager.EntityAddManager;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.network.ApiCallback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.fragment.BaseFragment;
import io.chgocn.plug.view.refresh.PtrClassicFrameLayout;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import io.chgocn.plug.view.refresh.PtrLoadMoreHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupViewPagerFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read in onCreate; ARG_TYPE holds the request tag kept
     * as mType, and ARG_KEY holds the screen kind, where "group" makes onCreate take groupId from
     * the request map.
     */
    public static String ARG_TYPE = "BUNDLE_TYPE";
    public static String ARG_KEY = "BUNDLE_KEY";
    public static String ARG_MAP = "BUNDLE_MAP";
    public static String ARG_CLASS = "BUNDLE_CLASS";
    public static String ARG_ADAPTER = "BUNDLE_ADAPTER";

    private RecyclerView recyclerView;
    private TextView emptyView;
    private RecyclerAdapter adapter;
    private String mType;
    private Class entityClass;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * One request map is reused for every page; requestData overwrites its "page" entry before
     * each call.
     */
    private HashMap requestParams;
    private ApiCallback requestCallback;

    /**
     * currentPage is the last page already in the adapter and requestPage is the page being
     * fetched; equal values mean a refresh that replaces the list, and requestPage one higher
     * means a load-more that appends.
     */
    private int currentPage = 1;
    private int requestPage = 1;
    /**
     * Last count from "group.todaySigns"; it is reset to 0 when that request answers with code 14.
     */
    private int todaySigns;

    /**
     * Set only when ARG_KEY is "group"; it is sent with the todaySigns request and used to filter
     * GroupAliasEvent.
     */
    public String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            requestParams = (HashMap) args.getSerializable(ARG_MAP);
            mType = args.getString(ARG_TYPE);
            entityClass = (Class) args.getSerializable(ARG_CLASS);
            adapter = (RecyclerAdapter) args.getSerializable(ARG_ADAPTER);
            if(args.getString(ARG_KEY).equals("group"))
            groupId = (String) requestParams.get("groupid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout provides the empty TextView, the RecyclerView and the refresh frame
        // that initViews looks up.
        return inflater.inflate(R.layout.fragment_myfriend_rank, container, false);
    }

    @Override
    public void onDestroyView() {
        // Ends the subscription made in onViewCreated, so no handler touches views after they are
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        // The callback must exist before initViews, because the delayed auto-refresh started there
        // enqueues requests with it.
        createRequestCallback();
        initViews(view);

        // Best-score lists get no pull or load-more gestures; this runs after initViews because
        // initViews sets the mode to BOTH.
        if (mType.equals("user.userBest")) {
            refreshLayout.setMode(PtrFrameLayout.Mode.NONE);
        }
    }

    private void createRequestCallback() {
        requestCallback = new ApiCallback(GroupViewPagerFragment.this.getActivity()) {
            @Override
            protected void showNetworkError(Request request, IOException e) {
                // A todaySigns request runs alongside a list reload, so when it fails the header
                // is left for the list request to close.
                if (!request.tag().equals("group.todaySigns")) {
                    if (isAdded() && refreshLayout != null)
                        refreshLayout.refreshComplete();
                }

                super.showNetworkError(request, e);

            }

            @Override
            protected void onBeforeResponse(Response response) {
                // Runs before any body is handled, so the refresh header closes on every response,
                // including todaySigns and error codes.
                if (refreshLayout != null && isAdded()) {
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            protected void onSuccess(Response response, final JSONObject json) {
                if (isAdded()) {
                    if (response.request().tag().equals(mType)) {

                        // Example: after refresh() both values are 1, so the list is cleared and
                        // page 1 fills it. On load-more requestPage is 2 while currentPage is 1,
                        // so the rows are appended and currentPage becomes 2.
                        if (requestPage == currentPage) {
                            adapter.removeAll();
                        } else {
                            currentPage++;
                        }
                        //添加新数据
                        if (entityClass == GroupNotice.class || entityClass == GroupActivity.class) {
                            EntityAddManager.getInstance().addAll(adapter.getDatas(), JSON.parseArray(json.getString("info"), entityClass), entityClass, EntityAddManager.BOTTOM);
                        } else {
                            adapter.getDatas().addAll(JSON.parseArray(json.getString("info"), entityClass));

                        }
                        //允许签到判断
                        if (entityClass.equals(GroupMember.class) && mType.equals("group.memberDynamics")) {
                            List<GroupMember> members = adapter.getDatas();
                            for (int i = 0; i < members.size(); i++) {
                                if (!members.get(i).getStarttime().split(" +")[0].equals(ApiCallback.xieDate.split(" +")[0]) )
                                {
                                    Event.DongTaiEvent dongTaiEvent = new Event.DongTaiEvent();
                                    dongTaiEvent.code = i+1;
                                    EventBus.getDefault().post(dongTaiEvent);
                                    GroupDetailActivity.dongTaiCode = i+1;
                                    break;
                                }

                            }
                        }

                        adapter.notifyDataSetChanged();
                        setEmptyView();

                    } else if (response.request().tag().equals("group.todaySigns")) {
                        // Only member lists show the counter; "info" holds a JSON object whose
                        // "todaySigns" string is parsed to an int.
                        if (entityClass.equals(GroupMember.class)) {
                            todaySigns = Integer.valueOf(JSON.parseObject(json.getString("info")).getString("todaySigns"));
                            updateTodaySigns(todaySigns);
                        }
                    }
                }

            }

            @Override
            protected void onCode14(Response response, JSONObject json) {
                // For a list request, code 14 leaves the rows as they are and updates the empty
                // view, and member dynamics also post code -1. For todaySigns the count is set to
                // 0.
                if (!response.request().tag().equals("group.todaySigns")) {
                    if (response.request().tag().equals("group.memberDynamics")) {
                        Event.DongTaiEvent dongTaiEvent = new Event.DongTaiEvent();
                        dongTaiEvent.code = -1;
                        EventBus.getDefault().post(dongTaiEvent);
                    }
                    setEmptyView();
                } else {
                    todaySigns = 0;
                    updateTodaySigns(todaySigns);
                }

            }
        };
    }

    /**
     * Writes into today_signs_num on the first laid-out row, capping the count at the group's
     * nums: 12 signs in a group of 10 shows "10/10", and 4 shows "4/10". Nothing happens if that
     * row is not laid out, if the count is negative or if groupInfo is null; the host must be a
     * GroupDetailActivity.
     */
    private void updateTodaySigns(int todaySigns) {
        if (isAdded()) {
            if (recyclerView != null) {
                if (recyclerView.getChildCount() > 0) {
                    if (recyclerView.getChildAt(0) != null) {
                        TextView textView = recyclerView.getChildAt(0).findViewById(R.id.today_signs_num);
                        if (textView != null) {
                            if (todaySigns > -1) {

                                if (getActivity() != null) {
                                    if (((GroupDetailActivity) getActivity()).groupInfo != null)
                                        textView.setText(getString(R.string.group_today_sign, (todaySigns > Integer.valueOf(((GroupDetailActivity) getActivity()).groupInfo.getNums()) ? Integer.valueOf(((GroupDetailActivity) getActivity()).groupInfo.getNums()) : todaySigns)+ "/" + ((GroupDetailActivity) getActivity()).groupInfo.getNums()));

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.empty);
        recyclerView = view.findViewById(R.id.refresh_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(this.getResources().getColor(R.color.win_bg));


        // The empty text is chosen by entity class and, for members, by mType; member dynamics get
        // a blank text, so their empty view shows nothing.
        if (entityClass.equals(GroupNotice.class)) {
            emptyView.setText(getString(R.string.tip_empty_notice));
        } else if (entityClass.equals(GroupActivity.class)) {
            emptyView.setText(getString(R.string.tip_empty_activity));
        } else if (entityClass.equals(GroupMember.class)) {
            if (mType.equals("user.UserDynamics")) {
                emptyView.setText(getString(R.string.tip_empty_dynamic));
            } else if (mType.equals("group.memberDynamics")) {
                emptyView.setText("");
            }

        } else if (entityClass.equals(RunnerBest.class)) {
            emptyView.setText(getString(R.string.tip_empty_score));
        } else if (entityClass.equals(RunnerMatch.class)) {
            emptyView.setText(getString(R.string.tip_empty_match));
        }

        refreshLayout = view.findViewById(R.id.refresh_frame);

        refreshLayout.setBackgroundColor(this.getResources().getColor(R.color.win_bg));
        // Enables both pull-down refresh and bottom load-more; onViewCreated may later narrow
        // this.
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadNextPage();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // For member dynamics, a pull-down also posts code -1 and asks again for today's
                // sign count, alongside the list reload below.
                if (entityClass.equals(GroupMember.class) && mType.equals("group.memberDynamics")) {
                    //在这里刷新是否有发布跑步
                     Event.DongTaiEvent dongTaiEvent = new Event.DongTaiEvent();
                     dongTaiEvent.code = -1;
                     EventBus.getDefault().post(dongTaiEvent);

                    //重新请求签到数
                    Map map = ApiClient.getRequestMap("group.todaySigns");
                    map.put("groupid", groupId);
                    ApiClient.commonRequest(map).enqueue(requestCallback);
                }
                refresh();
            }
        });

        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // After 100 ms, starts a refresh only if the adapter is empty, so a view rebuilt around an
        // adapter that already has rows keeps them.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getDatas().size() == 0) {
                    refreshLayout.autoRefresh();
                }
            }
        }, 100);
    }

    /**
     * Resetting both counters makes onSuccess clear the list before it adds page 1.
     */
    public void refresh() {
        currentPage = 1;
        requestPage = 1;
        requestData();
    }

    /**
     * currentPage moves forward only in onSuccess, so a failed load-more asks for the same page
     * number again.
     */
    private void loadNextPage() {
        requestPage = currentPage + 1;
        requestData();
    }

    /**
     * The reply comes back through requestCallback, which handles it as list data only if its
     * request tag equals mType.
     */
    private void requestData() {
        requestParams.put("page", requestPage);
        ApiClient.commonRequest(requestParams).enqueue(requestCallback);
    }

    //组动态推送
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupActivityEvent(Event.GroupActivityEvent event) {
        // Code 2 removes the activity with a matching id, code 3 replaces it at the same index,
        // and any other code inserts the event's activities at TOP. Codes 2 and 3 use only the
        // first entry of event.groupActivities. Breaking right after the removal keeps the
        // iterator from stepping over the changed list.
        if (entityClass.equals(GroupActivity.class)) {
            if (event.code == 2) {
                Iterator<GroupActivity> iterator = adapter.getDatas().iterator();
                while (iterator.hasNext()) {
                    GroupActivity item = iterator.next();
                    if (item.getActivityid().equals(event.groupActivities.get(0).getActivityid())) {
                        adapter.getDatas().remove(item);
                        break;
                    }
                }
            } else if (event.code == 3) {
                List<GroupActivity> activities = adapter.getDatas();
                for (int i = 0; i < adapter.getDatas().size(); i++) {
                    if (activities.get(i).getActivityid()
                            .equals(event.groupActivities.get(0).getActivityid())) {
                        adapter.getDatas().remove(i);
                        adapter.getDatas().add(i, event.groupActivities.get(0));
                        break;
                    }
                }
            } else {
                EntityAddManager.getInstance().addAll(adapter.getDatas(), event.groupActivities, GroupActivity.class, EntityAddManager.TOP);
            }
            adapter.notifyDataSetChanged();
        }
        setEmptyView();
    }

    //组公告推送
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupNoticeEvent(Event.GroupNoticeEvent event) {
        // Code 2 removes the matching notice through adapter.removeData; any other code inserts
        // the event's notices at TOP and refreshes the list.
        if (entityClass.equals(GroupNotice.class)) {
            if (event.code == 2) {
                Iterator<GroupNotice> iterator = adapter.getDatas().iterator();
                while (iterator.hasNext()) {
                    GroupNotice item = iterator.next();
                    if (item.getNoticeid().equals(event.groupNotices.get(0).getNoticeid())) {
                        adapter.removeData(item);
                        break;
                    }
                }
            } else {
                EntityAddManager.getInstance().addAll(adapter.getDatas(), event.groupNotices, GroupNotice.class, EntityAddManager.TOP);
                adapter.notifyDataSetChanged();
            }
        }
        // Runs even when this list holds another entity type.
        setEmptyView();
    }

    //设置列表显示情况
    public void setEmptyView() {
        // Needs initViews to have run first, since emptyView is assigned there.
        if (adapter.getDatas().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    //公区设置备注
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {
        // Every loaded member whose userid equals ksid takes the alias as nickname, whatever group
        // this list belongs to.
        if (event == null) {
            return;
        }
        if (entityClass.equals(GroupMember.class) && adapter.getDatas() != null && adapter.getDatas().size() > 0) {
            List<GroupMember> members = adapter.getDatas();
            for (int i = 0; i < members.size(); i++) {
                if (event.ksid.equals(members.get(i).getUserid())) {
                    ((GroupMember) adapter.getDatas().get(i)).setNickname(event.alisa);

                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    //组内设置备注
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.GroupAliasEvent event) {
        if (event == null) {
            return;
        }
        // Same renaming as the handler above, but only when the event's groupid equals this
        // fragment's groupId.
        if (entityClass.equals(GroupMember.class) && groupId != null && groupId.equals(event.groupid) && adapter.getDatas() != null && adapter.getDatas().size() > 0) {
            List<GroupMember> members = adapter.getDatas();
            for (int i = 0; i < members.size(); i++) {
                if (event.ksid.equals(members.get(i).getUserid())) {
                    ((GroupMember) adapter.getDatas().get(i)).setNickname(event.alisa);

                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    public RecyclerAdapter getRecyclerAdapter() {
        return adapter;
    }

    /**
     * type is stored under ARG_KEY, and itemType under ARG_TYPE, which becomes mType; the adapter
     * and entity class travel as Serializable arguments.
     */
    public static GroupViewPagerFragment newInstance(String type, String itemType, HashMap params, Class entityClass, RecyclerAdapter adapter) {
        Bundle arguments = new Bundle();
        GroupViewPagerFragment fragment = new GroupViewPagerFragment();
        arguments.putString(ARG_TYPE, itemType);
        arguments.putString(ARG_KEY, type);
        arguments.putSerializable(ARG_MAP, params);
        arguments.putSerializable(ARG_CLASS, entityClass);
        arguments.putSerializable(ARG_ADAPTER, adapter);

        fragment.setArguments(arguments);
        return fragment;
    }

    public String getmType() {
        return mType;
    }
}
