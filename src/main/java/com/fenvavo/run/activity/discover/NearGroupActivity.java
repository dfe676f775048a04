/*
 * Shows running groups near the user's stored coordinates, under a header row of recommended hot
 * groups, with pull-to-refresh and load-more paging. onCreate builds the list, sets up the refresh
 * layout and calls loadData. loadData requests the hot list and creates a LocationHelper whose
 * callback starts the paged nearby request in loadNearby. Both requests share responseHandler,
 * which routes each reply by its request tag, fills recommendGroups or nearGroups, saves the hot
 * list to the database and closes the refresh indicator. Without a network, the last saved hot
 * list is read back from the database instead.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.activity.login.LocationHelper;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.entity.manager.EntityAddManager;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.rxnet.BaseNetSubscriber;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.RxUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.refresh.PtrClassicFrameLayout;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import io.chgocn.plug.view.refresh.PtrLoadMoreHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class NearGroupActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RecyclerAdapter<KSGroup> adapter;
    /**
     * Backing list for the adapter. Every place that fills it keeps an empty KSGroup placeholder
     * at index 0, which the adapter draws as the recommended-groups header, so real groups start
     * at position 1.
     */
    private ArrayList<KSGroup> nearGroups;
    private PtrClassicFrameLayout refreshLayout;
    private LocationHelper locationHelper;
    /**
     * Page asked for by the next nearby call: 1 on refresh, currentPage + 1 on load more.
     */
    private int pageIndex;
    /**
     * Last nearby page merged into nearGroups; onSuccess compares it with pageIndex to decide
     * between replacing and appending.
     */
    private int currentPage = 1;
    /**
     * Request map for group.nearby, created once and reused; each call overwrites its longitude,
     * latitude and page entries.
     */
    private Map nearbyParams;
    /**
     * Written into each hot-list group's group_near field, and used both to query and to delete
     * the cached hot list in the database.
     */
    private static String NEAR_FLAG = "1";
    private static String HOT_FLAG = "2";

    /**
     * Set while the hot-list request from loadData is pending so loadNearby does not send a second
     * one. It is reset when that request succeeds, fails or returns code 14/15.
     */
    private boolean hotLoading = false;
    /**
     * Hot groups shown in the header row. loadData and loadNearby request the hot list only while
     * this is empty, so after the first fill it changes only through a hot-list reply or the
     * cache.
     */
    private List<KSGroup> recommendGroups = new ArrayList<>();

    private TextView emptyView;

    /**
     * Builds the intent for this screen through the app router by its route name.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.NEARGROUP").toIntent();
    }


    /**
     * Starts the first load. The hot list is fetched only when none is held, and hotLoading is set
     * so the location callback's loadNearby does not send it again. Offline, the cached hot list
     * is shown instead.
     */
    private void loadData() {
        if (CommonUtils.getInstance().isNetworkAvailable(this)) {  // 网络连接可用
            if (recommendGroups.size() == 0) {
                Map m = ApiClient.getRequestMap("group.hotlists");
                m.put("page", "1");
                hotLoading = true;
                ApiClient.commonRequest(m).enqueue(responseHandler);
            }
        } else {
            loadCachedGroups();
        }


        // The helper must exist before the delayed autoRefresh from initRefresh fires, because
        // both refresh callbacks call locationHelper.isGetCoordinates().
        if (locationHelper == null || locationHelper.locationClient == null) {
            locationHelper = new LocationHelper(this) {
                @Override
                public void callback() {
                    // With coordinates, paging restarts at page 1 so the reply replaces the list.
                    // Without them, the spinner is closed and the toast shown depends on whether
                    // the network is up.
                    if (locationHelper.isGetCoordinates()) {
                        currentPage = 1;
                        pageIndex = 1;
                        loadNearby();
                    } else {
                        refreshLayout.refreshComplete();
                        if (CommonUtils.getInstance().isNetworkAvailable(NearGroupActivity.this)) {
                            AppContext.showToastShort("飞云跑步需要定位服务才能工作");
                        } else {
                            AppContext.showToastShort(R.string.network_unavailable);
                        }
                    }
                }
            };
        }
    }


    /**
     * Enables both pull-down refresh and pull-up load more, and schedules an automatic refresh 100
     * ms later so the first page loads without user action.
     */
    private void initRefresh() {
        setTitle(getResources().getString(R.string.discover_team_near));
        emptyView = findViewById(R.id.empty);
        emptyView.setText(getString(R.string.tip_empty_group));

        refreshLayout = findViewById(R.id.refresh_frame);
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Example: with currentPage 2, load more asks for page 3, and currentPage advances
                // only when that reply succeeds. Without coordinates there is no nearby page to
                // fetch, so loadData runs instead.
                pageIndex = currentPage + 1;
                if (locationHelper.isGetCoordinates()) {
                    loadNearby();
                } else {
                    loadData();
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentPage = 1;
                pageIndex = 1;
                if (locationHelper.isGetCoordinates()) {
                    loadNearby();
                } else {
                    loadData();
                }
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);

        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    /**
     * Sends the nearby request for pageIndex using the coordinates saved under lng and lat, or the
     * string 0.0 when none are stored. If the hot list is still empty and no hot request is
     * pending, that request is sent too. Offline, the cached hot list is loaded instead.
     */
    private void loadNearby() {

        if (CommonUtils.getInstance().isNetworkAvailable(this)) {  // 网络连接可用
            if (!hotLoading) {
                if (recommendGroups.size() == 0) {
                    Map m = ApiClient.getRequestMap("group.hotlists");
                    m.put("page", "1");
                    ApiClient.commonRequest(m).enqueue(responseHandler);
                }
            }

            if (nearbyParams == null) {
                nearbyParams = ApiClient.getRequestMap("group.nearby");
            }

            nearbyParams.put("longitude", AppContext.getNoClearString("lng", "0.0"));
            nearbyParams.put("latitude", AppContext.getNoClearString("lat", "0.0"));
            nearbyParams.put("page", pageIndex);
            ApiClient.commonRequest(nearbyParams).enqueue(responseHandler);
        } else {
            loadCachedGroups();
        }
    }

    /**
     * 加载本地缓存的推荐跑团
     */
    private void loadCachedGroups () {
        // Reads the cached hot list inside an Observable composed with RxUtils.rxSchedulerHelper.
        // A null query result emits nothing and only completes, leaving recommendGroups unchanged.
        subscriptions.add(Observable.create(new Observable.OnSubscribe<List<KSGroup>>() {
            @Override
            public void call(Subscriber<? super List<KSGroup>> subscriber) {
                ArrayList<KSGroup> groups = (ArrayList<KSGroup>) DbService.getInstance(NearGroupActivity.this).queryKSGroup("where group_near = ?", NEAR_FLAG);
                if (groups != null){
                    subscriber.onNext(groups);
                }
                subscriber.onCompleted();
            }
        })
                .compose(RxUtils.rxSchedulerHelper())
                .subscribe(new BaseNetSubscriber<List<KSGroup>>(this){
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.refreshComplete();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(List<KSGroup> nearGroups) {
                        recommendGroups.clear();
                        EntityAddManager.getInstance().addAll(recommendGroups, nearGroups, KSGroup.class, EntityAddManager.BOTTOM);
                        adapter.notifyDataSetChanged();
                    }
                }));
        // The refresh indicator is closed right after subscribing, without waiting for the
        // database read to finish.
        refreshLayout.refreshComplete();
    }

    /**
     * 初始化跑团列表
     */
    private void initRecycler() {
        // Uses a vertical list whose adapter draws position 0 with the header layout and every
        // other position with the group item layout.
        recyclerView = findViewById(R.id.refresh_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        nearGroups = new ArrayList<>();
        nearGroups.add(0, new KSGroup());
        adapter = new RecyclerAdapter<KSGroup>(this, nearGroups, R.layout.item_group, R.layout.item_near_header_view) {
            @Override
            public int getItemCount() {
                return nearGroups.size();
            }

            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                if (position == 0) {
                    // 推荐跑团布局
                    holder.setText(R.id.tip_title, getString(R.string.discover_team_near_recommend));

                    LinearLayout contentContainerLayout = holder.getView(R.id.content_ll);
                    RelativeLayout layout;
                    // Header views are added incrementally. A group whose id already tags an
                    // avatar in the container is skipped, so repeated binds don't duplicate
                    // avatars; views for groups that left the list are not removed.
                    for (final KSGroup g : recommendGroups) {
                        if (contentContainerLayout.findViewWithTag(g.getGroupid()) == null) {
                            layout = (RelativeLayout) mInflater.inflate(
                                    R.layout.item_recommend, null);
                            // The avatar is the second child of item_recommend. Its tag is the
                            // group id, which is what the duplicate check above looks up.
                            ImageView avatar = (ImageView) layout.getChildAt(1);
                            avatar.setTag(g.getGroupid());
                            AvatarLoader.getInstance().loadRoundedByTag(
                                    g.getAvatar(), avatar, AvatarLoader.DEFAULT_AVATAR);
                            contentContainerLayout.addView(layout);
                            avatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = GroupDetailActivity.createIntent();
                                    intent.putExtra("groupid", g.getGroupid());
                                    startActivity(intent);
                                }
                            });
                        }

                    }

                } else {
                    // 附近跑团列表
                    final KSGroup group = mDatas.get(position);
                    holder.setText(R.id.item_group_title, group.getGroupname())
                            .setText(R.id.item_group_location, getString(R.string.personal_local) + ": " + group.getProvince() + " " + group.getCity())
                            .setText(R.id.item_group_member, getString(R.string.member) + ": " + group
                                    .getNums());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = GroupDetailActivity.createIntent();
                            intent.putExtra("groupid", group.getGroupid());
                            startActivity(intent);
                        }
                    });
                    holder.getView(R.id.arrows).setVisibility(View.GONE);
                    final ImageView avatar = holder.getView(R.id.item_group_img);
                    avatar.setTag(group.getAvatar());
                    AvatarLoader.getInstance().loadRoundedByTag(group.getAvatar(),
                            avatar, AvatarLoader.DEFAULT_AVATAR);
                }
            }

            @Override
            public int setViewType(int position) {
                return position == 0 ? R.layout.item_near_header_view : R.layout.item_group;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shared callback for both endpoints. Each handler compares the request tag with the strings
     * given to getRequestMap: nearby replies close the refresh indicator, and hot-list replies
     * clear hotLoading.
     */
    private ApiCallback responseHandler = new ApiCallback(this) {
        @Override
        protected void showNetworkError(Request request, IOException ioe) {
            if (request.tag().toString().equals("group.nearby")) {
                refreshLayout.refreshComplete();
            } else if (request.tag().toString().equals("group.hotlists")) {
                hotLoading = false;
            }
            super.showNetworkError(request, ioe);
        }

        @Override
        protected void onSuccess(Response res, JSONObject json) {
            switch (res.request().tag().toString()) {
                case "group.nearby":
                    refreshLayout.refreshComplete();
                    // Equal pages mean a refresh, so the list is reset to just the header
                    // placeholder before the reply is appended. Otherwise it is a load more and
                    // currentPage moves up, e.g. from 1 to 2 when page 2 arrives.
                    if (pageIndex == currentPage) {
                        nearGroups.clear();
                        nearGroups.add(0, new KSGroup());
                    } else {
                        currentPage++;
                    }
                    // Groups from the reply's info array are appended after the existing entries.
                    EntityAddManager.getInstance().addAll(nearGroups, JSON
                            .parseArray(json.getString("info"), KSGroup.class), KSGroup.class, EntityAddManager.BOTTOM);
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                    break;
                case "group.hotlists":
                    hotLoading = false;
                    recommendGroups.clear();
                    List<KSGroup> tempGroups = JSON
                            .parseArray(json.getString("info"), KSGroup.class);
                    // Each hot group is marked with NEAR_FLAG so the copies saved below match the
                    // query in loadCachedGroups.
                    for (KSGroup g : tempGroups){
                        g.setGroup_near(NEAR_FLAG);
                    }
                    EntityAddManager.getInstance().addAll(recommendGroups, tempGroups, KSGroup.class, EntityAddManager.BOTTOM);
                    //添加到数据库
                    DbService.getInstance(NearGroupActivity.this).deleteKSGroupByNear(NEAR_FLAG);
                    DbService.getInstance(NearGroupActivity.this).saveKSGroupList(recommendGroups);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        // For code 14 the nearby branch also updates the empty tip, so an empty result can show
        // it; code 15 only closes the indicator.
        @Override
        protected void onCode14(Response res, JSONObject json) {
            if (res.request().tag().toString().equals("group.nearby")) {
                refreshLayout.refreshComplete();
                updateEmptyView();
            } else if (res.request().tag().toString().equals("group.hotlists")) {
                hotLoading = false;
            }
        }

        @Override
        protected void onCode15(Response res, JSONObject json) {
            if (res.request().tag().toString().equals("group.nearby")) {
                refreshLayout.refreshComplete();
            } else if (res.request().tag().toString().equals("group.hotlists")) {
                hotLoading = false;
            }
        }
    };

    /**
     * Shows the empty tip when the adapter holds at most one entry, which is only the header
     * placeholder, and hides it once any group is present.
     */
    private void updateEmptyView() {
        if (adapter.getDatas().size() <= 1) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_near;
    }

    /**
     * Order matters: replies from the requests loadData sends use the adapter, refreshLayout and
     * emptyView, so initRecycler and initRefresh must create them first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRecycler();
        initRefresh();
        loadData();
    }
}
