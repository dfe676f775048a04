/*
 * Shows a paged list of the users the current user follows, with pull-down refresh, pull-up
 * loading of further pages and an unfollow button on each row. A pull sets targetPage and calls
 * requestData, and both the list request and the unfollow request report to the one shared
 * responseCallback, which tells them apart by request tag. onSuccess edits the adapter's list, and
 * EventBus events posted elsewhere add, remove, replace or rename rows in it. onCreate registers
 * with EventBus and builds the refresh frame before the recycler, and onDestroy unregisters.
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
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.manager.EntityAddManager;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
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

public class MyFocusActivity extends BaseActivity {

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Built on the first requestData call and then reused, so only its "page" entry changes
     * between requests.
     */
    private Map requestParams;

    private RecyclerAdapter<KSUserInfo> adapter;
    private ArrayList<KSUserInfo> users;

    private TextView emptyView;
    /**
     * The user whose unfollow request is in flight, or null when none is, so that only one
     * unfollow can be pending at a time.
     */
    private KSUserInfo pendingUser = null;

    public static Intent createIntent() {
        return new RouteBuilder("discover.MYFOCUS").toIntent();
    }

    /**
     * Last page merged into the list; targetPage is the page being requested. onSuccess compares
     * the two to tell a refresh from a load-more: after a refresh both are 1, a load-more sets
     * targetPage to 2, and on success 1 != 2 moves currentPage to 2. A failed load-more leaves
     * currentPage as it was, so the next pull asks for the same page again.
     */
    private int currentPage = 1;
    private int targetPage;

    private void initRefresh() {
        setTitle(getResources().getString(R.string.friend_focus));
        emptyView = findViewById(R.id.empty);
        emptyView.setText(getString(R.string.tip_empty_focus));

        refreshLayout = findViewById(R.id.refresh_frame);
        // BOTH turns on the pull-down and the pull-up gestures, which call onRefreshBegin and
        // onLoadMoreBegin below.
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                targetPage = currentPage + 1;
                requestData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentPage = 1;
                targetPage = 1;
                requestData();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Posted 100 ms later, so the first load starts after onCreate has returned and
        // initRecycler has created the adapter that the response handlers use.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    private void requestData() {
        if (requestParams == null) {
            requestParams = ApiClient.getRequestMap("follow.getFollowUsers");
        }

        // Overwrites the page of the reused map with the page chosen by the pull handler before
        // each send.
        requestParams.put("page", targetPage);
        // Runs asynchronously; the result arrives in responseCallback, whose handlers check the
        // request tag against the same method strings given to getRequestMap here and in the
        // unfollow click.
        ApiClient.commonRequest(requestParams).enqueue(responseCallback);
    }

    /**
     * Shared by the list request and the unfollow request; each handler branches on the request
     * tag.
     */
    private ApiCallback responseCallback = new ApiCallback(this) {

        @Override
        protected void showNetworkError(Request call, IOException e) {
            super.showNetworkError(call, e);
            // Stops the refresh indicator whichever request failed; only a failed unfollow also
            // releases pendingUser.
            refreshLayout.refreshComplete();
            if ("follow.cancel".equals(call.tag())) {
                pendingUser = null;
            }
        }

        @Override
        protected void onSuccess(Response response, JSONObject results) {
            // Unknown tags fall through both cases and only update the empty view.
            switch ((String) response.request().tag()) {
                case "follow.getFollowUsers":
                    refreshLayout.refreshComplete();
                    // a refresh replaces the list, a loaded further page advances the page counter
                    if (currentPage == targetPage) {
                        adapter.getDatas().clear();
                    } else {
                        currentPage++;
                    }
                    // Parses the "info" array into users and appends them at the bottom of the
                    // list, which was cleared just above when this response is a refresh.
                    EntityAddManager.getInstance().addAll(adapter.getDatas(), JSON.parseArray(results.getString("info"), KSUserInfo.class),KSUserInfo.class, EntityAddManager.BOTTOM);
                    adapter.notifyDataSetChanged();
                    break;
                case "follow.cancel":
                    AppContext.showToast(getString(R.string.focus_cancel) + getString(R.string.success_change));
                    users.remove(pendingUser);
                    // Only a user whose status is "1", the value that shows the friend_each view
                    // on the row, is announced to other subscribers as a FriendEvent with code 2.
                    if(pendingUser.getStatus()!=null && pendingUser.getStatus().equals("1")){
                        Event.FriendEvent event = new Event.FriendEvent();
                        event.code= 2;
                        event.userInfos.add(pendingUser);
                        EventBus.getDefault().post(event);
                    }
                    pendingUser = null;
                    adapter.notifyDataSetChanged();
                    break;
            }
            // Runs after either case, so the empty tip follows the list after a refresh, a
            // load-more or an unfollow.
            updateEmptyView();
        }

        @Override
        protected void onCode14(Response response, JSONObject results) {
            if (response.request().tag().toString().equals("follow.getFollowUsers")) {
                refreshLayout.refreshComplete();
                updateEmptyView();
            } else if (response.request().tag().toString().equals("follow.cancel")) {
                pendingUser = null;
            }
        }

        @Override
        protected void onCode15(Response response, JSONObject results) {
            if ("follow.cancel".equals(response.request().tag())) {
                pendingUser = null;
            }
            // A code 15 answer to a refresh empties the list, while one to a load-more keeps the
            // rows already shown; the empty view is not updated here.
            if (currentPage == targetPage && response.request().tag().toString().equals("follow.getFollowUsers")) {
                adapter.getDatas().clear();
                adapter.notifyDataSetChanged();
            }
            refreshLayout.refreshComplete();
        }
    };

    private void initRecycler() {
        recyclerView = findViewById(R.id.refresh_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        users = new ArrayList<KSUserInfo>();
        adapter = new RecyclerAdapter<KSUserInfo>(this,users ,R.layout.item_focus_or_fans) {

            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                final KSUserInfo user = mDatas.get(position);

                // The slogan row layout is used only when the slogan is non-empty and differs from
                // the placeholder text; otherwise a centred name-only layout is shown. Each layout
                // has its own name and gender views.
                if(user.getMy_slogan()!=null && !user.getMy_slogan().isEmpty() &&
                        !user.getMy_slogan().equals("请输入个性签名")){
                    holder.getView(R.id.friend_name_ll).setVisibility(View.VISIBLE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_slogan, user.getMy_slogan())
                            .setText(R.id.friend_name, user.getNickname());

                    // Only the exact value "女" selects the girl icon; any other gender, null
                    // included, gets the boy icon.
                    if("女".equals(user.getGender()))
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_girl);
                    else
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_boy);
                }else{
                    holder.getView(R.id.friend_name_ll).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.GONE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_name_center, user.getNickname());
                    if("女".equals(user.getGender()))
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_girl);
                    else
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_boy);
                }

                Button focusButton = holder.getView(R.id.friend_focus);

                // Status "0" hides the friend_each view and "1" shows it; any other value leaves
                // whatever visibility the recycled holder last had.
                if(user.getStatus().equals("0"))
                    holder.getView(R.id.friend_each).setVisibility(View.GONE);
                else if(user.getStatus().equals("1"))
                    holder.getView(R.id.friend_each).setVisibility(View.VISIBLE);

                focusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one unfollow request may be in flight; pendingUser marks it and is
                        // cleared on its network error, success, code 14 or code 15, which lets the
                        // next tap through.
                        if (pendingUser == null) {
                            Map param = ApiClient.getRequestMap("follow.cancel");
                            param.put("userid", user.getUserid());
                            ApiClient.commonRequest(param).enqueue(responseCallback);
                            // Set after enqueue but still on the click's own thread, before the
                            // callback can release it.
                            pendingUser = user;
                        }
                    }
                });

                ImageView iv = holder.getView(R.id.friend_avatar);
                iv.setTag(user.getAvatar());
                AvatarLoader.getInstance().setAvatar(user.getGender(), AvatarLoader.DEFAULT_TYPE,user.getAvatar(),iv);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row opens the runner's detail screen for this
                        // user's id.
                        Intent intent = RunnerDetailActivity.createIntent();
                        intent.putExtra("userid", user.getUserid());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int setViewType(int position) {
                // Every row uses the same layout, so there is a single view type.
                return R.layout.item_focus_or_fans;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_recycler;
    }

    /**
     * Shows the empty tip when the list has no rows and hides it otherwise, changing visibility
     * only when it differs from the wanted state.
     */
    private void updateEmptyView() {
        if (adapter.getDatas().size() == 0) {
            if (emptyView.getVisibility() == View.GONE)
                emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView.getVisibility() == View.VISIBLE)
                emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views exist; onRunnerAliasEvent checks for a null recycler and
        // adapter, but onFocusEvent does not.
        EventBus.getDefault().register(this);
        initRefresh();
        initRecycler();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Ignores events with a null or empty user list and codes other than 1 to 3. Code 1 inserts
     * the users at the top, code 2 removes the first row with the same userid as the event's first
     * user, and code 3 puts that user in place of the matching row at the same position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusEvent(Event.FocusEvent event) {
        if (event.userInfos != null && event.userInfos.size() != 0) {
            switch (event.code) {
                case 1:
                    EntityAddManager.getInstance().addAll(adapter.getDatas(), event.userInfos, KSUserInfo.class, EntityAddManager.TOP);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    for (KSUserInfo info : adapter.getDatas()) {
                        if (info.getUserid().equals(event.userInfos.get(0).getUserid())) {
                            adapter.removeData(info);
                            // Leaves the for-each loop right after the removal, so its iterator is
                            // not advanced over the changed list.
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    for (int i = 0; i < adapter.getDatas().size(); i++) {
                        if (adapter.getDatas().get(i).getUserid().equals(event.userInfos.get(0).getUserid())) {
                            adapter.getDatas().remove(i);
                            // Remove-then-add at index i keeps the replaced user at its old
                            // position in the list.
                            adapter.getDatas().add(i, event.userInfos.get(0));
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event)
    {
        // Returns early if the event arrives before initRecycler has run, or when there are no
        // rows to rename.
        if(null==recyclerView || null == adapter)
            return ;
        if(null==event || null == adapter.getDatas() || adapter.getDatas().size()<=0)
            return ;
        List<KSUserInfo> userInfos = adapter.getDatas();
        for (int i = 0; i < userInfos.size(); i++) {
            // Renames every row whose userid equals event.ksid, not only the first, using
            // event.alisa as the new nickname.
            if (null != userInfos.get(i) && null != userInfos.get(i).getUserid() && event.ksid.equals(userInfos.get(i).getUserid())) {
                userInfos.get(i).setNickname(event.alisa);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
