/*
 * Shows a paged list of fans fetched with the follow.getFans request, and lets each row follow or
 * unfollow that fan. Pull-down refresh and pull-up load-more both go through requestFans, and one
 * shared callback, fansCallback, routes every response by its request tag to the fans, follow or
 * cancel branch. The currentPage and requestPage pair decides whether a fans response replaces the
 * list or appends to it, while followingPosition lets only one follow or cancel request run at a
 * time. Incoming FansEvent and RunnerAliasEvent messages on the main thread add, remove, replace
 * or rename rows, and the activity registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.manager.EntityAddManager;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.router.intent.RouteBuilder;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFansActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerAdapter<KSUserInfo> adapter;
    /**
     * Built once, on the first request, for the follow.getFans method and then reused; only its
     * page entry changes between calls.
     */
    private Map requestParams;
    private TextView emptyView;

    /**
     * Last page whose rows are in the list. A fans response whose requestPage equals it replaces
     * the list; otherwise it moves up by one. For example, after page 1 is shown, load-more sets
     * requestPage to 2, the response sees 1 != 2, raises currentPage to 2 and appends.
     */
    private int currentPage = 1;
    /**
     * Page asked for by the latest fans request; it is set before each call to requestFans.
     */
    private int requestPage;
    /**
     * initAdapter replaces this with a fresh list handed to the adapter; later code reads rows
     * through adapter.getDatas().
     */
    private ArrayList<KSUserInfo> fansList = new ArrayList<>();

    // position of the item whose follow/cancel request is pending, -1 when none
    private int followingPosition = -1;
    // the user whose follow/cancel request is pending
    private KSUserInfo followingUser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_recycler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();
        initAdapter();
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.friend_fans));
        emptyView = ((TextView) findViewById(R.id.empty));
        emptyView.setText(getString(R.string.tip_empty_fans));
        recyclerView = findViewById(R.id.refresh_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refresh_frame);
        // BOTH turns on the pull-down refresh handler and the pull-up load-more handler below.
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting both counters to 1 makes the response branch clear the list instead of
                // appending.
                currentPage = 1;
                requestPage = 1;
                requestFans();
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Asks for the page after the last one loaded; currentPage itself moves only when
                // the response arrives.
                requestPage = currentPage + 1;
                requestFans();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Starts the first load about 100 ms after setup by triggering a refresh in code, which
        // runs onRefreshBegin.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    /**
     * Sends the page held in requestPage; fansCallback handles the reply in its follow.getFans
     * branch, matched by the request tag.
     */
    private void requestFans() {
        if (requestParams == null) {
            requestParams = ApiClient.getRequestMap("follow.getFans");
        }
        requestParams.put("page", requestPage);
        ApiClient.commonRequest(requestParams).enqueue(fansCallback);
    }


    /**
     * Builds the adapter over a new list, binding each row's name, slogan, gender icon, follow
     * button, avatar and click action.
     */
    private void initAdapter() {
        fansList = new ArrayList<>();
        adapter = new RecyclerAdapter<KSUserInfo>(this, fansList, R.layout.item_focus_or_fans) {
            @Override
            public void setConvertView(CommonViewHolder holder, final int position) {
                final KSUserInfo user = mDatas.get(position);
                // A slogan that is null, empty or equal to the placeholder text is treated as
                // absent, so the centred name-only layout is shown; otherwise the name and slogan
                // layout is used.
                if (user.getMy_slogan() == null || user.getMy_slogan().isEmpty() || user.getMy_slogan().equals("请输入个性签名")) {
                    holder.getView(R.id.friend_name_ll).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.GONE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_name_center, user.getNickname());
                    // Only this exact gender value picks the girl icon; any other value, null
                    // included, gets the boy icon.
                    if ("女".equals(user.getGender())) {
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_girl);
                    } else {
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_boy);
                    }
                } else {
                    holder.getView(R.id.friend_name_ll).setVisibility(View.VISIBLE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_slogan, user.getMy_slogan())
                            .setText(R.id.friend_name, user.getNickname());
                    if ("女".equals(user.getGender())) {
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_girl);
                    } else {
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_boy);
                    }
                }

                Button view1 = holder.getView(R.id.friend_focus);

                // Status "1" shows the cancel button and the friend_each marker, status "0" shows
                // the add button and hides the marker.
                if (user.getStatus().equals("1")) {
                    view1.setBackgroundResource(R.drawable.tab_yellow_gray_rounded);
                    view1.setTextColor(getResources().getColor(R.color.white));
                    view1.setText(getString(R.string.focus_cancel));
                    holder.getView(R.id.friend_each).setVisibility(View.VISIBLE);
                } else if (user.getStatus().equals("0")) {
                    view1.setBackgroundResource(R.drawable.tab_white_gray);
                    view1.setTextColor(getResources().getColor(R.color.colorButtonNormal));
                    view1.setText(getString(R.string.focus_add));
                    holder.getView(R.id.friend_each).setVisibility(View.GONE);
                }

                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps while a follow or cancel request is pending; the success,
                        // network error, code 14 and code 15 paths each reset the lock to -1.
                        if (followingPosition != -1) return;
                        Map map = null;
                        // Status "0" sends follow.follow and status "1" sends follow.cancel, each
                        // with the tapped user's id.
                        if (user.getStatus().equals("0")) {
                            map = ApiClient.getRequestMap("follow.follow");
                        } else if (user.getStatus().equals("1")) {
                            map = ApiClient.getRequestMap("follow.cancel");
                        }
                        map.put("userid", user.getUserid());
                        ApiClient.commonRequest(map).enqueue(fansCallback);
                        // Records which user the response should update, since fansCallback only
                        // receives the response.
                        followingUser = user;
                        followingPosition = position;
                    }
                });

                ImageView avatarImg = holder.getView(R.id.friend_avatar);
                avatarImg.setTag(user.getAvatar());
                AvatarLoader.getInstance().setAvatar(user.getGender(), AvatarLoader.DEFAULT_STYLE, user.getAvatar(), avatarImg);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the runner detail screen for this fan, passing its userid as an
                        // extra.
                        Intent intent = RunnerDetailActivity.createIntent();
                        intent.putExtra("userid", user.getUserid());
                        startActivity(intent);
                    }
                });
            }

            // Every row uses the same layout, so its layout id serves as the single view type.
            @Override
            public int setViewType(int position) {
                return R.layout.item_focus_or_fans;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * One callback serves all three request kinds; each branch reads the request tag, which the
     * switch below compares with the method names passed to getRequestMap.
     */
    private ApiCallback fansCallback = new ApiCallback(this) {
        @Override
        protected void showNetworkError(Request request, IOException e) {
            super.showNetworkError(request, e);
            // A network failure ends any refresh animation and frees the follow lock, whichever
            // request failed.
            refreshLayout.refreshComplete();
            followingPosition = -1;
        }

        @Override
        protected void onSuccess(Response response, JSONObject successResult) {

            String method = (String) response.request().tag();
            switch (method) {
                case "follow.getFans":
                    refreshLayout.refreshComplete();
                    // Equal pages mean a refresh, so old rows are dropped before adding; otherwise
                    // this was a load-more and currentPage catches up to requestPage.
                    if (currentPage == requestPage) {
                        adapter.getDatas().clear();
                    } else {
                        currentPage++;
                    }
                    // Parses the info array into users and adds them at the bottom of the
                    // adapter's list through EntityAddManager.
                    EntityAddManager.getInstance().addAll(adapter.getDatas(), JSON.parseArray(successResult.getString("info"), KSUserInfo.class), KSUserInfo.class, EntityAddManager.BOTTOM);
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
                case "follow.cancel":
                    AppContext.showToast(getString(R.string.focus_cancel) + getString(R.string.success_change));
                    // followingUser is the tapped user, so the list may change while a request
                    // is pending.
                    followingUser.setStatus("0");
                    // Code 2 on a FriendEvent marks a cancelled follow and code 1 below marks a
                    // new one; the event carries the updated user object.
                    Event.FriendEvent event = new Event.FriendEvent();
                    event.code = 2;
                    event.userInfos.add(followingUser);
                    EventBus.getDefault().post(event);
                    followingPosition=-1;
                    // Redraws all rows so the changed user's button shows its new status.
                    adapter.notifyDataSetChanged();
                    break;
                case "follow.follow":
                    AppContext.showToast(getString(R.string.focus_add) + getString(R.string.success_change));
                    followingUser.setStatus("1");
                    Event.FriendEvent event1 = new Event.FriendEvent();
                    event1.code = 1;
                    event1.userInfos.add(followingUser);
                    EventBus.getDefault().post(event1);
                    followingPosition=-1;
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        @Override
        protected void onCode14(Response response, JSONObject errorResult) {
            // For the fans request, code 14 completes the refresh and updates the empty view.
            // For a follow or cancel, it releases the lock.
            if (response.request().tag().toString().equals("follow.getFans")) {
                refreshLayout.refreshComplete();
                updateEmptyView();
            } else {
                followingPosition = -1;
            }
        }

        @Override
        protected void onCode15(Response response, JSONObject errorResult) {
            // Code 15 on a fans request empties the list only when it was a refresh, so a failed
            // load-more keeps the rows already shown.
            if (response.request().tag().toString().equals("follow.getFans")) {
                followingPosition=-1;
                if (currentPage == requestPage) {
                    adapter.getDatas().clear();
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.refreshComplete();
            } else {
                followingPosition = -1;
            }
        }

    };

    /**
     * Shows the empty-state text when the adapter holds no rows and hides it otherwise, changing
     * visibility only when it differs.
     */
    private void updateEmptyView() {
        if (adapter.getDatas().size() == 0) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the base teardown stops FansEvent and RunnerAliasEvent from
        // reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the launch intent through the router, using the discover.MYFANS route key.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.MYFANS").toIntent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFansEvent(Event.FansEvent event) {
        // Events with no users are ignored. Code 1 adds the users at the top, code 2 removes the
        // first row whose userid matches the first event user, and code 3 replaces that row with
        // the event's user object; other codes do nothing.
        if (event.userInfos == null || event.userInfos.size() == 0) return;
        switch (event.code) {
            case 1:
                EntityAddManager.getInstance().addAll(adapter.getDatas(), event.userInfos, KSUserInfo.class, EntityAddManager.TOP);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // The loop breaks right after removeData, so iteration does not continue over the
                // list once it has changed.
                for (KSUserInfo user : adapter.getDatas()) {
                    if (user.getUserid().equals(event.userInfos.get(0).getUserid())) {
                        adapter.removeData(user);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case 3:
                for (int j = 0; j < adapter.getDatas().size(); j++) {
                    if (adapter.getDatas().get(j).getUserid().equals(event.userInfos.get(0).getUserid())) {
                        adapter.getDatas().remove(j);
                        adapter.getDatas().add(j, event.userInfos.get(0));
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Redraws every row each time the screen returns to the foreground; the null check covers
        // a call before the adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {
        // Renames every row whose userid equals event.ksid to event.alisa; rows with a null user
        // or null userid are skipped, and nothing runs while the list is empty.
        if (recyclerView != null && adapter != null) {
            if (event != null && adapter.getDatas() != null && adapter.getDatas().size() > 0) {
                List<KSUserInfo> userHelpers = adapter.getDatas();
                for (int i = 0; i < userHelpers.size(); i++) {
                    if (userHelpers.get(i) != null && userHelpers.get(i).getUserid() != null) {
                        if (event.ksid.equals(userHelpers.get(i).getUserid())) {
                            adapter.getDatas().get(i).setNickname(event.alisa);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
