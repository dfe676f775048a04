/*
 * Shows a running group's detail screen: header facts, a join or member-list button, and three
 * tabbed lists of member runs, group activities and notices. onCreate sends a Group.getInfo
 * request and then finds the views. Every reply goes through one shared ApiCallback that switches
 * on the request tag. A successful info reply fills the header, builds the three list adapters
 * once and rebuilds the tabs. The group's type string in groupInfo sets the button text, the rank
 * menu, and whether the activity and notice lists gain an add row at the top, while EventBus
 * events from other screens trigger a new info request or edit the lists in place.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.GroupPagerAdapter;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.click.DebouncedClickListener;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.GroupActivity;
import com.fenvavo.run.entity.GroupMember;
import com.fenvavo.run.entity.GroupNotice;
import com.fenvavo.run.fragment.GroupViewPagerFragment;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.view.PagerSlidingTabStrip;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.ViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupDetailActivity extends BaseActivity {

    /**
     * Group id read from the launching intent; every request made here sends it as groupid.
     */
    private String groupId;

    private ImageView groupAvatar;

    private TextView groupName;

    private TextView groupCity;

    private TextView groupSlogan;

    private TextView memberCount;

    private TextView distanceText;

    private Button joinButton;

    private PagerSlidingTabStrip detailTabs;

    private ViewPager detailViewPager;

    /**
     * Tab titles and tab keys are parallel arrays, so index i of each describes the same tab. The
     * key is both the request method for that tab's list and the key into adapters, and index 1 is
     * the activity tab, which carries the unread red dot.
     */
    private String[] tabTitles;

    private String[] tabKeys;

    private GroupPagerAdapter pagerAdapter;

    private ApiCallback requestCallback;

    /**
     * Overwritten in onCreate by the intent's unread extra. bindGroupInfo copies it into groupInfo
     * on every info reply, and the activity tab shows a red dot unless the value is "0".
     */
    private String unread = "0";

    /**
     * Null until the first Group.getInfo reply is parsed. Click handlers and the menu check for
     * null, while the list adapters and initTabs read it without a check because they are only
     * built after a reply.
     */
    public KSGroup groupInfo;

    /**
     * Null until onCreateOptionsMenu runs; both bindGroupInfo and the menu code set its
     * visibility, so whichever runs after groupInfo is known decides it.
     */
    private MenuItem rankMenuItem;

    /**
     * Filled once by initAdapters under the same strings as tabKeys; initTabs hands each page
     * fragment the adapter found under its tab key.
     */
    private Map<String, RecyclerAdapter> adapters;

    /**
     * Backing lists for the three adapters. The page fragments receive the adapters, and the code
     * here reads items back through either the adapters or these lists.
     */
    private ArrayList<GroupMember> members;
    private ArrayList<GroupActivity> activities;
    private ArrayList<GroupNotice> notices;

    private RecyclerAdapter<GroupMember> memberAdapter;
    private RecyclerAdapter<GroupActivity> activityAdapter;
    private RecyclerAdapter<GroupNotice> noticeAdapter;

    /**
     * Position of the history header row in the member list, or -1 when no split is known. It is
     * static, so a value set by a DongTaiEvent is shared by every instance and outlives this
     * screen.
     */
    public static int dongTaiCode = -1;

    /**
     * Today's sign-in count for the header row. The row shows it only when it is zero or more, so
     * -1 keeps the count hidden.
     */
    private int signCount = -1;

    /**
     * onCreate reads the groupid and unread extras from the intent, so they have to be added to
     * the returned intent.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.GROUP_DETAIL").toIntent();
    }

    /**
     * Sets up the tab arrays and the shared callback, then sends the first Group.getInfo. The same
     * callback object is reused by join, cancel, read-hint and every refetch, so each reply is
     * told apart only by its request tag.
     */
    private void loadGroupInfo() {
        tabTitles = new String[]{getString(R.string.group_member_news), getString(R.string.group_activity), getString(R.string.group_announcement)};
        tabKeys = new String[]{"group.memberDynamics", "group.latestActivity", "group.notice"};

        requestCallback = new ApiCallback(this) {
            @Override
            protected void showNetworkError(Request request, IOException e) {
                super.showNetworkError(request, e);
            }

            @Override
            protected void onBeforeResponse(Response response) {
                // Runs for every response that reaches this callback, so the progress shown by the
                // join button is hidden whether the request succeeded or not.
                hiddenProgress();
            }

            @Override
            protected void onSuccess(Response response, JSONObject data) {
                // Dispatches on the request tag, which matches the method name used to build each
                // request map in this class; tags not listed here do nothing.
                switch ((String) response.request().tag()) {
                    case "Group.getInfo":
                        // bindGroupInfo must run before initTabs, which reads the unread value it
                        // copies into groupInfo. initAdapters must also run before initTabs,
                        // because the page fragments take their adapters from the map it fills.
                        // initAdapters builds only once, so later refetches keep the same adapters
                        // while the pager is rebuilt.
                        groupInfo = JSON.parseObject(data.getString("info"), KSGroup.class);
                        bindGroupInfo();
                        initAdapters();
                        initTabs();
                        break;
                    case "group.application":
                        hiddenProgress();
                        AppContext.showToastShort(getString(R.string.toast_join_group_success));
                        // A joincheck of "0" makes the join take effect at once: the type becomes
                        // "3", the button opens the member list, and MyGroupActivity is told
                        // through its handler if that handler exists. A joincheck of "1" leaves a
                        // pending request with type "2" and a cancel button. Any other joincheck
                        // value changes nothing locally.
                        if (groupInfo.getJoincheck().equals("0")) {
                            groupInfo.setType("3");
                            joinButton.setText(getString(R.string.group_member_list));
                            if (MyGroupActivity.messageHandler != null) {
                                Message msg = MyGroupActivity.messageHandler.obtainMessage();
                                msg.arg1 = 60;//群详情更新群信息
                                msg.arg2 = 200;//通过申请
                                msg.obj = groupInfo;
                                MyGroupActivity.messageHandler.sendMessage(msg);
                            }
                        } else if (groupInfo.getJoincheck().equals("1")) {
                            groupInfo.setType("2");
                            joinButton.setText(getString(R.string.group_join_cancel));
                        }
                        break;
                    // A successful cancel returns the user to type "1", so the next button tap
                    // sends a new application.
                    case "group.cancleapplication":
                        hiddenProgress();
                        AppContext.showToastShort(getString(R.string.toast_join_group_cancel));
                        groupInfo.setType("1");
                        joinButton.setText(getString(R.string.group_join));
                        break;
                    // The read-hint reply needs no UI change, because the red dot was already
                    // cleared when the tab was touched.
                    case "group.readHint":
                        break;
                }
            }

            @Override
            protected void showCodeMessage(String code, Response response, JSONObject data) {
                // Handles non-success codes. An application reply with code 20 toasts the server's
                // msg and then, like every other application code, still reaches the default
                // handler below.
                if (response.request().tag().equals("group.application") && code.equals("20")) {
                    AppContext.showToast(data.getString("msg"));
                }
                // Cancel replies never reach the default handler. Code 20 toasts the server's msg.
                // Any other code leads to a new info fetch: after the toast for 16 or 17 the
                // button is disabled, and bindGroupInfo makes it clickable again once the new type
                // is bound.
                if (response.request().tag().equals("group.cancleapplication")) {
                    if (code.equals("20")) {
                        AppContext.showToast(data.getString("msg"));
                    } else {
                        if (code.equals("16")) {
                            AppContext.showToast("您已通过申请");
                        } else if (code.equals("17")) {
                            AppContext.showToast("您已取消申请或已被拒绝");
                        }
                        joinButton.setClickable(false);
                        Map<String, String> requestMap = ApiClient.getRequestMap("Group.getInfo");
                        requestMap.put("groupid", groupId);
                        ApiClient.commonRequest(requestMap).enqueue(requestCallback);
                    }

                } else if (!response.request().tag().equals("group.readHint")) {
                    super.showCodeMessage(code, response, data);
                }
            }
        };
        // First info request. Its reply uses the views found by initViews, which onCreate calls
        // right after this method.
        Map<String, String> requestMap = ApiClient.getRequestMap("Group.getInfo");
        requestMap.put("groupid", groupId);
        ApiClient.commonRequest(requestMap).enqueue(requestCallback);
    }

    /**
     * Creates the three list adapters on the first info reply only, with adapters acting as the
     * built flag. The activity and notice adapters read groupInfo.getType() on every count and
     * bind, so a later type change alters their layout at the next refresh.
     */
    private void initAdapters() {
        if (adapters == null) {
            adapters = new HashMap<>();
            // Fills the shared reference date that decides which member runs count as today, and
            // only when it is unset or empty.
            if (ApiCallback.xieDate == null || ApiCallback.xieDate.isEmpty()) {
                ApiCallback.xieDate = CommonUtils.getInstance().getXieData();
            }
            members = new ArrayList<>();
            memberAdapter = new RecyclerAdapter<GroupMember>(this, members, R.layout.item_member) {

                @Override
                public int getItemCount() {
                    // Two rows more than the data: row 0 is the today header, and one more row is
                    // either the history header or a trailing spare row. Example: 3 runs give 5
                    // rows.
                    return super.getItemCount() + 2;
                }

                // Maps an adapter position to a data index. With dongTaiCode -1, position p shows
                // item p-1. With dongTaiCode k, positions 1 to k-1 show items 0 to k-2, position k
                // is the history header, and later positions show item p-2. Example: 5 items and k
                // = 3 give rows 1 and 2 for items 0 and 1, row 3 as the header, and rows 4, 5 and
                // 6 for items 2, 3 and 4.
                @Override
                public void setConvertView(CommonViewHolder holder, final int position) {
                    if (position == 0 && holder.getViewType() == R.layout.item_member_today) {
                        // Caps the shown count at the member total, so 12 sign-ins in a group of
                        // 10 display as 10/10.
                        if (signCount > -1) {
                            signCount = signCount > Integer.valueOf(groupInfo.getNums()) ? Integer.valueOf(groupInfo.getNums()) : signCount;
                            holder.setText(R.id.today_signs_num, getString(R.string.group_today_sign, signCount + "/" + groupInfo.getNums()));
                        }
                        // Dates are compared as the text before the first run of spaces in each
                        // string, so only the day part of the first run's start time is matched
                        // against the reference date.
                        if (getDatas().size() != 0 && getDatas().get(0).getStarttime().split(" +")[0].equals(ApiCallback.xieDate.split(" +")[0])) {
                            holder.getView(R.id.no_today).setVisibility(ImageView.GONE);//默认没数据,有数据让其隐藏
                        } else {
                            holder.getView(R.id.no_today).setVisibility(ImageView.VISIBLE);
                        }
                    } else if (position > 0 && position == dongTaiCode && holder.getViewType() == R.layout.item_member_history) {
                        // The header shows its empty placeholder only when no item follows it.
                        // With k = 3, more than 2 items means at least one run sits below the
                        // header.
                        if (getDatas().size() > position - 1) {
                            holder.getView(R.id.no_history).setVisibility(ImageView.GONE);
                        } else {
                            holder.getView(R.id.no_history).setVisibility(ImageView.VISIBLE);
                        }
                    } else if ((dongTaiCode == -1 && position == getDatas().size() + 1 && getDatas().size() >= 1 && position >= 2 && getDatas().get(position - 2).getStarttime().split(" +")[0].equals(ApiCallback.xieDate.split(" +")[0])) || getDatas().size() == 0) {
                        return;
                    } else {
                        // Any index past the end throws here and is caught and printed. The
                        // finally block then leaves the row unbound because groupMember is still
                        // null. With dongTaiCode -1, this is what happens to the spare last row
                        // when the last run is not from today.
                        GroupMember groupMember = null;
                        try {
                            if (position >= dongTaiCode) {
                                if (dongTaiCode == -1) {
                                    groupMember = getDatas().get(position - 1);
                                } else {
                                    groupMember = getDatas().get(position - 2);
                                }
                                // The divider line is hidden on the first run of each section:
                                // position 1 and the row just after the header.
                                if (position == dongTaiCode + 1 || position == 1) {
                                    holder.getView(R.id.title_line).setVisibility(ImageView.GONE);
                                } else {
                                    holder.getView(R.id.title_line).setVisibility(ImageView.VISIBLE);
                                }
                            } else {
                                groupMember = getDatas().get(position - 1);
                                if (position == 1) {
                                    holder.getView(R.id.title_line).setVisibility(ImageView.GONE);
                                } else {
                                    holder.getView(R.id.title_line).setVisibility(ImageView.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (groupMember == null) {
                                return;
                            }
                        }
                        holder.setText(R.id.member_name, groupMember.getNickname())
                                .setText(R.id.member_city, groupMember.getCity())
                                .setText(R.id.member_content_distance, getString(R.string.distance) + ":" + groupMember.getDistance())
                                .setText(R.id.member_content_time, getString(R.string.cost_time) + ":" + groupMember.getTime())
                                .setText(R.id.member_content_speed, getString(R.string.speed_time) + ":" + groupMember.getPace())
                                .setText(R.id.member_content_title, groupMember.getInfo())
                                .setText(R.id.member_content_like, groupMember.getLikes())
                                .setText(R.id.member_content_data, groupMember.getStarttime());
                        ImageView avatar = holder.getView(R.id.member_avatar);
                        avatar.setTag(groupMember.getAvatar());
                        AvatarLoader.getInstance().setAvatar(groupMember.getGender(), AvatarLoader.SIZE_SMALL, groupMember.getAvatar(), avatar);
                        ImageView img = holder.getView(R.id.member_content_img);
                        img.setTag(groupMember.getRun_type_image());
                        AvatarLoader.getInstance().loadImage(groupMember.getRun_type_image(), img);
                        ImageView like = holder.getView(R.id.member_like);
                        // Any is_like value other than "0" shows the liked icon.
                        if (groupMember.getIs_like().equals("0")) {
                            like.setBackgroundResource(R.drawable.ic_dislike);
                        } else {
                            like.setBackgroundResource(R.drawable.ic_like);
                        }
                        holder.getView(R.id.like_ll).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resolves the item again from the row position and the current
                                // dongTaiCode, using the same mapping as the bind. If the position
                                // equals dongTaiCode, no item is found and nothing is sent.
                                GroupMember groupMember = null;
                                if (dongTaiCode == -1) {
                                    groupMember = getDatas().get(position - 1);
                                } else if (position < dongTaiCode) {
                                    groupMember = getDatas().get(position - 1);
                                } else if (position > dongTaiCode) {
                                    groupMember = getDatas().get(position - 2);
                                }
                                if (groupMember != null) {
                                    Map<String, String> likeMap;
                                    // The request toggles the shown state: an unliked run sends
                                    // record.like and a liked one sends record.canclelike, both
                                    // keyed by the run's detailid.
                                    if (groupMember.getIs_like().equals("0")) {
                                        likeMap = ApiClient.getRequestMap("record.like");
                                    } else {
                                        likeMap = ApiClient.getRequestMap("record.canclelike");
                                    }
                                    likeMap.put("detailid", groupMember.getDetailid());
                                    // The tapped member is captured so the like reply updates that
                                    // member, and only when its like state still differs. Likes are
                                    // held as a string: it is parsed, changed by one and stored back.
                                    final GroupMember tapped = groupMember;
                                    ApiClient.commonRequest(likeMap).enqueue(new ApiCallback(GroupDetailActivity.this) {
                                        @Override
                                        protected void onSuccess(Response response, JSONObject data) {
                                            boolean like = "record.like".equals(response.request().tag());
                                            // Example: with likes "7" and is_like "0", a
                                            // record.like reply sets is_like to "1" and likes to
                                            // "8"; a second record.like reply for the same run is
                                            // then ignored.
                                            if (like == tapped.getIs_like().equals("0")) {
                                                tapped.setIs_like(like ? "1" : "0");
                                                tapped.setLikes(String.valueOf(Integer.valueOf(tapped.getLikes()) + (like ? 1 : -1)));
                                                memberAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }

                            }
                        });
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {//点击进入个人跑步详情
                            @Override
                            public void onClick(View v) {
                                // Uses the same position mapping as the like handler. The run
                                // screen gets accessor true when the run belongs to someone other
                                // than the signed-in account, plus the owner's userid and the run
                                // type.
                                GroupMember groupMember = null;
                                if (dongTaiCode == -1) {
                                    groupMember = getDatas().get(position - 1);
                                } else if (position < dongTaiCode) {
                                    groupMember = getDatas().get(position - 1);
                                } else if (position > dongTaiCode) {
                                    groupMember = getDatas().get(position - 2);
                                }
                                if (groupMember != null)
                                    startActivity(RunResultActivity.createIntent(groupMember.getDetailid(), -1L).putExtra("getRunningType", groupMember.getType())
                                            .putExtra("accessor", !groupMember.getUserid().equals(AppContext.getInstance().getAuthAccount().getKsid())).putExtra("userid", groupMember.getUserid()));
                            }
                        });
                    }
                }

                @Override
                public int setViewType(int position) {
                    // Chooses the row layout with the same split as setConvertView. The checks run
                    // in order, so row 0 is always the today header, even for an empty list.
                    if (position == 0) {
                        return R.layout.item_member_today;
                    } else if (dongTaiCode == -1 && position == getDatas().size() + 1 && getDatas().size() >= 1 && position >= 2 && getDatas().get(position - 2).getStarttime().split(" +")[0].equals(ApiCallback.xieDate.split(" +")[0])) {
                        return R.layout.item_member_history;
                    } else if (getDatas().size() == 0) {
                        return R.layout.item_member_history;
                    } else if (dongTaiCode == position) {
                        return R.layout.item_member_history;
                    } else if (dongTaiCode == -1 && position > getDatas().size() + 1) {
                        return R.layout.item_member_history;
                    } else {
                        return R.layout.item_member;
                    }
                }
            };
            activities = new ArrayList<>();
            activityAdapter = new RecyclerAdapter<GroupActivity>(this, activities, R.layout.item_group_activity) {

                // Holds the item of the row being bound. It is reassigned on every bind, and the
                // click handler reads the list by position instead.
                GroupActivity groupActivity = null;

                @Override
                public int getItemCount() {
                    // Type "4" adds an add-activity row at position 0, which shifts every activity
                    // down by one; the notice adapter follows the same rule.
                    if (groupInfo.getType().equals("4")) {
                        return super.getItemCount() + 1;
                    } else {
                        return super.getItemCount();
                    }
                }

                @Override
                public void setConvertView(CommonViewHolder holder, final int position) {
                    // The add row opens the activity creation screen for this group and returns
                    // before any activity field is bound.
                    if (groupInfo.getType().equals("4")) {
                        if (position == 0) {
                            holder.setText(R.id.add_content, getString(R.string.group_add_activity));
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(GroupCreateActivityActivity.createIntent().putExtra("groupid", groupId));
                                }
                            });
                            return;
                        } else {
                            groupActivity = activities.get(position - 1);
                        }
                    } else {
                        groupActivity = activities.get(position);
                    }
                    holder.setText(R.id.group_activity_name, groupActivity.getActivityname())
                            .setText(R.id.group_activity_local, getString(R.string.group_activity_local, groupActivity.getVenue()))
                            .setText(R.id.group_activity_time, groupActivity.getDate())
                            .setText(R.id.group_activity_week, groupActivity.getWeek() + " " + groupActivity.getTime())
                            .setText(R.id.group_activity_count, getString(R.string.group_activity_count, groupActivity.getTotal()));
                    // Non-empty tags fill the tag_1 slot first: with only tag2 set, tag2 is shown
                    // in tag_1 and tag_2 is hidden. INVISIBLE keeps the space of a hidden tag.
                    if (groupActivity.getTag1().isEmpty()) {
                        holder.getView(R.id.tag_2).setVisibility(View.INVISIBLE);
                        if (groupActivity.getTag2().isEmpty()) {
                            holder.getView(R.id.tag_1).setVisibility(View.INVISIBLE);
                        } else {
                            holder.getView(R.id.tag_1).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tag_1, groupActivity.getTag2());
                        }
                    } else {
                        holder.getView(R.id.tag_1).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tag_1, groupActivity.getTag1());
                        if (groupActivity.getTag2().isEmpty()) {
                            holder.getView(R.id.tag_2).setVisibility(View.INVISIBLE);
                        } else {
                            holder.getView(R.id.tag_2).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tag_2, groupActivity.getTag2());
                        }
                    }
                    // The state label is chosen in order. It shows ended in gray when enabled or
                    // status is "0"; otherwise it shows in progress in yellow when enabled is "1"
                    // or status is "2". If neither matches, this bind sets neither the label nor
                    // its color.
                    if ((groupActivity.getEnabled() != null && groupActivity.getEnabled().equals("0")) || (groupActivity.getStatus() != null && groupActivity.getStatus().equals("0")))//0不可用 1可用 活动状态
                    {
                        holder.setText(R.id.group_states, getString(R.string.group_activity_have_end));
                        holder.getView(R.id.group_states).setBackgroundResource(R.color.gray);
                    } else if ((groupActivity.getEnabled() != null && groupActivity.getEnabled().equals("1")) || (groupActivity.getStatus() != null && groupActivity.getStatus().equals("2")))
                    {
                        holder.getView(R.id.group_states).setBackgroundResource(R.color.yellow_light);
                        holder.setText(R.id.group_states, getString(R.string.group_activity_progress));
                        // A signed-up activity is relabelled only inside the in-progress branch:
                        // green joined for a group of type "4" or an activity of type "1", and
                        // blue pending for type "0". Example: enabled "1", status "1" and type "0"
                        // give the blue label.
                        if ("1".equals(groupActivity.getStatus())) {//已报名
                            if (groupInfo.getType().equals("4"))
                            {
                                holder.getView(R.id.group_states).setBackgroundResource(R.color.text_green);
                                holder.setText(R.id.group_states, getString(R.string.group_activity_have_join));
                            } else if (groupActivity.getType().equals("1"))//已报名已支付
                            {
                                holder.getView(R.id.group_states).setBackgroundResource(R.color.text_green);
                                holder.setText(R.id.group_states, getString(R.string.group_activity_have_join));
                            } else if (groupActivity.getType().equals("0"))//已报名未支付
                            {
                                holder.getView(R.id.group_states).setBackgroundResource(R.color.blue_sign);
                                holder.setText(R.id.group_states, getString(R.string.group_activity_join_progress));
                            }
                        }
                    }
                    ImageView poster = holder.getView(R.id.activity_activity_poster);
                    poster.setTag(groupActivity.getAvatar());
                    AvatarLoader.getInstance().loadImage(groupActivity.getAvatar(), poster, AvatarLoader.POSTER_OPTIONS);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = GroupActivityActivity.createIntent();
                            // The detail screen gets the activity at the same shifted index used
                            // for binding, plus the whole group.
                            if (groupInfo.getType().equals("4"))
                            {
                                intent.putExtra("groupActivity", activities.get(position - 1));
                                intent.putExtra("groupInfo", groupInfo);
                                startActivity(intent);
                            } else {
                                intent.putExtra("groupActivity", activities.get(position));
                                intent.putExtra("groupInfo", groupInfo);
                                startActivity(intent);
                            }

                        }
                    });
                }

                @Override
                public int setViewType(int position) {
                    if (groupInfo.getType().equals("4") && position == 0) {
                        return R.layout.item_group_detail_head_add;
                    }
                    return R.layout.item_group_activity;
                }
            };
            notices = new ArrayList<>();
            noticeAdapter = new RecyclerAdapter<GroupNotice>(this, notices, R.layout.item_group_notice) {
                // Item of the row being bound, reassigned on every bind like the activity
                // adapter's item.
                GroupNotice groupNotice = null;

                @Override
                public int getItemCount() {
                    if (groupInfo.getType().equals("4")) {
                        return super.getItemCount() + 1;
                    } else {
                        return super.getItemCount();
                    }
                }

                @Override
                public void setConvertView(CommonViewHolder holder, final int position) {
                    if (groupInfo.getType().equals("4")) {
                        // The add row opens notice creation with the id taken from groupInfo and
                        // shows its bottom divider.
                        if (position == 0) {
                            holder.setText(R.id.add_content, getString(R.string.group_add_announcement));
                            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(GroupCreateNoticeActivity.createIntent().putExtra("groupid", groupInfo.getGroupid()));
                                }
                            });
                            holder.getView(R.id.add_bottom_line).setVisibility(View.VISIBLE);
                            return;
                        } else {
                            groupNotice = notices.get(position - 1);
                        }
                    } else {
                        groupNotice = notices.get(position);
                    }

                    holder.setText(R.id.notice_title, groupNotice.getTitle())
                            .setText(R.id.notice_time, groupNotice.getCreatetime());
                    ImageView avatar = holder.getView(R.id.notice_avatar);
                    avatar.setTag(groupNotice.getImage());
                    AvatarLoader.getInstance().loadImage(groupNotice.getImage(), avatar);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = GroupNoticeActivity.createIntent();
                            // For type "4" the notice screen also receives isCreator true;
                            // groupInfo is attached whenever it is set.
                            if (groupInfo.getType().equals("4")) {
                                intent.putExtra("groupNotice", notices.get(position - 1));
                                intent.putExtra("isCreator", true);
                            } else {
                                intent.putExtra("groupNotice", notices.get(position));
                            }
                            if (groupInfo != null)
                                intent.putExtra("groupInfo", groupInfo);
                            startActivity(intent);

                        }
                    });
                }

                @Override
                public int setViewType(int position) {
                    if (groupInfo.getType().equals("4") && position == 0) {
                        return R.layout.item_group_detail_head_add;
                    }
                    return R.layout.item_group_notice;
                }
            };

            // These keys must match tabKeys, since initTabs looks the adapters up by tab key.
            adapters.put("group.memberDynamics", memberAdapter);
            adapters.put("group.notice", noticeAdapter);
            adapters.put("group.latestActivity", activityAdapter);
        }
    }

    /**
     * Copies groupInfo into the header views and sets the join button and rank menu from the type.
     * It runs on every info reply, and it is the step that makes a disabled join button clickable
     * again.
     */
    private void bindGroupInfo() {
        if (groupInfo != null) {
            groupInfo.setUnread(unread);
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setClickable(true);
            groupCity.setText(groupInfo.getProvince() + " - " + groupInfo.getCity());
            groupName.setText(groupInfo.getGroupname());
            groupSlogan.setText(groupInfo.getIntroduction());
            findViewById(R.id.group_line).setVisibility(View.VISIBLE);
            memberCount.setText(getString(R.string.group_member) + " " + groupInfo.getNums());
            // Distances above 10000 are divided by 10000 and formatted to two decimals in the
            // group_kilo_w string, so 25000 becomes 2.5 before formatting. Values up to 10000 are
            // shown as received.
            if (Double.valueOf(groupInfo.getDistance()) > 10000) {
                distanceText.setText(getString(R.string.group_kilo_w, FormatUtils.numberFormat(Double.valueOf(groupInfo.getDistance()) / 10000, 2)));
            } else {
                distanceText.setText(getString(R.string.group_kilo, groupInfo.getDistance()));
            }
            String url = AvatarLoader.getInstance().getUrl(AvatarLoader.SIZE_SMALL, groupInfo.getAvatar());
            AvatarLoader.getInstance().loadRounded(url, groupAvatar, AvatarLoader.ROUNDED_OPTIONS);
            // Type values outside "1" to "4" leave the button text unchanged.
            if (groupInfo.getType().equals("1"))//不是群成员
            {
                joinButton.setText(getString(R.string.group_join));
            } else if (groupInfo.getType().equals("2"))//申请中
            {
                joinButton.setText(getString(R.string.group_join_cancel));
            } else if (groupInfo.getType().equals("3") || groupInfo.getType().equals("4"))//群成员
            {
                joinButton.setText(getString(R.string.group_member_list));
            }
            // If the menu is not built yet, a rebuild is requested. When the item is still null
            // the method stops here, and onCreateOptionsMenu applies the same visibility rules
            // when it runs with groupInfo set.
            if (rankMenuItem == null) {
                invalidateOptionsMenu();
                if (rankMenuItem == null) {
                    return;
                }
            }
            if (groupInfo.getType().equals("1"))//不是群成员
            {
                rankMenuItem.setVisible(false);
            } else if (groupInfo.getType().equals("2"))//申请中
            {
                rankMenuItem.setVisible(false);
            } else if (groupInfo.getType().equals("3") || groupInfo.getType().equals("4"))//群成员
            {
                rankMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Finds the header views and wires up the avatar and join button. The button sends through
     * requestCallback, so loadGroupInfo must have run first, as onCreate ensures.
     */
    private void initViews() {
        setTitle(getString(R.string.group_info_title));
        findViewById(R.id.top_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截顶部区域的点击
            }
        });
        groupAvatar = findViewById(R.id.group_avatar);
        // Opens the large avatar only after the info has loaded and a non-empty URL can be built.
        groupAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupInfo != null) {
                    String url = AvatarLoader.getInstance().getUrl(AvatarLoader.SIZE_LARGE, groupInfo.getAvatar());
                    if (url != null && !url.isEmpty()) {
                        ScaleUpPhotoActivity.launchScaleUp(GroupDetailActivity.this, groupAvatar, url);
                    }
                }
            }
        });
        groupName = findViewById(R.id.group_name);
        groupCity = findViewById(R.id.group_city);
        groupSlogan = findViewById(R.id.group_slogan);
        memberCount = findViewById(R.id.group_member);
        distanceText = findViewById(R.id.group_kilo);
        joinButton = findViewById(R.id.group_btn_join);
        // Type "1" sends an application and type "2" a cancel, both through the shared callback
        // with a progress dialog that onBeforeResponse hides. Types "3" and "4" only open the
        // member list.
        joinButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (groupInfo != null) {
                    //申请加群/取消申请
                    Map<String, String> requestMap = null;
                    if (groupInfo.getType().equals("1"))//不是群成员
                    {
                        requestMap = ApiClient.getRequestMap("group.application");
                    } else if (groupInfo.getType().equals("2"))//申请中
                    {
                        requestMap = ApiClient.getRequestMap("group.cancleapplication");
                    } else if (groupInfo.getType().equals("3") || groupInfo.getType().equals("4"))//群成员
                    {
                        startActivity(GroupMemberListActivity.createIntent().putExtra("groupInfo", groupInfo));
                        return;
                    }
                    requestMap.put("groupid", groupId);
                    showProgress(R.string.loading_wait);
                    ApiClient.commonRequest(requestMap).enqueue(requestCallback);
                }

            }
        });
    }

    /**
     * Rebuilds the pager on each info reply. Each page fragment gets its tab key, a request map
     * for that key with this groupid, the item class to parse into, and the shared adapter for
     * that key.
     */
    private void initTabs() {
        detailTabs = findViewById(R.id.detail_tabs);
        detailTabs.setSelectedTextColorResource(R.color.textColorPrimary);
        detailTabs.setTextSize(16);
        detailViewPager = findViewById(R.id.detail_viewpager);
        // A limit of 3 with three tabs keeps all the pages alive while the user switches between
        // them.
        detailViewPager.setOffscreenPageLimit(3);
        pagerAdapter = new GroupPagerAdapter(this, tabTitles) {
            @Override
            public Fragment setFragment(int position) {
                Class model = null;
                if (tabKeys[position].equals("group.memberDynamics")) {
                    model = GroupMember.class;
                } else if (tabKeys[position].equals("group.latestActivity")) {
                    model = GroupActivity.class;
                } else if (tabKeys[position].equals("group.notice")) {
                    model = GroupNotice.class;
                }
                HashMap<String, String> requestMap = ApiClient.getRequestMap(tabKeys[position]);
                requestMap.put("groupid", groupId);
                return GroupViewPagerFragment.newInstance("group", tabKeys[position],
                        requestMap, model, adapters.get(tabKeys[position]));
            }
        };
        detailViewPager.setAdapter(pagerAdapter);
        detailTabs.setViewPager(detailViewPager);
        Map<Integer, Boolean> map = new HashMap<>();
        // Index 1 is the activity tab in tabKeys; its dot is drawn whenever unread is not "0".
        if (!groupInfo.getUnread().equals("0"))
            map.put(1, true);//未读消息
        detailTabs.setDrawRedPoint(map);
        detailTabs.postInvalidate();
        // A touch on the activity tab clears the dot, and it does not wait for the tab to be
        // selected. The listener sees every motion event of a gesture, but the checks on unread
        // and on the dot map let only the first event act. That event sends group.readHint with
        // type 1, zeroes unread, clears the dot and posts a GroupActivityClickRedPointEvent
        // carrying the group. Returning false lets the tab still handle the touch and switch
        // pages.
        detailTabs.getTabsContainer().getChildAt(1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!groupInfo.getUnread().equals("0")) {
                    if (detailTabs.getDrawRedPointMap() != null && detailTabs.getDrawRedPointMap().containsKey(1) && detailTabs.getDrawRedPointMap().get(1).equals(true)) {
                        Map<String, String> readHintRequestMap = ApiClient.getRequestMap("group.readHint");
                        readHintRequestMap.put("groupid", groupId);
                        readHintRequestMap.put("type", "1");
                        ApiClient.commonRequest(readHintRequestMap).enqueue(requestCallback);
                        groupInfo.setUnread("0");
                        Map<Integer, Boolean> map = new HashMap<>();
                        map.put(1, false);
                        detailTabs.setDrawRedPoint(map);
                        detailTabs.postInvalidate();
                        Event.GroupActivityClickRedPointEvent redPointEvent = new Event.GroupActivityClickRedPointEvent();
                        redPointEvent.group = groupInfo;
                        EventBus.getDefault().post(redPointEvent);
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    /**
     * EventBus registration here is paired with the unregister in onDestroy. loadGroupInfo runs
     * before initViews so that requestCallback exists before the join button can use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        groupId = getExtraString("groupid");
        unread = getExtraString("unread");
        loadGroupInfo();
        initViews();
    }

    /**
     * Without the super call nothing is written to the bundle, fragment state included.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存状态
    }

    /**
     * Builds the more and rank items. The rank item starts hidden and becomes visible for types
     * other than "1" and "2" once groupInfo is known; the check is applied twice, with the same
     * outcome for types "1" to "4".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.more_rank, menu);
        menu.findItem(R.id.menu_more).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The more item does nothing before the info loads; after that it opens
                // GroupMoreActivity for type "4" and GroupMoreMemberActivity for any other type.
                if (groupInfo != null) {
                    if (groupInfo.getType().equals("4")) //创建者
                    {
                        startActivity(GroupMoreActivity.createIntent().putExtra("groupInfo", groupInfo));
                    } else {
                        startActivity(GroupMoreMemberActivity.createIntent().putExtra("groupInfo", groupInfo));
                    }
                }


                return true;
            }
        });
        rankMenuItem = menu.findItem(R.id.menu_rank);
        rankMenuItem.setVisible(false);
        if (groupInfo != null) {
            if (groupInfo.getType().equals("1") || groupInfo.getType().equals("2"))//不是群成员、申请中
            {
                rankMenuItem.setVisible(false);
            } else {
                rankMenuItem.setVisible(true);
            }
        }

        rankMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Before the info loads, the rank item only shows a network-exception toast; types
                // "1" and "2" get a not-a-member toast instead of the rank screen.
                if (groupInfo != null) {
                    if (groupInfo.getType().equals("1") || groupInfo.getType().equals("2"))//不是群成员、申请中
                    {
                        AppContext.showToast(getString(R.string.toast_not_member_group));
                        return true;
                    } else if (groupInfo.getType().equals("3") || groupInfo.getType().equals("4"))//群成员
                    {
                        startActivity(GroupMemberRankActivity.createIntent().putExtra("groupInfo", groupInfo));
                    }
                } else {
                    AppContext.showToast(getString(R.string.network_exception));
                }
                return true;
            }
        });
        if (groupInfo != null && groupInfo.getType() != null) {
            if (groupInfo.getType().equals("1"))//不是群成员
            {
                rankMenuItem.setVisible(false);
            } else if (groupInfo.getType().equals("2"))//申请中
            {
                rankMenuItem.setVisible(false);
            } else if (groupInfo.getType().equals("3") || groupInfo.getType().equals("4"))//群成员
            {
                rankMenuItem.setVisible(true);
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so this screen stops receiving group events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Each refetching event handler below uses the shared callback, so the reply rebinds the
     * header and rebuilds the tabs just like the first load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupModifyEvent(Event.GroupModifyEvent event) {
        Map<String, String> requestMap = ApiClient.getRequestMap("Group.getInfo");
        requestMap.put("groupid", groupId);
        ApiClient.commonRequest(requestMap).enqueue(requestCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupUpdateInfoEvent(Event.GroupUpdateInfoEvent event) {
        // Code 62 refetches the info. Code 63 only resets the local type to "1" and the button
        // text, without sending a request.
        if (event.code == 62) {
            Map<String, String> requestMap = ApiClient.getRequestMap("Group.getInfo");
            requestMap.put("groupid", groupId);
            ApiClient.commonRequest(requestMap).enqueue(requestCallback);
        } else if (event.code == 63) //退出群
        {
            groupInfo.setType("1");
            joinButton.setText(getString(R.string.group_join));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupTransferEvent(Event.GroupTransferEvent event) {
        Map<String, String> requestMap = ApiClient.getRequestMap("Group.getInfo");
        requestMap.put("groupid", groupId);
        ApiClient.commonRequest(requestMap).enqueue(requestCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupRemoveRunnerEvent(Event.GroupRemoveRunnerEvent event) {
        // The button stays disabled until the refetched info is bound, which makes it clickable
        // again.
        joinButton.setClickable(false);
        Map<String, String> requestMap = ApiClient.getRequestMap("Group.getInfo");
        requestMap.put("groupid", groupId);
        ApiClient.commonRequest(requestMap).enqueue(requestCallback);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeaderGroupRemoveRunnerEvent(Event.LeaderGroupRemoveRunnerEvent event) {
        // When the event carries a user, the info is refetched, that user's runs are dropped from
        // the member-dynamics page, and the activity page reloads. Matches are collected first and
        // removed together, so the list is not changed while it is being scanned.
        if (event.userInfo != null) {
            Map<String, String> requestMap = ApiClient.getRequestMap("Group.getInfo");
            requestMap.put("groupid", groupId);
            ApiClient.commonRequest(requestMap).enqueue(requestCallback);
            for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
                GroupViewPagerFragment groupViewPagerFragment = pagerAdapter.getFragmentList().get(i);//动态
                if (groupViewPagerFragment.getmType().equals("group.memberDynamics")) {
                    List datas = groupViewPagerFragment.getRecyclerAdapter().getDatas();
                    List removeUserInfos = new ArrayList();
                    if (datas != null && datas.size() > 0) {
                        for (int k = 0; k < datas.size(); k++) {
                            if (((GroupMember) datas.get(k)).getUserid().equals(event.userInfo.getUserid())) {
                                removeUserInfos.add(datas.get(k));
                            }
                        }
                        datas.removeAll(removeUserInfos);
                        groupViewPagerFragment.getRecyclerAdapter().notifyDataSetChanged();
                    }
                } else if (groupViewPagerFragment.getmType().equals("group.latestActivity")) {
                    groupViewPagerFragment.refresh();
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.GroupAliasEvent event) {
        // Ignored when the info has not loaded or the event is for another group.
        if (event != null && groupInfo != null && groupInfo.getGroupid().equals(event.groupid)) {
            groupInfo.setAlias(event.alisa);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDongTaiEvent(Event.DongTaiEvent event) {
        // Only stores the new header position; the member list uses it at its next bind, and
        // nothing is refreshed here.
        dongTaiCode = event.code;
    }
}
