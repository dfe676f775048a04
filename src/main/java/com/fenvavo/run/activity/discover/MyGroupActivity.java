package com.fenvavo.run.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.SectionAdapter;
import com.fenvavo.run.adapter.SimpleViewHolder;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.manager.EntityAddManager;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.rxnet.BaseNetSubscriber;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.RxUtils;
import com.fenvavo.run.view.RedPointTextView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.view.refresh.PtrClassicFrameLayout;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import io.chgocn.plug.view.refresh.PtrLoadMoreHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

/**
 * 我的小组Activity
 */
public class MyGroupActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mygroup;
    }

    public static Intent createIntent() {
        return new RouteBuilder("discover.MYGROUP").toIntent();
    }

    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private View emptyView;
    private com.fenvavo.run.adapter.ListAdapter<KSGroup> createAdapter;//创建的小组
    private com.fenvavo.run.adapter.ListAdapter<KSGroup> joinAdapter;//加入的小组
    private ArrayList<KSGroup> createdGroups = new ArrayList<>();//我创建的小组
    private ArrayList<KSGroup> joinedGroups = new ArrayList<>();//我加入的小组
    public static MyGroupActivity.MessageHandler messageHandler;

    private boolean hasCreated = true;
    private boolean hasJoined = true;

    /**
     * Rows for both lists share one table and are split by group_kind, "1" for created and "2" for
     * joined.
     */
    public static String createGroupKind = "1";
    public static String joinGroupKind = "2";

    private int currentPage = 1;
    private int page;
    private Map requestMap;

    private SectionAdapter sectionAdapter = new SectionAdapter() {
        @Override
        protected View getSectionView(String s, int i, View view, ViewGroup viewGroup) {
            HeaderHolder holder;
            // A recycled view is reused only if its tag is a HeaderHolder. Otherwise a new header
            // is inflated.
            if (view != null
                    && view.getTag().getClass().equals(HeaderHolder.class)) {
                holder = (HeaderHolder) view.getTag();
            } else {
                holder = new HeaderHolder();
                view = getLayoutInflater().inflate(R.layout.item_group_head, null);
                holder.titleView = view.findViewById(R.id.item_group_head);
                view.setTag(holder);
            }
            holder.titleView.setText(s);
            return view;
        }

        class HeaderHolder {
            TextView titleView;
        }
    };

    private ApiCallback requestCallback = new ApiCallback(this) {

        @Override
        protected void showNetworkError(Request request, IOException e) {
            // The header is closed first so a failed request never leaves it spinning. The error
            // is only shown when the device is online.
            refreshLayout.refreshComplete();
            if (CommonUtils.getInstance().isNetworkAvailable(MyGroupActivity.this))
                super.showNetworkError(request, e);
        }

        @Override
        protected void onBeforeResponse(Response response) {
            // Closes the refresh header for every response before it is parsed.
            refreshLayout.refreshComplete();
        }

        @Override
        protected void onSuccess(Response response, JSONObject jsonObject) {
            // Both requests share this callback, and the request tag holds the method name that
            // routes each response.
            switch ((String) response.request().tag()) {
                case "group.myCreateGroup":
                    createdGroups.clear();
                    createdGroups.addAll(JSON.parseArray(jsonObject.getString("info"), KSGroup.class));//返回了小组对象数组
                    if (createdGroups.size() > 0) {
                        hasCreated = true;
                        if (!sectionAdapter.containsSection(getString(R.string.mygroup_create))) {
                            // The created section is inserted at index 0 so it always sits above
                            // the joined section, which is appended.
                            sectionAdapter.addSection(0, getString(R.string.mygroup_create), createAdapter);
                            // The list adapter is set again whenever a section is added or
                            // removed, not only notified.
                            listView.setAdapter(sectionAdapter);
                        }
                        for (KSGroup mGroup : createdGroups) {
                            mGroup.setGroup_kind(createGroupKind);
                        }
                        // Delete-then-save makes the "1" rows in the database mirror exactly the
                        // list just returned.
                        DbService.getInstance(MyGroupActivity.this).deleteKSGroupByKind(createGroupKind);
                        DbService.getInstance(MyGroupActivity.this).saveKSGroupList(createdGroups);

                        // The count is stored per account under "group_num" plus the ksid, and
                        // only when it is above 1. A non-numeric value makes Integer.valueOf throw
                        // NumberFormatException.
                        if (jsonObject.getString("group_num") != null && Integer.valueOf(jsonObject.getString("group_num")) > 1) {
                            AppContext.setNoClearString("group_num" + AppContext.getInstance().getAuthAccount().getKsid(), jsonObject.getString("group_num"));
                        }
                    } else {
                        DbService.getInstance(MyGroupActivity.this).deleteKSGroupByKind(createGroupKind);
                        sectionAdapter.removeSection(getString(R.string.mygroup_create));
                        listView.setAdapter(sectionAdapter);
                    }
                    break;
                case "group.myJoinGroup":
                    // page equals currentPage only for a refresh (both set to 1), so the joined
                    // list and its "2" rows in the database are cleared. On load-more, page is
                    // currentPage + 1 and currentPage only advances here, once that page has
                    // succeeded. For example, with currentPage 1 a load-more requests page 2, and
                    // a success moves currentPage to 2.
                    if (page == currentPage) {
                        joinedGroups.clear();
                        DbService.getInstance(MyGroupActivity.this).deleteKSGroupByKind(joinGroupKind);
                    } else {
                        currentPage++;
                    }

                    EntityAddManager.getInstance().addAll(joinedGroups,
                            JSON.parseArray(jsonObject.getString("info"), KSGroup.class), KSGroup.class, EntityAddManager.BOTTOM);
                    if (joinedGroups != null && joinedGroups.size() > 0) {
                        hasJoined = true;

                        if (!sectionAdapter.containsSection(getString(R.string.mygroup_join))) {
                            sectionAdapter.addSection(getString(R.string.mygroup_join), joinAdapter);
                            listView.setAdapter(sectionAdapter);
                        }

                        for (KSGroup mGroup : joinedGroups) {
                            mGroup.setGroup_kind(joinGroupKind);
                        }
                        DbService.getInstance(MyGroupActivity.this).saveKSGroupList(joinedGroups);
                    } else {
                        DbService.getInstance(MyGroupActivity.this).deleteKSGroupByKind(joinGroupKind);
                        sectionAdapter.removeSection(getString(R.string.mygroup_join));
                        listView.setAdapter(sectionAdapter);
                    }
                    break;
            }
            updateEmptyView();
            sectionAdapter.notifyDataSetChanged();
        }

        @Override
        protected void showCodeMessage(String code, Response response, JSONObject jsonObject) {
            // Code "14" is treated as an empty result for that request, so its section is dropped.
            // Other codes are ignored here.
            if (code.equals("14")) {
                switch ((String) response.request().tag()) {
                    case "group.myCreateGroup":
                        hasCreated = false;
                        sectionAdapter.removeSection(getString(R.string.mygroup_create));
                        break;
                    case "group.myJoinGroup":
                        hasJoined = false;
                        sectionAdapter.removeSection(getString(R.string.mygroup_join));
                        break;
                }
                sectionAdapter.notifyDataSetChanged();
                updateEmptyView();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();
        initCreateAdapter();
        initJoinAdapter();
        // autoRefresh, posted from initViews, later runs onRefreshBegin, which requests both lists
        // again.
        requestCreatedGroups();
        messageHandler = new MessageHandler(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        menu.findItem(R.id.menu_add).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(GroupAddActivity.createIntent());
                return true;
            }
        });
        return true;
    }

    private void initViews() {
        this.setTitle(getResources().getString(R.string.mygroup_title));
        emptyView = findViewById(R.id.empty);

        refreshLayout = findViewById(R.id.refresh_frame);
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
                page = currentPage + 1;
                requestJoinedGroups();

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting both counters makes the joined response count as the first page.
                currentPage = 1;
                page = 1;
                requestJoinedGroups();
                requestCreatedGroups();
            }
        });

        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);
        // Delayed by 100 ms so the auto refresh starts after the layout is on screen.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

        listView = findViewById(R.id.mygroup_listview);
        listView.setDivider(null);
        listView.setAdapter(sectionAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupCreateEvent(Event.GroupCreateEvent event) {
        // Only code 59 clears the list first, but the request is sent for any code.
        if (event.code == 59 && createdGroups != null) {//刷新我创建的
            createdGroups.clear();
        }
        ApiClient.commonRequest(ApiClient.getRequestMap("group.myCreateGroup")).enqueue(requestCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupModifyEvent(Event.GroupModifyEvent event) {
        if (event.code == 61 && createdGroups != null) {//刷新我创建的
            createdGroups.clear();
        }
        ApiClient.commonRequest(ApiClient.getRequestMap("group.myCreateGroup")).enqueue(requestCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupTransferEvent(Event.GroupTransferEvent event) {
        ApiClient.commonRequest(ApiClient.getRequestMap("group.myJoinGroup")).enqueue(requestCallback);
        ApiClient.commonRequest(ApiClient.getRequestMap("group.myCreateGroup")).enqueue(requestCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupActivityClickRedPointEvent(Event.GroupActivityClickRedPointEvent event) {
        // Only the joined list is searched. The first group with a matching id loses its unread
        // count, which hides its red point.
        for (KSGroup temp : joinedGroups) {
            if (temp.getGroupid().equals(event.group.getGroupid())) {
                temp.setUnread("0");
                sectionAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    private void requestCreatedGroups() {
        ApiClient.commonRequest(ApiClient.getRequestMap("group.myCreateGroup")).enqueue(requestCallback);
    }

    private void requestJoinedGroups() {

        if (CommonUtils.getInstance().isNetworkAvailable(MyGroupActivity.this)) {
            // The map is built once and reused, so every joined-groups request sends the same map
            // with only "page" overwritten.
            if (requestMap == null) requestMap = ApiClient.getRequestMap("group.myJoinGroup");
            {
                requestMap.put("page", page);
            }
            ApiClient.commonRequest(requestMap).enqueue(requestCallback);
        } else {
            // Offline, both lists are loaded from the database, even when this was a load-more.
            loadLocalData();
        }
    }

    private void loadLocalData() {
        refreshLayout.refreshComplete();
        loadCreatedLocal();
        loadJoinedLocal();
        sectionAdapter.notifyDataSetChanged();
    }

    private void loadJoinedLocal() {
        subscriptions.add(Observable.create(new Observable.OnSubscribe<List<KSGroup>>() {
            @Override
            public void call(Subscriber<? super List<KSGroup>> subscriber) {
                // A null query result emits nothing, and the subscriber only sees completion.
                ArrayList<KSGroup> groups = (ArrayList<KSGroup>) DbService.getInstance(MyGroupActivity.this).queryKSGroup("where group_kind = ?", joinGroupKind);
                if (groups != null) subscriber.onNext(groups);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<List<KSGroup>>rxSchedulerHelper()).subscribe(new BaseNetSubscriber<List<KSGroup>>(this) {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            //返回错误时触发
            @Override
            public void onError(Throwable e) {
                refreshLayout.refreshComplete();
                super.onError(e);
            }

            @Override
            public void onNext(List<KSGroup> ksGroups) {
                // Local rows are appended to whatever joinedGroups already holds.
                EntityAddManager.getInstance().addAll(joinedGroups, ksGroups, KSGroup.class, EntityAddManager.BOTTOM);
                if (joinedGroups != null && joinedGroups.size() > 0) {
                    hasJoined = true;
                    if (!sectionAdapter.containsSection(getString(R.string.mygroup_join))) {
                        sectionAdapter.addSection(getString(R.string.mygroup_join), joinAdapter);
                        listView.setAdapter(sectionAdapter);
                    }
                } else {
                    sectionAdapter.removeSection(getString(R.string.mygroup_join));
                    listView.setAdapter(sectionAdapter);
                }
                updateEmptyView();
            }
        }));
    }

    private void loadCreatedLocal() {
        subscriptions.add(Observable.create(new Observable.OnSubscribe<List<KSGroup>>() {
            @Override
            public void call(Subscriber<? super List<KSGroup>> subscriber) {
                ArrayList<KSGroup> groups = (ArrayList<KSGroup>) DbService.getInstance(MyGroupActivity.this).queryKSGroup("where group_kind = ?", createGroupKind);
                if (groups != null) subscriber.onNext(groups);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<List<KSGroup>>rxSchedulerHelper()).subscribe(new BaseNetSubscriber<List<KSGroup>>(this) {
            @Override
            public void onCompleted() {
                super.onCompleted();

            }

            //返回错误时触发
            @Override
            public void onError(Throwable e) {
                refreshLayout.refreshComplete();
                super.onError(e);
            }

            @Override
            public void onNext(List<KSGroup> ksGroups) {
                // The created list is replaced wholesale by the local rows.
                createdGroups.clear();
                createdGroups.addAll(ksGroups);
                if(createdGroups.size()>0){
                    hasCreated = true;

                        if (!sectionAdapter.containsSection(getString(R.string.mygroup_create))) {
                            sectionAdapter.addSection(0, getString(R.string.mygroup_create), createAdapter);
                            listView.setAdapter(sectionAdapter);
                        }


                }else {
                    sectionAdapter.removeSection(getString(R.string.mygroup_create));
                    listView.setAdapter(sectionAdapter);
                }
                updateEmptyView();
            }
        }));

    }

    private void updateEmptyView() {
        // The flags are recomputed from list sizes here, so values set earlier are always
        // overwritten.
        if (createdGroups == null || createdGroups.size() == 0) hasCreated = false;
        else hasCreated = true;
        if (joinedGroups == null || joinedGroups.size() == 0) hasJoined = false;
        else hasJoined = true;
        if (hasJoined || hasCreated) emptyView.setVisibility(View.GONE);
        else {
            // The empty view is shown only when no section remains. Otherwise its visibility is
            // left as it was.
            if (sectionAdapter.getSections().size() == 0) emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initCreateAdapter() {
        // Each adapter wraps the same list instance as its field. createdGroups and joinedGroups
        // must be changed in place (clear, addAll, add, remove) and never reassigned, or the
        // adapter would keep showing the old list.
        createAdapter = new com.fenvavo.run.adapter.ListAdapter<KSGroup>(this, R.layout.item_group, createdGroups) {
            @Override
            public void convert(SimpleViewHolder holder, final KSGroup ksGroup) {
                RedPointTextView titleView = holder.getView(R.id.item_group_title);
                holder.setText(R.id.item_group_title, ksGroup.getGroupname())
                        .setText(R.id.item_group_location, getString(R.string.mygroup_local, ksGroup.getProvince() + " " + ksGroup.getCity()))
                        .setText(R.id.item_group_member, getString(R.string.mygroup_member, ksGroup.getNums()));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = GroupDetailActivity.createIntent();
                        intent.putExtra("groupid", ksGroup.getGroupid());
                        // The unread extra is passed only when the count is not "0".
                        if (!ksGroup.getUnread().equals("0")) {
                            intent.putExtra("unread", ksGroup.getUnread());
                        }
                        startActivity(intent);
                    }
                });
                if (ksGroup.getUnread().equals("0")) {
                    titleView.setRedPointVisibility(View.GONE);
                } else {
                    titleView.setRedPointVisibility(View.VISIBLE);
                }
                ImageView imageView = holder.getView(R.id.item_group_img);
                (imageView).setTag(ksGroup.getAvatar());
                AvatarLoader.getInstance().loadRoundedByTag(ksGroup.getAvatar(), imageView, AvatarLoader.AVATAR_ROUND);
            }
        };
    }

    private void initJoinAdapter() {
        joinAdapter = new com.fenvavo.run.adapter.ListAdapter<KSGroup>(this, R.layout.item_group, joinedGroups) {
            @Override
            public void convert(SimpleViewHolder holder, final KSGroup ksGroup) {

                RedPointTextView titleView = holder.getView(R.id.item_group_title);

                holder.setText(R.id.item_group_title, ksGroup.getGroupname())
                        .setText(R.id.item_group_location, getString(R.string.mygroup_local, ksGroup.getProvince() + " " + ksGroup.getCity()))
                        .setText(R.id.item_group_member, getString(R.string.mygroup_member, ksGroup.getNums()));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = GroupDetailActivity.createIntent();
                        intent.putExtra("groupid", ksGroup.getGroupid());
                        if (!ksGroup.getUnread().equals("0")) {
                            intent.putExtra("unread", ksGroup.getUnread());
                        }
                        startActivity(intent);
                    }
                });
                if (ksGroup.getUnread().equals("0")) {
                    titleView.setRedPointVisibility(View.GONE);
                } else {
                    titleView.setRedPointVisibility(View.VISIBLE);
                }

                ImageView imageView = holder.getView(R.id.item_group_img);
                (imageView).setTag(ksGroup.getAvatar());
                AvatarLoader.getInstance().loadRoundedByTag(ksGroup.getAvatar(), imageView, AvatarLoader.AVATAR_ROUND);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The static handler is cleared before unregistering so no later message reaches this
        // activity through it.
        messageHandler = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Messages carry a status code in arg1 that picks the action, a result code in arg2 that must
     * be 200, and a KSGroup in obj. The activity is held weakly so pending messages do not keep it
     * alive.
     */
    static class MessageHandler extends Handler {
        WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyGroupActivity activity = (MyGroupActivity) activityRef.get();
            // Returns early when the activity or its adapter is absent.
            if (activity == null || activity.sectionAdapter == null) return;
            super.handleMessage(msg);

            int statusCode = msg.arg1;
            int code = msg.arg2;
            Object object = msg.obj;

            if (code != 200) return;// 状态码不是200则不处理

            // 57 removes a group from the created list, 58 removes one from the joined list, and
            // 60 adds one to the top of the joined list unless its group id is already there.
            if (statusCode == 57) {
                for (KSGroup temp : activity.createdGroups) {
                    if (temp.getGroupid().equals(((KSGroup) object).getGroupid())) {
                        // Breaking right after remove keeps the for-each iterator from being
                        // advanced over a modified list, which would throw
                        // ConcurrentModificationException.
                        activity.createdGroups.remove(temp);
                        break;
                    }
                }
                if (activity.createdGroups != null)
                    if (activity.createdGroups.size() == 0) {
                        activity.hasCreated = false;
                        activity.sectionAdapter.removeSection(activity.getString(R.string.mygroup_create));
                    } else {
                        activity.hasCreated = true;
                    }
            } else if (statusCode == 58) {
                for (KSGroup temp : activity.joinedGroups) {
                    if (temp.getGroupid().equals(((KSGroup) object).getGroupid())) {
                        activity.joinedGroups.remove(temp);
                        break;
                    }
                }
                if (activity.joinedGroups != null)
                    if (activity.joinedGroups.size() == 0) {
                        activity.hasJoined = false;
                        activity.sectionAdapter.removeSection(activity.getString(R.string.mygroup_join));
                    } else {
                        activity.hasJoined = true;
                    }
            } else if (statusCode == 60) {
                Boolean isInList = false;
                for (KSGroup temp : activity.joinedGroups) {
                    if (temp.getGroupid().equals(((KSGroup) object).getGroupid())) {
                        isInList = true;
                        break;
                    }
                }
                if (!isInList) {
                    if (!activity.sectionAdapter.containsSection(activity.getString(R.string.mygroup_join))) {
                        activity.sectionAdapter.addSection(activity.getString(R.string.mygroup_join), activity.joinAdapter);
                        activity.listView.setAdapter(activity.sectionAdapter);
                    }
                    // New joined groups go to the top. The section is added first if it was
                    // missing.
                    activity.joinedGroups.add(0, (KSGroup) object);
                    activity.hasJoined = true;
                }
            }
            activity.updateEmptyView();
            activity.sectionAdapter.notifyDataSetChanged();
        }
    }
}
