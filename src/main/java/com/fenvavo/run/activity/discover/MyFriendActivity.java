/*
 * Shows the signed-in user's friends in a pull-to-refresh list whose first row is a header linking
 * to follows, fans and the friend ranking. A refresh or load-more sets targetPage and calls
 * loadFriends, which either sends a "follow.getFriends" request or, when offline, reads the cached
 * friends from DbService. The shared requestCallback tells responses apart by request tag,
 * replaces or appends adapter data, and mirrors the friends into the database under KIND_FRIEND.
 * EventBus events, delivered between the register in onCreate and the unregister in onDestroy,
 * patch list entries in place and toggle the fans red point kept in hasNewFans.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.manager.EntityAddManager;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.rxnet.BaseNetSubscriber;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.RxUtils;
import com.fenvavo.run.view.RedPointTextView;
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

import rx.Observable;
import rx.Subscriber;

public class MyFriendActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ArrayList<KSUserInfo> userInfos = new ArrayList<>();
    private RecyclerAdapter<KSUserInfo> adapter;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Built once on the first loadFriends call and then reused; only its "page" entry changes
     * between requests.
     */
    private Map requestParams;
    /**
     * The last page successfully shown. It advances only in onSuccess, so a failed load-more
     * leaves it unchanged and the next pull asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * The page being requested. When it equals currentPage the response replaces the list;
     * otherwise it is appended as the next page.
     */
    private int targetPage;
    /**
     * Remembered so the header can restore the fans red point whenever it is rebound.
     */
    private boolean hasNewFans = false;
    /**
     * Stored as user_kind on each saved KSUserInfo. Only KIND_FRIEND is read or written in this
     * activity.
     */
    public static String KIND_FRIEND = "1";
    public static String KIND_FOLLOW = "2";
    public static String KIND_FAN = "3";

    public static Intent createIntent() {
        return new RouteBuilder("discover.MYFRIEND").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_recycler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so the Subscribe methods below receive events only
        // while the activity exists.
        EventBus.getDefault().register(this);
        userInfos = new ArrayList<>();
        initRefreshLayout();
        initRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        menu.findItem(R.id.menu_add).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(MyFriendAddActivity.createIntent());
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initRefreshLayout() {
        setTitle(getResources().getString(R.string.discover_friend));
        refreshLayout = findViewById(R.id.refresh_frame);

        // BOTH lets a pull-down call onRefreshBegin and a pull-up call onLoadMoreBegin.
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Example: with currentPage 2 this requests page 3. If that succeeds, onSuccess
                // sees targetPage != currentPage and raises currentPage to 3.
                targetPage = currentPage + 1;
                loadFriends();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts at page 1. Making targetPage equal to currentPage
                // marks the response as a full replacement.
                currentPage = 1;
                targetPage = currentPage;
                loadFriends();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // The first load goes through autoRefresh, and so through onRefreshBegin, after a 100 ms
        // delay instead of running straight from onCreate.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

    }
    /**
     * One callback serves both "follow.getFriends" and "message.unreadMessages". Every branch
     * below switches on the request tag set by ApiClient.getRequestMap.
     */
    private ApiCallback requestCallback = new ApiCallback(this) {
        @Override
        protected void showNetworkError(Request request, IOException e) {
            // Network errors on the unread-messages request are ignored. Only a failed friends
            // request has to stop the refresh indicator.
            if (!request.tag().equals("message.unreadMessages")) {

                if (request.tag().equals("follow.getFriends")) {

                    refreshLayout.refreshComplete();
                }
            }
        }

        @Override
        protected void onBeforeResponse(Response response) {
            // Runs before the success or code-14 handling, so the indicator stops for every
            // friends response, whatever its result.
            if (response.request().tag().equals("follow.getFriends")) {
                refreshLayout.refreshComplete();
            }
        }

        @Override
        protected void onSuccess(Response response, JSONObject resultObject) {
            switch ((String) response.request().tag()) {

                case "follow.getFriends":
                    // On page 1 both the in-memory list and the cached friend rows are cleared, so
                    // the cache then holds only the pages fetched since this refresh.
                    if (targetPage == currentPage) {
                        adapter.getDatas().clear();
                        //清除之前的数据
                        DbService.getInstance(MyFriendActivity.this).deleteKSUserInfoByKind(KIND_FRIEND);
                    } else {
                        currentPage += 1;
                    }
                    // The "info" field holds a JSON array of users. Each one is tagged KIND_FRIEND
                    // so that the offline query in loadFriendsFromDb can find it.
                    String info = resultObject.getString("info");
                    final List<KSUserInfo> friends = JSON.parseArray(info, KSUserInfo.class);
                    for (KSUserInfo user : friends) {
                        user.setUser_kind(KIND_FRIEND);
                    }
                    DbService.getInstance(MyFriendActivity.this).saveKSUserInfoList(friends);
                    // Added at the bottom. After the clear above, a refresh therefore shows page 1
                    // alone. updateEmptyState then notifies the adapter.
                    EntityAddManager.getInstance().addAll(adapter.getDatas(), friends, KSUserInfo.class, EntityAddManager.BOTTOM);
                    updateEmptyState();
                    break;
                case "message.unreadMessages":

                    Event.FocusRedPointMsgEvent event= new Event.FocusRedPointMsgEvent();

                    // A count of "0" hides the fans red point and any other value shows it. The
                    // event is posted back to this same activity's onFocusRedPointMsgEvent.
                    if (resultObject.getString("friend_count").equals("0")) {
                        event.type=false;
                    } else {
                       event.type=true;
                    }
                    EventBus.getDefault().post(event);

                    break;

            }
        }

        @Override
        protected void onCode14(Response response, JSONObject resultObject) {

            // Only the cached friend rows are removed here; the adapter's current list is left as
            // it is before the empty state is refreshed.
            DbService.getInstance(MyFriendActivity.this).deleteKSUserInfoByKind(KIND_FRIEND);
            updateEmptyState();
        }
    };

    private void loadFriends() {
        // When the network is unavailable, no request is sent and the cached friends are shown
        // instead.
        if (CommonUtils.getInstance().isNetworkAvailable(this)) {
            if (null == requestParams) {
                requestParams = ApiClient.getRequestMap("follow.getFriends");
            }
            // Refresh and load-more share the same map, so each call overwrites the page number
            // set by the previous one.
            requestParams.put("page", targetPage);
            ApiClient.commonRequest(requestParams).enqueue(requestCallback);
        } else {
            loadFriendsFromDb();
        }
    }

    private void loadFriendsFromDb() {
        // The subscription goes into the inherited subscriptions collection. The query runs on
        // whatever schedulers RxUtils.rxSchedulerHelper applies.
        subscriptions.add(Observable.create(new Observable.OnSubscribe<List<KSUserInfo>>() {


            @Override
            public void call(Subscriber<? super List<KSUserInfo>> subscriber) {
                ArrayList<KSUserInfo> userInfoList = (ArrayList<KSUserInfo>) DbService.getInstance(MyFriendActivity.this).queryKSUserInfo("where user_kind = ?", KIND_FRIEND);
                // A null query result emits nothing and just completes, so the list stays
                // unchanged.
                if (userInfoList != null) {
                    subscriber.onNext(userInfoList);
                }
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<List<KSUserInfo>>rxSchedulerHelper()).subscribe(new BaseNetSubscriber<List<KSUserInfo>>(this) {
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
            public void onNext(List<KSUserInfo> userInfoList) {
                // Cached rows are appended at the bottom of whatever the adapter already holds,
                // the same way as an online page.
                EntityAddManager.getInstance().addAll(adapter.getDatas(), userInfoList, KSUserInfo.class, EntityAddManager.BOTTOM);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }));
        // The indicator is stopped right after subscribing, without waiting for the query to
        // finish. onError stops it as well.
        refreshLayout.refreshComplete();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.refresh_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        userInfos = new ArrayList<>();

        // Two layouts are registered: the friend item layout and the header layout. setViewType
        // below chooses between them and the empty-header variant.
        adapter = new RecyclerAdapter<KSUserInfo>(this, userInfos, R.layout.item_myfriend, R.layout.activity_myfriend_header_view) {

            @Override
            public void setConvertView(CommonViewHolder holder, final int position) {
                // Position 0 is the header. It wires the three navigation rows and restores the
                // fans red point from hasNewFans, so the state survives rebinding.
                if (position == 0) {

                    holder.getView(R.id.myfriend_header_rl_focus).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(MyFocusActivity.createIntent());
                        }
                    });
                    holder.getView(R.id.myfriend_header_rl_fans).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(MyFansActivity.createIntent());
                        }
                    });
                    holder.getView(R.id.myfriend_header_rl_rank).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(MyFriendRankActivity.createIntent());
                        }
                    });
                    if (hasNewFans) {
                        ((RedPointTextView) holder.getView(R.id.tv_fans)).setRedPointVisibility(View.VISIBLE);
                    } else {
                        ((RedPointTextView) holder.getView(R.id.tv_fans)).setRedPointVisibility(View.INVISIBLE);
                    }

                } else {
                    // This maps the adapter position to a data index. If mLayoutIdArray holds the
                    // two layouts passed to the constructor, its length is 2, so position 1 maps
                    // to index 0 and the header is skipped.
                    KSUserInfo userInfo = mDatas.get(position - mLayoutIdArray.length + 1);

                    // A missing, empty or placeholder-prompt slogan hides the slogan line and
                    // shows the name centred instead.
                    if (userInfo.getMy_slogan() == null || userInfo.getMy_slogan().isEmpty() || userInfo.getMy_slogan().equals("请输入个性签名")) {
                        holder.getView(R.id.friend_name_ll).setVisibility(View.GONE);
                        holder.getView(R.id.friend_slogan).setVisibility(View.GONE);
                        holder.getView(R.id.friend_name_ll_center).setVisibility(View.VISIBLE);
                        holder.setText(R.id.friend_name_center, userInfo.getNickname());
                        // Only the exact value "女" selects the girl icon. Any other gender,
                        // including null, gets the boy icon.
                        if ("女".equals(userInfo.getGender())) {
                            holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_girl);
                        } else {
                            holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_boy);
                        }
                    } else {
                        holder.getView(R.id.friend_name_ll).setVisibility(View.VISIBLE);
                        holder.getView(R.id.friend_name_ll_center).setVisibility(View.GONE);
                        holder.getView(R.id.friend_slogan).setVisibility(View.VISIBLE);

                        holder.setText(R.id.friend_slogan, userInfo.getMy_slogan()).setText(R.id.friend_name, userInfo.getNickname());
                        if ("女".equals(userInfo.getGender())) {
                            holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_girl);
                        } else {
                            holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_boy);
                        }
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The data index is worked out again when the click happens, from the
                            // captured position, using the same offset as in the binding above.
                            startActivity(RunnerDetailActivity.createIntent().putExtra("userid", mDatas.get(position - mLayoutIdArray.length + 1).getUserid()));
                        }
                    });

                    ImageView friendAvatar = holder.getView(R.id.friend_avatar);
                    friendAvatar.setTag(userInfo.getAvatar());
                    AvatarLoader.getInstance().setAvatar(userInfo.getGender(), AvatarLoader.DEFAULT_STYLE, userInfo.getAvatar(), friendAvatar);
                }

            }

            @Override
            public int setViewType(int position) {
                // The header uses the empty-header layout while there is no data, and the normal
                // header otherwise. Every other position is a friend item.
                return position == 0 ? adapter.getDatas().size() == 0 ? R.layout.activity_myfriend_header_view_empty : R.layout.activity_myfriend_header_view : R.layout.item_myfriend;
            }

        };

        recyclerView.setAdapter(adapter);
    }

    // 刷新空数据提示和粉丝红点
    private void updateEmptyState() {
        if (adapter == null) return;
        // The first attached child is taken to be the header. When it has scrolled away, the
        // lookups find no R.id.empty or tv_fans in an item view and the null checks skip them.
        TextView emptyAccountTV = recyclerView.getChildAt(0).findViewById(R.id.empty);
        if (emptyAccountTV != null) {
            if (adapter.getDatas().size() == 0) {
                emptyAccountTV.setText(getString(R.string.tip_empty_friend));
            } else {
                emptyAccountTV.setText("");
            }
        }
        RedPointTextView tvFans = recyclerView.getChildAt(0).findViewById(R.id.tv_fans);
        if (tvFans != null) {
            if (hasNewFans) {
                tvFans.setRedPointVisibility(View.VISIBLE);
            } else {
                tvFans.setRedPointVisibility(View.INVISIBLE);
            }
        }
        // Rebinding also re-evaluates setViewType, so the header switches between its empty and
        // normal layouts as the data size crosses zero.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(Event.FriendEvent event) {
        // Null or empty payloads are ignored. Codes other than 1, 2 and 3 do nothing.
        if (event.userInfos != null && event.userInfos.size() != 0) {
            switch (event.code) {
                case 1:
                    // Code 1 inserts the given users at the top of the list.
                    EntityAddManager.getInstance().addAll(adapter.getDatas(), (List<KSUserInfo>) event.userInfos, KSUserInfo.class, EntityAddManager.TOP);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Code 2 removes the first entry whose userid matches the event's first user.
                    // Leaving the loop right after the removal stops the for-each from going on
                    // over a list that has just changed.
                    for (KSUserInfo userinfo : adapter.getDatas()) {
                        if (userinfo.getUserid().equals(event.userInfos.get(0).getUserid())) {
                            adapter.removeData(userinfo);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // Code 3 replaces the first matching entry at the same index with the event's
                    // first user, so its position in the list is kept.
                    for (int i = 0; i < adapter.getDatas().size(); i++) {
                        if (adapter.getDatas().get(i).getUserid().equals(event.userInfos.get(0).getUserid())) {
                            adapter.getDatas().remove(i);
                            adapter.getDatas().add(i, event.userInfos.get(0));
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinding on every resume reapplies hasNewFans to the header.
            adapter.notifyDataSetChanged();
        }
        if (requestCallback != null) {
            // The unread-messages request is sent on each resume. Its response arrives in
            // onSuccess and is turned into a FocusRedPointMsgEvent.
            ApiClient.commonRequest(ApiClient.getRequestMap("message.unreadMessages")).enqueue(requestCallback);
        }
    }

    /**
     * 更新粉丝红点状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusRedPointMsgEvent(Event.FocusRedPointMsgEvent event) {
        if (recyclerView == null) return;
        if (adapter == null) return;
        // The flag is stored before the view lookup so that a header not on screen still shows the
        // correct red point once it is rebound.
        hasNewFans = event.type;
        // 头部不可见时只记录状态, 重新绑定时再显示
        View firstChild = recyclerView.getChildAt(0);
        RedPointTextView tvFans = firstChild == null ? null : (RedPointTextView) firstChild.findViewById(R.id.tv_fans);
        if (tvFans == null) return;
        if (event.type) {
            tvFans.setRedPointVisibility(View.VISIBLE);
        } else {
            tvFans.setRedPointVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {
        if (recyclerView == null || adapter == null || event == null) return;
        if (adapter.getDatas() != null && adapter.getDatas().size() > 0) {
            List<KSUserInfo> userInfos = adapter.getDatas();
            // Every entry whose userid equals event.ksid gets the new nickname, not just the first
            // one. Null entries and null ids are skipped. The change is made only in memory and is
            // not written to DbService.
            for (int i = 0; i < userInfos.size(); i++) {
                if(userInfos.get(i)!=null&& userInfos.get(i).getUserid()!=null){
                    if (event.ksid.equals(userInfos.get(i).getUserid())) {
                        adapter.getDatas().get(i).setNickname(event.alisa);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
