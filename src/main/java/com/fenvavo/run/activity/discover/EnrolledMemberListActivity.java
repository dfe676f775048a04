/*
 * Shows the members enrolled in one activity as a list and keeps their nicknames current. The
 * caller supplies the activity id through the intent built by createIntent. onCreate reads that id
 * and builds the adapter and the network callback, then sets up the RecyclerView and sends the
 * enrollment-list request. A successful response appends the parsed users to the list the adapter
 * shares. EventBus alias events rename the matching rows in place while the screen is registered.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnrolledMemberListActivity extends BaseActivity {
    private String activityId;
    private RecyclerView recyclerView;
    /**
     * This same list object is handed to the adapter, so appending to it and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<KSUserInfo> members = new ArrayList<>();
    private RecyclerAdapter<KSUserInfo> adapter;
    /**
     * Built on the first request and reused afterwards; only the activityid entry is rewritten on
     * each call.
     */
    private Map requestParams;
    private ApiCallback enrollCallback;
    /**
     * The "activityid" extra added here is the key that initData reads back.
     */
    public static Intent createIntent(String activityId) {
        return new RouteBuilder("discover.ENROLLED_MEMBER_LIST").add("activityid", activityId).toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy, so alias events arrive only
        // while the screen exists.
        EventBus.getDefault().register(this);
        // initData has to run before initViews, because initViews installs the adapter and
        // enqueues a request that uses enrollCallback, and both are created in initData.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        activityId = bundle.getString("activityid");
        adapter = new RecyclerAdapter<KSUserInfo>(this, members, R.layout.item_myfriend) {
            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                final KSUserInfo member = mDatas.get(position);
                // The slogan layout is used only for a non-null, non-empty slogan that differs
                // from the placeholder literal. Any other member gets the centered name-only
                // layout instead.
                if (member.getMy_slogan() != null && !member.getMy_slogan().isEmpty() && !member.getMy_slogan().equals("请输入个性签名")) {
                    holder.getView(R.id.friend_name_ll).setVisibility(View.VISIBLE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_slogan, member.getMy_slogan()).setText(R.id.friend_name, member.getNickname());
                    // Only an exact match on this literal picks the girl icon; any other gender
                    // value, including null, falls through to the boy icon.
                    if ("女".equals(member.getGender())) {
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_girl);
                    } else {
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_boy);
                    }
                } else {
                    holder.getView(R.id.friend_name_ll).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.GONE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_name_center, member.getNickname());
                    if ("女".equals(member.getGender())) {
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_girl);
                    } else {
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_boy);
                    }
                }
                // This view is hidden in both layouts.
                holder.getView(R.id.friend_each).setVisibility(View.GONE);
                holder.getView(R.id.item_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped member's userid is passed so that RunnerDetailActivity can
                        // open that runner.
                        Intent intent = RunnerDetailActivity.createIntent();
                        intent.putExtra("userid", member.getUserid());
                        EnrolledMemberListActivity.this.startActivity(intent);
                    }
                });
                ImageView imageView = holder.getView(R.id.friend_avatar);
                imageView.setTag(member.getAvatar());
                AvatarLoader.getInstance().setAvatar(member.getGender(), AvatarLoader.AVATAR_STYLE, member.getAvatar(), imageView);
            }

            @Override
            public int setViewType(int position) {
                // The list has a single row type, so every position maps to the same layout.
                return R.layout.item_myfriend;
            }
        };
        enrollCallback = new ApiCallback(this) {
            @Override
            protected void onSuccess(Response response, JSONObject json) {
                // The "info" field is parsed as an array of users and appended rather than
                // replacing the list. A second successful response would therefore add a second
                // copy of the same members.
                List<KSUserInfo> info = JSON.parseArray(json.getString("info"), KSUserInfo.class);
                members.addAll(info);
                adapter.notifyDataSetChanged();
            }
        };
    }

    private void initViews() {
        setTitle(getString(R.string.enrolled_member_list));
        recyclerView = findViewById(R.id.refresh_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        requestMemberList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent runnerAliasEvent) {
        // Nothing happens until the list holds at least one member, so an event that arrives
        // before the response is ignored.
        if (recyclerView != null && adapter != null && runnerAliasEvent != null && adapter.getDatas() != null && adapter.getDatas().size() > 0) {
            List<KSUserInfo> list = adapter.getDatas();
            for (int i = 0; i < list.size(); i++) {
                // Every row whose userid equals the event's ksid gets the new nickname. The
                // objects are changed in place, and a single notify redraws them all.
                if (list.get(i) != null && list.get(i).getUserid() != null && runnerAliasEvent.ksid.equals(list.get(i).getUserid())) {
                    adapter.getDatas().get(i).setNickname(runnerAliasEvent.alisa);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void requestMemberList() {
        if (requestParams == null)
            requestParams = ApiClient.getRequestMap("group.enrollList");
        requestParams.put("activityid", activityId);
        // The request runs asynchronously, and the member list stays empty until enrollCallback's
        // onSuccess fills it.
        ApiClient.commonRequest(requestParams).enqueue(enrollCallback);
    }
}
