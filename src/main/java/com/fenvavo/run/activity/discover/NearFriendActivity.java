/*
 * Shows a list of nearby users under a header row of recommended ("hot list") users. onCreate
 * registers for events, builds the views and the recycler, then requestData fires the hot-list
 * request and creates a LocationHelper whose callback starts the nearby request once coordinates
 * exist. Both requests share one ApiCallback that branches on the request tag ("user.nearby" or
 * "user.hotlists"). Hot-list results are saved to the database under NEARBY_TAG, and
 * loadCachedUsers reads them back when the network is down. Pull-to-refresh and load-more set
 * currentPage and requestPage, which decide whether a nearby response replaces or extends a list
 * whose index 0 stays a header placeholder.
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
import com.fenvavo.run.activity.login.LocationHelper;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.manager.EntityAddManager;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.rxnet.BaseNetSubscriber;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.RxUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.image.AvatarLoader;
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

import rx.Observable;
import rx.Subscriber;

//附近好友页面

public class NearFriendActivity extends BaseActivity {
    /**
     * Last nearby page applied to the list; a response for this same page replaces the list
     * instead of appending.
     */
    private int currentPage = 1;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerAdapter<KSUserInfo> adapter;
    /**
     * Backing list of the adapter; index 0 holds an empty KSUserInfo that the adapter renders as
     * the recommendation header.
     */
    private ArrayList<KSUserInfo> nearUsers;
    private TextView emptyView;
    private LocationHelper locationCallback;

    /**
     * Value written to the user_near column of cached hot-list users, and the same value used to
     * query and delete them.
     */
    private static String NEARBY_TAG = "1";
    private static String HOTLIST_TAG = "2";
    /**
     * Guards against a duplicate hot-list request while one sent from requestData is still
     * pending.
     */
    private boolean isHotListLoading = false;
    /**
     * Built once and reused, so every nearby request overwrites the same longitude, latitude and
     * page entries.
     */
    private Map nearbyParams;

    /**
     * Hot-list users drawn as icons in the header row; filled from the network or from the
     * database cache.
     */
    private List<KSUserInfo> recommendUsers = new ArrayList<>();

    public static Intent createIntent() {
        return new RouteBuilder("discover.NEARFRIEND").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_near;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request so alias events are received; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        initRecycler();
        requestData();
    }

    @Override
    protected void onDestroy() {
        // Nulling this makes a location callback that arrives after destruction return early.
        locationCallback = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Requests the hot list only while no recommended users are loaded, falling back to the cache
     * when offline, then ensures a usable LocationHelper exists.
     */
    private void requestData() {
        if (CommonUtils.getInstance().isNetworkAvailable(this)) {
            if (recommendUsers.size() == 0) {
                Map params = ApiClient.getRequestMap("user.hotlists");
                params.put("page", "1");
                isHotListLoading = true;
                ApiClient.commonRequest(params).enqueue(responseCallback);
            }
        } else {
            loadCachedUsers();
        }
        // A helper is rebuilt when missing or when its client is null; the refresh handler
        // dereferences locationCallback, so this must run before the first refresh.
        if (locationCallback == null || locationCallback.locationClient == null) {
            locationCallback = new LocationHelper(this) {
                @Override
                public void callback() {
                    if (NearFriendActivity.this.locationCallback == null) {
                        return;
                    }
                    // Both page counters reset to 1 so the nearby response is treated as a fresh
                    // first page and replaces the list.
                    if (NearFriendActivity.this.locationCallback.isGetCoordinates()) {
                        currentPage = 1;
                        requestPage = 1;
                        requestNearby();
                    } else {
                        // Without coordinates the spinner is stopped and the toast tells apart
                        // missing location from missing network.
                        refreshLayout.refreshComplete();
                        if (CommonUtils.getInstance().isNetworkAvailable(NearFriendActivity.this)) {
                            AppContext.showToastShort("青鸟运动需要定位服务才能工作");
                        } else {
                            AppContext.showToastShort(R.string.network_unavailable);
                        }
                    }
                }
            };
        }
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.discover_friend_near));

        emptyView = findViewById(R.id.empty);
        emptyView.setText(getString(R.string.tip_empty_friend));

        refreshLayout = findViewById(R.id.refresh_frame);
        // BOTH enables pull-down refresh and pull-up load more, handled by the two methods below.
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Equal counters make onSuccess clear the list; without coordinates, requestData
                // is retried, which also rebuilds the location helper when needed.
                currentPage = 1;
                requestPage = 1;
                if (locationCallback.isGetCoordinates()) {
                    requestNearby();
                } else {
                    requestData();
                }
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Asks for the page after the last applied one: with currentPage 2 this requests
                // page 3, and the success handler then sees differing counters, appends, and
                // raises currentPage to 3.
                requestPage = currentPage + 1;
                if (locationCallback.isGetCoordinates()) {
                    requestNearby();
                } else {
                    requestData();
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

        // Starts the first refresh a moment after layout, which calls onRefreshBegin and so the
        // first nearby or data request.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    /**
     * Sends the nearby request with the stored coordinates, plus a hot-list request if none is
     * loaded or pending.
     */
    private void requestNearby() {
        if (CommonUtils.getInstance().isNetworkAvailable(this)) {
            // isHotListLoading stops a second hot-list request while the one from requestData is
            // still pending. It is cleared when that request succeeds, fails or returns code 14/15;
            // after a success, the non-empty recommendUsers blocks repeats instead.
            if (!isHotListLoading && recommendUsers.size() == 0) {
                Map params = ApiClient.getRequestMap("user.hotlists");
                params.put("page", "1");
                ApiClient.commonRequest(params).enqueue(responseCallback);
            }

            if (nearbyParams == null) {
                nearbyParams = ApiClient.getRequestMap("user.nearby");
            }
            // Coordinates come from stored strings "lng" and "lat"; when absent, "0.0" is sent.
            nearbyParams.put("longitude", AppContext.getNoClearString("lng", "0.0"));
            nearbyParams.put("latitude", AppContext.getNoClearString("lat", "0.0"));
            nearbyParams.put("page", requestPage);
            ApiClient.commonRequest(nearbyParams).enqueue(responseCallback);
        } else {
            loadCachedUsers();
        }
    }

    /**
     * Reads cached hot-list users tagged NEARBY_TAG through an Observable and replaces
     * recommendUsers with them; the nearby list itself is left unchanged.
     */
    private void loadCachedUsers() {
        subscriptions.add(Observable.create(new Observable.OnSubscribe<List<KSUserInfo>>() {
            @Override
            public void call(Subscriber<? super List<KSUserInfo>> subscriber) {
                ArrayList<KSUserInfo> cached = (ArrayList) DbService.getInstance(NearFriendActivity.this).queryKSUserInfo("where user_near = ?", NEARBY_TAG);
                // A null query result emits nothing, so recommendUsers keeps its previous
                // contents.
                if (cached != null) {
                    subscriber.onNext(cached);
                }
                subscriber.onCompleted();
            }
        }).compose(RxUtils.rxSchedulerHelper()).subscribe(new BaseNetSubscriber<List<KSUserInfo>>(this) {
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
            public void onNext(List<KSUserInfo> ksUserInfos) {
                recommendUsers.clear();
                EntityAddManager.getInstance().addAll(recommendUsers, ksUserInfos, KSUserInfo.class, EntityAddManager.BOTTOM);
                adapter.notifyDataSetChanged();
            }
        }));
        // Called right after subscribing, so the spinner stops without waiting for the query.
        refreshLayout.refreshComplete();
    }

    private void initRecycler() {
        recyclerView = findViewById(R.id.refresh_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        nearUsers = new ArrayList<>();
        // Placeholder for the header row; every code path that clears nearUsers puts it back.
        nearUsers.add(0, new KSUserInfo());

        adapter = new RecyclerAdapter<KSUserInfo>(this, nearUsers, R.layout.item_nearfriend, R.layout.item_near_header_view) {
            @Override
            public int getItemCount() {
                return mDatas.size();
            }

            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                // Header row: adds one icon per recommended user, skipping users whose userid is
                // already found as a view tag, so repeated binding does not duplicate icons.
                if (position == 0) {
                    holder.setText(R.id.tip_title, getString(R.string.discover_friend_near_recommend));
                    LinearLayout recommendContainer = holder.getView(R.id.content_ll);
                    for (final KSUserInfo ks : recommendUsers) {
                        View child = recommendContainer.findViewWithTag(ks.getUserid());
                        if (child == null) {
                            RelativeLayout iconContainer = (RelativeLayout) mInflater.inflate(R.layout.item_recommend, null);
                            // The avatar is the second child of the inflated item; the userid tag
                            // set on it is what findViewWithTag matches above.
                            ImageView personIcon = (ImageView) iconContainer.getChildAt(1);
                            personIcon.setTag(ks.getUserid());
                            AvatarLoader.getInstance().setAvatar(ks.getGender(), AvatarLoader.AVATAR_TYPE, ks.getAvatar(), personIcon);
                            recommendContainer.addView(iconContainer);
                            personIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = RunnerDetailActivity.createIntent();
                                    intent.putExtra("userid", ks.getUserid());
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                } else {
                    final KSUserInfo ks = mDatas.get(position);
                    // The literal "无记录" is shown as it is; any other value is wrapped in the
                    // formatted label.
                    if (ks.getDistance().equals("无记录")) {
                        holder.setText(R.id.distance, ks.getDistance());
                    } else {
                        holder.setText(R.id.distance, getString(R.string.discover_friend_near_last_dis, ks.getDistance()));
                    }

                    if (ks.getAgotime().equals("无记录")) {
                        holder.setText(R.id.time, ks.getAgotime());
                    } else {
                        holder.setText(R.id.time, getString(R.string.discover_friend_near_login, ks.getAgotime()));
                    }

                    holder.setText(R.id.name, ks.getNickname());

                    float ksRange = 0;
                    if (ks.getRange().equals("无记录")) {
                        holder.setText(R.id.range, ks.getRange());
                    } else {
                        // Values below 1 are rounded up to one decimal: 0.23 gives ceil(2.3)/10 =
                        // 0.3, 0 shows as "0.1" and 0.95 becomes 1.0, shown as "1". Values from 1
                        // are rounded to whole numbers, e.g. 2.5 to 3. A non-numeric range makes
                        // Float.valueOf throw.
                        ksRange = Float.valueOf(ks.getRange());
                        if (ksRange < 1) {
                            // round up to one decimal place
                            double roundedRange = Math.ceil(ksRange * 10.0) / 10.0;

                            if (roundedRange == 0) {
                                holder.setText(R.id.range, getString(R.string.discover_friend_near_range_km, "0.1"));
                            } else if (roundedRange == 1) {
                                holder.setText(R.id.range, getString(R.string.discover_friend_near_range_km, "1"));
                            } else {
                                holder.setText(R.id.range, getString(R.string.discover_friend_near_range_km, "" + roundedRange));
                            }
                        } else {
                            holder.setText(R.id.range, getString(R.string.discover_friend_near_range_km, "" + Math.round(ksRange)));
                        }
                    }


                    // Only "男" selects the boy icon; any other value, including null, selects the
                    // girl icon.
                    if ("男".equals(ks.getGender())) {
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_boy);
                    } else {
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_girl);
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = RunnerDetailActivity.createIntent();
                            intent.putExtra("userid", ks.getUserid());
                            startActivity(intent);
                        }
                    });

                    ImageView personIcon = ((ImageView) holder.getView(R.id.friend_avatar));
                    // Tagging the avatar view with its URL lets the loader relate a recycled view
                    // to the image it should show.
                    personIcon.setTag(ks.getAvatar());
                    AvatarLoader.getInstance().setAvatar(ks.getGender(), AvatarLoader.AVATAR_TYPE, ks.getAvatar(), personIcon);
                }
            }

            @Override
            public int setViewType(int position) {
                // The layout id doubles as view type: the header for position 0, a user row for
                // every other position.
                return position == 0 ? R.layout.item_near_header_view : R.layout.item_nearfriend;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void updateEmptyView() {
        // A size of 1 or less means only the header placeholder is present, so the empty hint is
        // shown.
        if (adapter.getDatas().size() <= 1) {
            if (emptyView.getVisibility() == View.GONE)
                emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView.getVisibility() == View.VISIBLE)
                emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Page being requested; compared with currentPage when the nearby response arrives.
     */
    private int requestPage;
    /**
     * Shared by both requests; each handler reads the request tag and compares it with the method
     * names to know which one finished.
     */
    private ApiCallback responseCallback = new ApiCallback(this) {
        @Override
        protected void showNetworkError(Request request, IOException e) {
            // A failed nearby call stops the spinner; a failed hot-list call clears the flag so a
            // later refresh can retry it.
            if (request.tag().toString().equals("user.nearby")) {
                refreshLayout.refreshComplete();
            } else if (request.tag().toString().equals("user.hotlists")) {
                isHotListLoading = false;
            }
            super.showNetworkError(request, e);
        }

        @Override
        protected void onSuccess(Response response, JSONObject jsonObject) {
            switch (response.request().tag().toString()) {
                case "user.nearby":
                    refreshLayout.refreshComplete();
                    // Same page as applied before means refresh, so the list is rebuilt from the
                    // placeholder; otherwise the page is appended and currentPage advances to
                    // match requestPage.
                    if (requestPage == currentPage) {
                        nearUsers.clear();
                        nearUsers.add(0, new KSUserInfo());
                    } else {
                        currentPage++;
                    }
                    // Users come from the "info" field as a JSON array and are added after
                    // existing entries.
                    List<KSUserInfo> tempList = JSON.parseArray(jsonObject.getString("info"), KSUserInfo.class);
                    EntityAddManager.getInstance().addAll(nearUsers, tempList, KSUserInfo.class, EntityAddManager.BOTTOM);
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                    break;
                case "user.hotlists":
                    isHotListLoading = false;
                    // Each hot-list user is tagged with NEARBY_TAG; old cached rows with that tag
                    // are deleted before saving, so the cache holds only the latest list.
                    recommendUsers.clear();
                    List<KSUserInfo> hotList = JSON.parseArray(jsonObject.getString("info"), KSUserInfo.class);
                    for (KSUserInfo user : hotList) {
                        user.setUser_near(NEARBY_TAG);
                    }
                    EntityAddManager.getInstance().addAll(recommendUsers, hotList, KSUserInfo.class, EntityAddManager.BOTTOM);
                    DbService.getInstance(NearFriendActivity.this).deleteKSUserInfoByNear(NEARBY_TAG);
                    DbService.getInstance(NearFriendActivity.this).saveKSUserInfoList(recommendUsers);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCode14(Response response, JSONObject jsonObject) {
            if (response.request().tag().toString().equals("user.nearby")) {
                refreshLayout.refreshComplete();
                updateEmptyView();
            } else if (response.request().tag().toString().equals("user.hotlists")) {
                isHotListLoading = false;
            }
        }

        @Override
        protected void onCode15(Response response, JSONObject jsonObject) {
            // Same cleanup as code 14, except the empty hint is not updated.
            if (response.request().tag().toString().equals("user.nearby")) {
                refreshLayout.refreshComplete();
            } else if (response.request().tag().toString().equals("user.hotlists")) {
                isHotListLoading = false;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {
        if (recyclerView != null && adapter != null && event != null && adapter.getDatas() != null && adapter.getDatas().size() > 0) {
            List<KSUserInfo> datas = adapter.getDatas();
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i) != null && datas.get(i).getUserid() != null && event.ksid.equals(datas.get(i).getUserid())) {
                    adapter.getDatas().get(i).setNickname(event.alisa);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
