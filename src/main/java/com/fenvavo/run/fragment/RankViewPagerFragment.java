/*
 * Shows a paged, pull-to-refresh ranking of friends for one ranking type taken from the fragment
 * arguments. onViewCreated builds the adapter and the shared network callback first, then the
 * views that use them. A pull-down resets to page 1 and a pull-up asks for the next page. Both go
 * through requestData, which sends a "user.getFriendsRank" request with the type, the current
 * filter and the page. The single callback then either replaces or appends to the shared users
 * list, according to the two page counters. A RunnerAliasEvent renames matching users in place
 * while the view exists.
 */
package com.fenvavo.run.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.MyFriendRankActivity;
import com.fenvavo.run.activity.discover.RunnerDetailActivity;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.fragment.BaseFragment;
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

public class RankViewPagerFragment extends BaseFragment {


    private PtrClassicFrameLayout       refreshLayout;              // 框架layout
    private RecyclerView                recyclerView;               // 滚动表view
    private RecyclerAdapter<KSUserInfo> adapter;                    // 滚动表adapter

    /**
     * Highest page already merged into users. Together with requestPage it tells a fresh load from
     * an append.
     */
    private int                         loadedPage   = 1;           // 已加载页数

    private String                      type;                       // 当前类型

    /**
     * Page asked for by the latest request: 1 on refresh, loadedPage + 1 on load-more.
     */
    private int                         requestPage  = 1;           // 当前请求的页数


    /**
     * Backing list handed to the adapter. The callback changes this same instance, so
     * notifyDataSetChanged shows the new rows.
     */
    private ArrayList<KSUserInfo>       users;
    private ApiCallback                 rankRequest;
    private Map                         requestParams;

    public RankViewPagerFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myfriend_rank, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        initAdapters();
        initViews(view);
    }


    /**
     * adapter
     */
    private void initAdapters() {
        // The type must come from arguments, so instances are expected from newInstance.
        type = getArguments().getString("type");
        users = new ArrayList<>();
        adapter = new RecyclerAdapter<KSUserInfo>(getActivity(), users, R.layout.item_rank) {
            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                final KSUserInfo user = mDatas.get(position);

                // 昵称
                holder.setText(R.id.nickname, user.getNickname())
                        .setText(R.id.avg, getString(R.string.friend_rank_kilometer, user.getAvg() + "/"));
                // A null distance or the exact string "0" shows "0.00 "; any other value, such as
                // "0.0", is shown as received.
                if (null != user.getDistance() && !user.getDistance().equals("0")) {
                    holder.setText(R.id.distance, getString(R.string.friend_rank_kilometer, user.getDistance() + " "));
                } else {
                    holder.setText(R.id.distance, getString(R.string.friend_rank_kilometer, "0.00 "));
                }
                // 排名
                TextView rankTv = holder.getView(R.id.rank);
                ImageView rankIv = holder.getView(R.id.rank_img);
                // Ranks "1" to "3" show a medal image and hide the text; other ranks show the
                // text. Both views are set on every bind because rows are recycled.
                switch (user.getRank()) {
                    case "1":
                        rankIv.setImageResource(R.drawable.ic_rank_fir);
                        rankIv.setVisibility(View.VISIBLE);
                        rankTv.setVisibility(View.GONE);
                        break;
                    case "2":
                        rankIv.setImageResource(R.drawable.ic_rank_sec);
                        rankIv.setVisibility(View.VISIBLE);
                        rankTv.setVisibility(View.GONE);
                        break;
                    case "3":
                        rankIv.setImageResource(R.drawable.ic_rank_thr);
                        rankIv.setVisibility(View.VISIBLE);
                        rankTv.setVisibility(View.GONE);
                        break;
                    default:
                        rankIv.setVisibility(View.GONE);
                        rankTv.setVisibility(View.VISIBLE);
                        rankTv.setText(user.getRank());
                        break;
                }

                // 头像
                ImageView imageView = holder.getView(R.id.avatar);
                imageView.setTag(user.getAvatar());
                AvatarLoader.getInstance().setAvatar(user.getGender(), AvatarLoader.AVATAR_OPTIONS, user.getAvatar(), imageView);

                // 点击条目跳转详情
                holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click listener captures this row's user, so the id passed on matches
                        // the tapped row.
                        Intent intent = RunnerDetailActivity.createIntent();
                        intent.putExtra("userid", user.getUserid());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int setViewType(int position) {
                // Row 0 is inflated from a separate header layout but bound by the same code, so
                // that layout needs the same view ids.
                return position == 0 ? R.layout.item_rank_headview : R.layout.item_rank;
            }
        };
        rankRequest = new ApiCallback(getActivity()) {
            @Override
            protected void showNetworkError(Request request, IOException e) {
                super.showNetworkError(request, e);
                // Closing the refresh header or footer here keeps it from spinning after a failed
                // request; the list is left unchanged.
                refreshLayout.refreshComplete();
            }

            @Override
            protected void onSuccess(Response response, JSONObject object) {
                refreshLayout.refreshComplete();
                // A refresh has both counters at 1 and replaces the list. For a load-more, e.g.
                // loadedPage 1 and requestPage 2, the counters differ, loadedPage becomes 2 and
                // the rows are appended.
                if (requestPage == loadedPage) {
                    users.clear();
                    users.addAll(JSON.parseArray(object.getString("info"), KSUserInfo.class));

                } else {
                    loadedPage++;
                    users.addAll(JSON.parseArray(object.getString("info"), KSUserInfo.class));
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onCode15(Response response, JSONObject object) {
                refreshLayout.refreshComplete();
                // Code 15 is reported as "no more data". loadedPage is not advanced, so the next
                // load-more asks for the same page again. The toast is shown only while the
                // fragment is visible.
                if (isVisible()) {
                    AppContext.showToast(getString(R.string.no_more_data));
                }
            }
        };

    }


    /**
     * 视图
     *
     * @param view root view
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.refresh_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refresh_frame);
        // BOTH turns on pull-down refresh (onRefreshBegin) and pull-up load-more
        // (onLoadMoreBegin).
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                requestPage = loadedPage + 1;
                requestData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Both counters go to 1 so the response takes the replace branch in onSuccess.
                loadedPage = 1;
                requestPage = 1;
                requestData();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, refresh starts when the pull is released past the threshold
        // rather than while still pulling.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // The first load runs 100 ms after view creation through autoRefresh, so it goes through
        // onRefreshBegin and the usual header. It is skipped if rows are already present.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (users.size() == 0) {
                    refreshLayout.autoRefresh();
                }
            }
        }, 100);
    }


    /**
     * 请求
     */
    private void requestData() {

        // The map is built once and reused. type, filter and page are overwritten on every call,
        // so a changed MyFriendRankActivity.filterValue applies to the next request.
        if (null == requestParams) {
            requestParams = ApiClient.getRequestMap("user.getFriendsRank");
        }
        requestParams.put("type", type);
        requestParams.put("filter", MyFriendRankActivity.filterValue);
        requestParams.put("page", requestPage);
        // The request runs asynchronously, and the single rankRequest callback handles refresh and
        // load-more alike, telling them apart only through the page fields.
        ApiClient.commonRequest(requestParams).enqueue(rankRequest);
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {
        if (recyclerView == null || adapter == null || event == null) {
            return;
        }
        // With no rows loaded there is nothing to rename.
        if (adapter.getDatas() == null || adapter.getDatas().size() <= 0) {
            return;
        }
        List<KSUserInfo> data = adapter.getDatas();
        for (int i = 0; i < data.size(); i++) {
            KSUserInfo user = data.get(i);
            // Every row whose userid equals event.ksid is renamed, so duplicate entries for one
            // user all change.
            if (user != null && user.getUserid() != null && event.ksid.equals(data.get(i).getUserid())) {
                adapter.getDatas().get(i).setNickname(event.alisa);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static RankViewPagerFragment newInstance(String type) {
        // The type travels in the arguments Bundle, which the framework keeps when it recreates
        // the fragment with the empty constructor.
        RankViewPagerFragment rank = new RankViewPagerFragment();
        Bundle data = new Bundle();
        data.putString("type", type);
        rank.setArguments(data);
        return rank;
    }
}
