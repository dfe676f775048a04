/*
 * Shows the members of a group in a paged list, with a sort picker that slides down under the
 * toolbar. onCreate must call initAdapter first, because it reads the group from the intent and
 * builds the adapter and callback. initViews then attaches the adapter and wires paging, and
 * initAnimators runs last because the animators need rankView. requestMembers sends page,
 * requestPage and sortType, and memberCallback either replaces or extends the shared members list.
 * The picker background's visibility acts as the open flag. EventBus events remove a member or
 * rename members in place.
 */
package com.fenvavo.run.activity.discover;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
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

//跑团成员列表
public class GroupMemberListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * page is the last page loaded and requestPage is the page being asked for. onSuccess compares
     * the two: if they are equal it is a first or reset load, otherwise it is a load-more. For
     * example, with page=1, load-more sets requestPage=2, and on success page becomes 2.
     */
    private int page = 1;
    private int requestPage = 1;
    /**
     * The route intent carries no extras, but initAdapter reads "groupInfo" from getExtras(), so
     * the caller has to put that extra in before starting the activity.
     */
    public static Intent createIntent() {
        RouteBuilder builder = new RouteBuilder("discover.GROUP_MEMBER_LIST");
        return builder.toIntent();
    }

    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Passed to the adapter and changed in place by the callback and the event handlers, each
     * followed by notifyDataSetChanged.
     */
    private ArrayList<KSUserInfo> members = new ArrayList<>();

    private KSGroup group;

    private RecyclerAdapter<KSUserInfo> adapter;
    private ApiCallback memberCallback;
    private Map requestParams;

    /**
     * Values 1 to 4 are set by onClick from the four rank options: 1 and 2 are the run high/low
     * choices and 3 and 4 are the time early/late choices. The value is sent as "sort" and also
     * decides whether rows show distance.
     */
    private int sortType = 1;
    //排序选择控件
    private View rankView;
    private View rankBackground;
    private ObjectAnimator openRankAnimator;
    private ObjectAnimator closeRankAnimator;
    /**
     * The picker's height in pixels (92dp converted). The picker moves between rankHeight above
     * the toolbar's bottom edge and the bottom edge itself.
     */
    private int rankHeight;


    /**
     * Only starts the animator. Nothing cancels closeRankAnimator here, so opening during a close
     * lets both update rankView's Y.
     */
    private void openRank() {
        openRankAnimator.start();
    }

    private void closeRank() {
        closeRankAnimator.start();
    }
    private void initAdapter() {
        group = (KSGroup) getIntent().getExtras().get("groupInfo");
        adapter  = new RecyclerAdapter<KSUserInfo>(this,members, R.layout.item_member_list) {

            @Override
            public int setViewType(int position) {
                // Position 0 gets the header layout, but setConvertView binds it through the same
                // view ids as every other row.
                if (position == 0) {
                    return R.layout.item_member_headview;
                } else {
                    return R.layout.item_member_list;
                }
            }

            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                final KSUserInfo userInfo = mDatas.get(position);
                // A null, empty or placeholder slogan counts as no slogan. In that case the
                // centered name-and-gender block is shown instead of the name row plus slogan.
                if(userInfo.getMy_slogan()!=null && !userInfo.getMy_slogan().isEmpty() && !userInfo.getMy_slogan().equals("请输入个性签名")){
                    holder.getView(R.id.friend_name_ll).setVisibility(View.VISIBLE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_slogan, userInfo.getMy_slogan())
                            .setText(R.id.friend_name, userInfo.getNickname());

                    if("女".equals(userInfo.getGender())){
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_girl);
                    }else{
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_boy);
                    }
                }else{
                    holder.getView(R.id.friend_name_ll).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.GONE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_name_center, userInfo.getNickname());
                    if("女".equals(userInfo.getGender())){
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_girl);
                    }else{
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_boy);
                    }
                }



                // Time-based sorts hide the distance. Distance sorts show it, formatted into
                // friend_rank_kilometer with a trailing space after the number.
                if ( sortType == 3 || sortType == 4) { // 时间排序
                    // 不显示跑步距离
                    holder.getView(R.id.distance).setVisibility(View.GONE);
                } else if(sortType == 1|| sortType == 2) {
                    holder.getView(R.id.distance).setVisibility(View.VISIBLE);
                    holder.setText(R.id.distance, mContext.getString(R.string.friend_rank_kilometer, userInfo.getDistance() + " "));
                }

                holder.getView(R.id.item_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = RunnerDetailActivity.createIntent();
                        intent.putExtra("userid", userInfo.getUserid());
                        startActivity(intent);
                    }
                });

                ImageView avatar = holder.getView(R.id.friend_avatar);
                avatar.setTag(userInfo.getAvatar());
                AvatarLoader.getInstance().setAvatar(userInfo.getGender(), AvatarLoader.DEFAULT_OPTIONS, userInfo.getAvatar(), avatar);
            }
        };

        memberCallback = new ApiCallback(this){
            @Override
            protected void showNetworkError(Request request, IOException e) {
                super.showNetworkError(request, e);
                refreshLayout.refreshComplete();
            }

            @Override
            protected void onSuccess(Response response, JSONObject result) {
                refreshLayout.refreshComplete();
                // Equal pages mean page 1 after a refresh or a sort change, so the list is
                // replaced. Otherwise the result is appended and page moves up to match
                // requestPage.
                if(requestPage == page) {
                     members.clear();
                     members.addAll(JSON.parseArray(result.getString("info"), KSUserInfo.class));
                }else{
                    page++;
                    members.addAll(JSON.parseArray(result.getString("info"), KSUserInfo.class));
                }

                // Removes the first later entry whose userid equals the first entry's, starting
                // from index 1, so at most one duplicate goes. For example, [A,B,A] becomes [A,B].
                // After a load-more, index 0 is still the first member of page 1.
                for(int i=1; i<members.size(); i++){
                    if(members.get(i).getUserid().equals(members.get(0).getUserid())){
                        members.remove(i);
                        break;
                    }
                }

                adapter.notifyDataSetChanged();

            }

            @Override
            protected void showCodeMessage(String code, Response response, JSONObject result) {
                refreshLayout.refreshComplete();

                // Code "201" closes this screen after a toast and posts GroupRemoveRunnerEvent for
                // other subscribers. Other codes fall back to the base handling.
                if(code.equals("201")){
                    hiddenProgress();
                    AppContext.showToast("抱歉，您已经被移除跑团");
                    EventBus.getDefault().post(new Event.GroupRemoveRunnerEvent());
                    finish();
                }else{
                    super.showCodeMessage(code, response, result);
                }

            }

            @Override
            protected void onCode15(Response response, JSONObject result) {
                refreshLayout.refreshComplete();
                AppContext.showToast(getString(R.string.no_more_data));
            }
        };
    }

    private void initViews() {

        setTitle(getString(R.string.group_member_list));
        recyclerView = findViewById(R.id.refresh_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refresh_frame);

        // Pulls load more pages. onRefreshBegin still runs for autoRefresh below and resets paging
        // to page 1.
        refreshLayout.setMode(PtrFrameLayout.Mode.LOAD_MORE);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // page is not advanced here. It only moves in onSuccess, so a failed load-more can
                // be retried with the same page.
                requestPage = page + 1;
                requestMembers();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                requestPage = 1;
                requestMembers();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // Triggers the first load 100 ms after setup, and only if nothing has been loaded yet.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (members.size() == 0) {
                    refreshLayout.autoRefresh();
                }
            }
        }, 100);

        rankView = findViewById(R.id.rank_view);
        rankBackground = findViewById(R.id.bg_rank);
        rankBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRank();
            }
        });

        // All four sort options go to onClick, which ignores them while the picker is closed.
        findViewById(R.id.rank_run_high).setOnClickListener(this);
        findViewById(R.id.rank_run_low).setOnClickListener(this);
        findViewById(R.id.rank_time_early).setOnClickListener(this);
        findViewById(R.id.rank_time_late).setOnClickListener(this);
    }

    private void initAnimators() {
        // For example, at 3x density this gives 276 px, so with a 168 px toolbar the picker's Y
        // runs from -108 (hidden) to 168 (shown).
        rankHeight = CommonUtils.getInstance().dip2px(this, 92);
        // The "open" and "close" property names are only labels for the float that runs from 1 to
        // 0 here and 0 to 1 below. The update listeners turn that value into a Y position. Opening
        // takes 350 ms and closing takes 160 ms.
        openRankAnimator = ObjectAnimator.ofFloat(rankView, "open", 1, 0).setDuration(350);
        openRankAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                rankView.setX(0);
                // Y = value * -rankHeight + toolbar height. The toolbar height is read on every
                // frame, so the picker follows the toolbar's current height.
                rankView.setY(value * -rankHeight + getToolbar().getHeight());
            }
        });
        openRankAnimator.setInterpolator(new AccelerateInterpolator(1));
        openRankAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The background's visibility is the open/closed flag read by submit,
                // onBackPressed and onClick. It turns visible as opening starts and gone only when
                // closing ends.
                rankBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        closeRankAnimator = ObjectAnimator.ofFloat(rankView, "close", 0, 1).setDuration(160);
        closeRankAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                rankView.setX(0);
                rankView.setY(value * -rankHeight + getToolbar().getHeight());
            }
        });
        closeRankAnimator.setInterpolator(new AccelerateInterpolator(1));
        closeRankAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The background is hidden only when closing ends. While the close runs, the flag
                // still reads open, so a sort tap during those 160 ms is still accepted.
                rankBackground.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 请求成员列表
     */
    private void requestMembers() {
        // The map is built once and reused. Every key is written again on each call, so the latest
        // page and sort always win.
        if (requestParams == null) {
            requestParams = ApiClient.getRequestMap("group.getMemberRank");
        }
        requestParams.put("groupid", group.getGroupid());
        requestParams.put("page", requestPage);
        requestParams.put("sort", sortType);
        requestParams.put("filter", 0);
        requestParams.put("type", 4);

        // The callback runs its refreshComplete calls on the shared refreshLayout, which initViews
        // sets before any request can start.
        ApiClient.commonRequest(requestParams).enqueue(memberCallback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_list;
    }

    @Override
    protected String getActionText() {
        return getString(R.string.group_rank_by);
    }

    @Override
    protected void submit() {
        // The action-bar button toggles the picker, using the background's visibility as the
        // current state.
        if (rankBackground.getVisibility() == View.VISIBLE) {
            closeRank();
        } else {
            openRank();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open picker first and leaves the screen only when the picker is already
        // closed. The null check covers a back press before initViews has run.
        if (rankBackground != null && rankBackground.getVisibility() == View.VISIBLE) {
            closeRank();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps count only while the picker is flagged open. Unknown ids return before paging is
        // reset.
        if (rankBackground == null || rankBackground.getVisibility() != View.VISIBLE) {
            return;
        }
        switch (v.getId()) {
            case R.id.rank_run_high:
                sortType = 1;
                break;
            case R.id.rank_run_low:
                sortType = 2;
                break;
            case R.id.rank_time_early:
                sortType = 3;
                break;
            case R.id.rank_time_late:
                sortType = 4;
                break;
            default:
                return;
        }

        // A new sort restarts at page 1, so the result replaces the list instead of being
        // appended. The request is sent before the close animation starts.
        page = 1;
        requestPage = 1;
        requestMembers();
        closeRank();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before initAdapter means events can arrive before the views exist. The event
        // handlers check for that where the adapter or recyclerView might not be set.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initAdapter();
        initViews();
        initAnimators();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The animators are cancelled so a running animation stops, and then nulled so this
        // activity no longer holds them.
        if (openRankAnimator != null) {
            openRankAnimator.cancel();
            openRankAnimator = null;
        }
        if (closeRankAnimator != null) {
            closeRankAnimator.cancel();
            closeRankAnimator = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeaderGroupRemoveRunnerEvent(Event.LeaderGroupRemoveRunnerEvent event) {
        if(event.userInfo==null || members== null || members.size()<=0){
            return;
        }

        // Only the first member with a matching userid is removed, followed by a single refresh of
        // the list.
        for(int i=0; i<members.size(); i++){
            if(members.get(i).getUserid().equals(event.userInfo.getUserid())){
                members.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }

    //接收设置备注的时候的通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {

        // Returns early when the views aren't built yet or the list is empty, so a rename event
        // before the first load does nothing.
        if(recyclerView == null || adapter==null || event == null || adapter.getDatas() == null || adapter.getDatas().size()<=0){
            return;
        }

        List<KSUserInfo> userInfos = adapter.getDatas();

        for (int i=0 ;i<userInfos.size(); i++ ){
            if(userInfos.get(i) == null || userInfos.get(i).getUserid()==null){
                continue;
            }

            // Every entry with a matching userid gets event.alisa as its nickname. The list is
            // refreshed once after the loop.
            if(event.ksid.equals(userInfos.get(i).getUserid())){
                adapter.getDatas().get(i).setNickname(event.alisa);
            }
        }

        adapter.notifyDataSetChanged();
    }

}
