/*
 * Shows a runner's profile: a header with avatar, name, city, slogan, follow and fan counts and a
 * follow button, above three swipeable tabs of dynamics, personal bests and matches. onCreate
 * reads the "userid" extra, builds the tab titles, request keys and shared reply callback, and
 * requests the profile. It then builds one list adapter per tab, and finally binds the views and
 * the pager. Each tab fragment gets a request map for its key plus the adapter stored under that
 * key in adaptersByKey. Follow and unfollow replies go through the same callback, which updates
 * userInfo and the button and posts focus, friend and fans events on EventBus. bindUserInfo writes
 * into header views that initViews assigns.
 */
package com.fenvavo.run.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.activity.setting.PersonalActivity;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.GroupPagerAdapter;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.GroupMember;
import com.fenvavo.run.entity.RunnerBest;
import com.fenvavo.run.entity.RunnerMatch;
import com.fenvavo.run.fragment.GroupViewPagerFragment;
import com.fenvavo.run.click.DebouncedClickListener;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.view.PagerSlidingTabStrip;
import io.chgocn.plug.view.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 跑者详情
 */
public class RunnerDetailActivity extends BaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private ImageView avatarView;

    private TextView nicknameView;
    private TextView cityView;
    private TextView sloganView;
    private TextView focusCountView;
    private TextView fansCountView;
    private Button focusButton;
    private ImageView genderView;

    /**
     * Maps a tab's request method name to the adapter its fragment fills; the three keys are the
     * same strings as typeKeys, so a lookup by typeKeys[position] always finds an adapter.
     */
    private Map<String, RecyclerAdapter> adaptersByKey;

    private String userId;

    /**
     * Tab labels, index-aligned with typeKeys; the wording differs when the shown user is the
     * signed-in account.
     */
    private String[] titles;
    /**
     * Request method names, one per tab; pager position i loads typeKeys[i] and shows it under
     * titles[i].
     */
    private String[] typeKeys;

    private GroupPagerAdapter pagerAdapter;

    /**
     * The caller must add a "userid" extra: onCreate reads it and loadUserInfo calls equals on it,
     * so a missing extra fails at once.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.RUNNER_DETAIL").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_runner_detail;
    }

    /**
     * Shared by the profile request and both follow requests; replies are told apart by the
     * request tag.
     */
    private ApiCallback responseCallback;

    /**
     * Null until the profile reply arrives, which is why the avatar, follow and menu handlers
     * check for null first.
     */
    private KSUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onRunnerAliasEvent receives alias changes; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);

        userId = getExtraString("userid");
        // Must run before initViews, because it fills titles and typeKeys, which the pager adapter
        // built there reads.
        loadUserInfo();
        initAdapters();
        initViews();
    }

    /**
     * The list handed to dynamicsAdapter; the like and row click handlers read from it by adapter
     * position.
     */
    private ArrayList<GroupMember> members;
    /**
     * Kept as a field so the like reply can call notifyDataSetChanged on it.
     */
    private RecyclerAdapter<GroupMember> dynamicsAdapter;

    private void loadUserInfo() {
        // Comparing against the signed-in account's ksid picks the "my" tab labels for one's own
        // profile.
        if (userId.equals(AppContext.getInstance().getAuthAccount().getKsid())) {
            titles = new String[]{
                    getString(R.string.friend_my_detail_dynamics),
                    getString(R.string.friend_detail_score),
                    getString(R.string.friend_my_detail_match)
            };
        } else {
            titles = new String[]{
                    getString(R.string.friend_detail_dynamics),
                    getString(R.string.friend_detail_score),
                    getString(R.string.friend_detail_match)
            };
        }

        typeKeys = new String[]{
                "user.UserDynamics",
                "user.userBest",
                "user.UserEvent"
        };

        responseCallback = new ApiCallback(this) {
            @Override
            protected void onSuccess(Response request, JSONObject json) {
                // Every request in this screen except likes shares this callback, so replies are
                // told apart by the request tag. The case labels match the method names passed to
                // ApiClient.getRequestMap in this class.
                switch ((String) request.request().tag()) {
                    case "user.getUserInfoById":
                        // The profile sits under the "info" key; userid is set from the extra so
                        // the object posted in later events and passed to the more screen carries
                        // it.
                        userInfo = JSON.parseObject(json.getString("info"), KSUserInfo.class);
                        userInfo.setUserid(userId);
                        bindUserInfo();
                        break;
                    // After unfollowing, type becomes "1", so the button shows the follow label
                    // and the next tap sends follow.follow.
                    case "follow.cancel":
                        hiddenProgress();
                        AppContext.showToastShort(getString(R.string.focus_cancel) + getString(R.string.success_change));

                        userInfo.setType("1");
                        focusButton.setText(getString(R.string.focus_add));
                        Event.FocusEvent focusEvent = new Event.FocusEvent();
                        // FocusEvent code 2 goes with unfollowing; follow.follow below posts code
                        // 1.
                        focusEvent.code = 2;
                        focusEvent.userInfos.add(userInfo);
                        EventBus.getDefault().post(focusEvent);
                        // Only when the reply's status is "1" are the friend and fans events
                        // posted as well; a missing status skips them.
                        if (json.getString("status") != null && json.getString("status").equals("1")) {

                            Event.FriendEvent friendEvent = new Event.FriendEvent();
                            friendEvent.code = 2;
                            friendEvent.userInfos.add(userInfo);
                            EventBus.getDefault().post(friendEvent);

                            Event.FansEvent fansEvent = new Event.FansEvent();
                            fansEvent.code = 3;
                            // The same userInfo object is in the focus and friend events too, so
                            // setting status here changes what their subscribers see as well.
                            userInfo.setStatus("0");
                            fansEvent.userInfos.add(userInfo);
                            EventBus.getDefault().post(fansEvent);
                        }
                        break;
                    case "follow.follow":
                        // Hides the progress that the follow button showed before sending this
                        // request.
                        hiddenProgress();
                        AppContext.showToastShort(getString(R.string.focus_add) + getString(R.string.success_change));
                        // Type "2" makes the button offer cancel next time, mirroring the unfollow
                        // case above.
                        userInfo.setType("2");
                        focusButton.setText(getString(R.string.focus_cancel));
                        Event.FocusEvent focusEvent2 = new Event.FocusEvent();
                        focusEvent2.code = 1;
                        focusEvent2.userInfos.add(userInfo);
                        EventBus.getDefault().post(focusEvent2);
                        if (json.getString("status") != null && json.getString("status").equals("1")) {

                            Event.FriendEvent friendEvent2 = new Event.FriendEvent();
                            friendEvent2.code = 1;
                            friendEvent2.userInfos.add(userInfo);
                            EventBus.getDefault().post(friendEvent2);

                            // On a follow with status "1", status becomes "1", where the unfollow
                            // case sets "0"; both cases post FansEvent with code 3.
                            userInfo.setStatus("1");
                            Event.FansEvent fansEvent2 = new Event.FansEvent();
                            fansEvent2.code = 3;
                            fansEvent2.userInfos.add(userInfo);
                            EventBus.getDefault().post(fansEvent2);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // The reply lands in the "user.getUserInfoById" case of responseCallback, which parses it
        // and calls bindUserInfo.
        Map<String, String> map = ApiClient.getRequestMap("user.getUserInfoById");
        map.put("userid", userId);
        ApiClient.commonRequest(map).enqueue(responseCallback);
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {

        adaptersByKey = new HashMap<>();
        final RecyclerAdapter bestAdapter;
        RecyclerAdapter matchAdapter;

        members = new ArrayList<>();
        // Dynamics rows: each member's run summary, avatar, run type image, like count and like
        // state.
        dynamicsAdapter = new RecyclerAdapter<GroupMember>(RunnerDetailActivity.this, members, R.layout.item_group_member) {
            @Override
            public void setConvertView(CommonViewHolder holder, final int position) {
                final GroupMember member = mDatas.get(position);

                holder.setText(R.id.member_name, member.getNickname())
                        .setText(R.id.member_city, member.getCity())
                        .setText(R.id.member_content_distance, getString(R.string.distance) + "：" + member.getDistance())
                        .setText(R.id.member_content_time, getString(R.string.cost_time) + "：" + member.getTime())
                        .setText(R.id.member_content_speed, getString(R.string.speed_time) + "：" + member.getPace())
                        .setText(R.id.member_content_title, member.getInfo())
                        .setText(R.id.member_content_like, member.getLikes())
                        .setText(R.id.member_content_data, member.getStarttime());
                ImageView img = holder.getView(R.id.member_avatar);

                // The image URL is stored as the view's tag before loading, alongside the load
                // request for that URL.
                img.setTag(member.getAvatar());
                AvatarLoader.getInstance().setAvatar(member.getGender(), AvatarLoader.SIZE_THUMB, member.getAvatar(), img);

                img = holder.getView(R.id.member_content_img);
                img.setTag(member.getRun_type_image());
                AvatarLoader.getInstance().loadImage(member.getRun_type_image(), img);
                img = holder.getView(R.id.member_like);
                // An is_like of "0" shows the dislike icon; any other value shows the like icon.
                if (member.getIs_like().equals("0")) {
                    img.setBackgroundResource(R.drawable.ic_dislike);
                } else {
                    img.setBackgroundResource(R.drawable.ic_like);
                }

                holder.getView(R.id.like_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped member is captured so the like reply updates that member,
                        // and only when its like state still differs from the reply.
                        final GroupMember tapped = members.get(position);
                        Map request;
                        // The like state at tap time picks the request: "0" sends record.like,
                        // anything else record.canclelike.
                        if (members.get(position).getIs_like().equals("0")) {
                            request = ApiClient.getRequestMap("record.like");
                        } else {
                            request = ApiClient.getRequestMap("record.canclelike");
                        }
                        request.put("detailid", tapped.getDetailid());
                        ApiClient.commonRequest(request).enqueue(new ApiCallback(RunnerDetailActivity.this) {
                            @Override
                            protected void onSuccess(Response response, JSONObject json) {
                                // The reply's tag tells which request it answers, so the update
                                // does not depend on the member's state when the reply arrives.
                                boolean like = "record.like".equals(response.request().tag());
                                // Applies only while the state still differs. Example: is_like "0"
                                // with 5 likes and a record.like reply gives is_like "1" and 6
                                // likes; a second like reply then finds "1" and changes nothing,
                                // so likes are not counted twice.
                                if (like == tapped.getIs_like().equals("0")) {
                                    tapped.setIs_like(like ? "1" : "0");
                                    // The like count is parsed as an integer, so a non-numeric
                                    // count throws here.
                                    tapped.setLikes(String.valueOf(Integer.valueOf(tapped.getLikes()) + (like ? 1 : -1)));
                                    dynamicsAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });

                // Tapping a row opens that run's result screen; accessor is true when the run
                // belongs to someone other than the signed-in account.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedMember = members.get(position);

                        startActivity(RunResultActivity.createIntent(selectedMember.getDetailid(), -1L)
                                .putExtra("getRunningType", selectedMember.getType())
                                .putExtra("accessor", !selectedMember.getUserid().equals(AppContext.getInstance().getAuthAccount().getKsid()))
                                .putExtra("userid", selectedMember.getUserid()));
                    }
                });
            }

            @Override
            public int setViewType(int pos) {
                return R.layout.item_group_member;
            }
        };

        ArrayList<RunnerBest> bests = new ArrayList<>();
        bestAdapter = new RecyclerAdapter<RunnerBest>(RunnerDetailActivity.this, bests, R.layout.item_runner_best) {
            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                RunnerBest best = mDatas.get(position);
                // A value of "-1" means no time and shows "--:--:--"; sb fills the year field and
                // pb the history field.
                if (best.getSb().equals("-1")) {
                    holder.setText(R.id.best_tv_year, "--:--:--");
                } else {
                    holder.setText(R.id.best_tv_year, best.getSb());
                }
                if (best.getPb().equals("-1")) {
                    holder.setText(R.id.best_tv_history, "--:--:--");
                } else {
                    holder.setText(R.id.best_tv_history, best.getPb());
                }


                ImageView img = holder.getView(R.id.best_avatar);

                // The distance name picks the icon: 5KM, 10KM, half marathon or full marathon; any
                // other name leaves the background untouched.
                switch (best.getName()) {
                    case "5KM":
                        img.setBackgroundResource(R.drawable.ic_matchtype_5km);
                        break;
                    case "10KM":
                        img.setBackgroundResource(R.drawable.ic_matchtype_10km);
                        break;
                    case "半马":
                        img.setBackgroundResource(R.drawable.ic_matchtype_halfmarathon);
                        break;
                    case "全马":
                        img.setBackgroundResource(R.drawable.ic_matchtype_fullmarathon);
                        break;
                }

                // Both arrows stay hidden in every best row shown here.
                holder.getView(R.id.arrow_top).setVisibility(View.GONE);
                holder.getView(R.id.arrow_bottom).setVisibility(View.GONE);
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_runner_best;
            }
        };

        ArrayList<RunnerMatch> matches = new ArrayList<>();
        matchAdapter = new RecyclerAdapter<RunnerMatch>(RunnerDetailActivity.this, matches, R.layout.item_runner_match) {
            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                RunnerMatch match = mDatas.get(position);
                holder.setText(R.id.match_tv_num, match.getRank())
                        .setText(R.id.match_tv_data, match.getMatchdate())
                        .setText(R.id.match_tv_name, match.getMatchname())
                        .setText(R.id.match_tv_score, match.getMatchscore());

                TextView textView = holder.getView(R.id.match_tv_tpye);
                // Type "1" is shown as a full marathon in red and "2" as a half marathon in
                // yellow; any other type is green and shows the match distance through the
                // marathon_k string.
                switch (match.getType()) {
                    default:
                        textView.setText(getString(R.string.marathon_k, match.getMatchdistance()));
                        textView.setBackgroundResource(R.drawable.bg_rounded_green_small);
                        holder.getView(R.id.match_iv_type).setBackgroundResource(R.drawable.ic_circle_green_bg);
                        break;
                    case "1":
                        textView.setText(getString(R.string.marathon_full));
                        textView.setBackgroundResource(R.drawable.bg_rounded_red_small);
                        holder.getView(R.id.match_iv_type).setBackgroundResource(R.drawable.ic_circle_red_bg);
                        break;
                    case "2":
                        textView.setText(getString(R.string.marathon_half));
                        textView.setBackgroundResource(R.drawable.bg_rounded_yellow_small);
                        holder.getView(R.id.match_iv_type).setBackgroundResource(R.drawable.ic_circle_yellow_bg);
                        break;
                }


                // Rows are grouped by year. The first row always shows a year header with its
                // leading line hidden, and a later row shows one only when its year differs from
                // the row before. Example: years 2019, 2019, 2018 give headers at positions 0 and
                // 2.
                if (position == 0) {
                    // The stub is inflated at most once per holder, the first time that holder
                    // needs a header.
                    if (!holder.holderView(R.id.runner_match_viewstub)) {
                        ((ViewStub) holder.getView(R.id.runner_match_viewstub)).inflate();
                    }
                    holder.getView(R.id.view_stub_root).setVisibility(View.VISIBLE);
                    holder.getView(R.id.line_start).setVisibility(View.INVISIBLE);
                    holder.setText(R.id.match_year, match.getYear());
                } else if (position > 0) {
                    RunnerMatch runnerMatch = mDatas.get(position - 1);
                    if (!match.getYear().equals(runnerMatch.getYear())) {
                        if (!holder.holderView(R.id.runner_match_viewstub)) {
                            ((ViewStub) holder.getView(R.id.runner_match_viewstub)).inflate();
                        }
                        holder.getView(R.id.view_stub_root).setVisibility(View.VISIBLE);
                        holder.getView(R.id.line_start).setVisibility(View.GONE);
                        holder.setText(R.id.match_year, match.getYear());
                    } else if (holder.holderView(R.id.runner_match_viewstub)) {
                        holder.getView(R.id.view_stub_root).setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_runner_match;
            }
        };

        // Keys must equal the typeKeys entries, since setFragment looks adapters up by those
        // strings.
        adaptersByKey.put("user.UserDynamics", dynamicsAdapter);
        adaptersByKey.put("user.userBest", bestAdapter);
        adaptersByKey.put("user.UserEvent", matchAdapter);

    }

    /**
     * Set on each dynamics row tap to the member whose result screen is opened.
     */
    private GroupMember selectedMember;

    /**
     * Fills the header from userInfo; it is called only from the profile reply.
     */
    private void bindUserInfo() {
        AvatarLoader.getInstance().setAvatar(userInfo.getGender(), AvatarLoader.SIZE_THUMB, userInfo.getAvatar(), avatarView);

        cityView.setText(userInfo.getProvince() + " - " + userInfo.getCity());
        // A non-empty alias is shown instead of the nickname; onRunnerAliasEvent later overwrites
        // the same view.
        if (userInfo.getAlias().isEmpty()) {
            nicknameView.setText(userInfo.getNickname());
        } else {
            nicknameView.setText(userInfo.getAlias());
        }

        // Only the value "女" picks the girl icon; any other value, null included, shows the boy
        // icon.
        if ("女".equals(userInfo.getGender())) {
            genderView.setBackgroundResource(R.drawable.ic_girl);
        } else {
            genderView.setBackgroundResource(R.drawable.ic_boy);
        }
        sloganView.setText(userInfo.getMy_slogan());
        focusCountView.setText(getString(R.string.focus) + " " + userInfo.getFollowNum());
        fansCountView.setText(getString(R.string.fans) + " " + userInfo.getFansNum());
        // Type "1" offers follow, "2" offers cancel and "3" offers editing one's own info; any
        // other type leaves the button text as the layout set it.
        if (userInfo.getType().equals("1")) {
            focusButton.setText(getString(R.string.focus_add));
        } else if (userInfo.getType().equals("2")) {
            focusButton.setText(getString(R.string.focus_cancel));
        } else if (userInfo.getType().equals("3")){
            focusButton.setText(getString(R.string.edit_info));
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        if (userId.equals(AppContext.getInstance().getUserInfo().getKsid())) {
            setTitle(getString(R.string.friend_info_title_myself));
        } else {
            setTitle(getString(R.string.friend_info_title));
        }

        // An empty listener still makes the view clickable, so taps on it are consumed rather than
        // passing to the views behind it.
        findViewById(R.id.top_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        avatarView = findViewById(R.id.user_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfo != null) {
                    // Asks for the original-size avatar URL, and opens the zoomed view only when
                    // that URL is non-empty.
                    String new_url = AvatarLoader.getInstance().getUrl(AvatarLoader.SIZE_ORIGINAL, userInfo.getAvatar());
                    if (new_url != null && !new_url.isEmpty()) {
                        ScaleUpPhotoActivity.launchScaleUp(RunnerDetailActivity.this, avatarView, new_url);
                    }
                }
            }
        });
        nicknameView = findViewById(R.id.user_nickname);
        cityView = findViewById(R.id.user_city);
        genderView = findViewById(R.id.user_gender);
        sloganView = findViewById(R.id.user_slogan);
        focusCountView = findViewById(R.id.user_focus);
        fansCountView = findViewById(R.id.user_fans);
        focusButton = findViewById(R.id.user_btn_focus);
        // Debounced so a quick double tap sends one request. Type "3" opens the personal settings
        // screen instead of sending a request, and any type other than 1, 2 or 3 does nothing.
        focusButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (userInfo != null) {
                    Map<String, String> requst = null;
                    if (userInfo.getType().equals("1")) {
                        requst = ApiClient.getRequestMap("follow.follow");
                    } else if (userInfo.getType().equals("2")) {
                        requst = ApiClient.getRequestMap("follow.cancel");
                    } else if (userInfo.getType().equals("3")) {
                        startActivity(PersonalActivity.createIntent());
                        return;
                    }
                    if (requst == null) {
                        return;
                    }
                    requst.put("userid", userId);
                    // The follow and cancel cases of responseCallback hide this progress when the
                    // reply succeeds.
                    showProgress(R.string.loading_focus);
                    ApiClient.commonRequest(requst).enqueue(responseCallback);
                }
            }
        });

        tabStrip = findViewById(R.id.detail_tabs);
        tabStrip.setSelectedTextColorResource(R.color.textColorPrimary);
        tabStrip.setTextSize(16);
        viewPager = findViewById(R.id.detail_viewpager);
        // A limit of 3 keeps the neighbouring tabs alive, so all three fragments and their loaded
        // lists survive swiping between tabs.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new GroupPagerAdapter(RunnerDetailActivity.this, titles) {
            @Override
            public Fragment setFragment(int position) {
                // The class tells the fragment what type to parse each tab's reply into; it
                // matches the type of the adapter stored under the same key.
                Class clazz = null;
                if (typeKeys[position].equals("user.UserDynamics")) {
                    clazz = GroupMember.class;
                } else if (typeKeys[position].equals("user.userBest")) {
                    clazz = RunnerBest.class;
                } else if (typeKeys[position].equals("user.UserEvent")) {
                    clazz = RunnerMatch.class;
                }
                // Each tab requests its own method name with the shown user's id, and gets the
                // adapter from adaptersByKey to fill.
                HashMap<String, String> requestMap = ApiClient.getRequestMap(typeKeys[position]);
                requestMap.put("userid", userId);
                return GroupViewPagerFragment.newInstance("runner", typeKeys[position], requestMap, clazz,
                        adaptersByKey.get(typeKeys[position]));
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Does not call super, so no instance state is saved.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only another runner's profile gets the "more" menu; one's own profile shows no menu
        // items.
        if (userId.equals(AppContext.getInstance().getAuthAccount().getKsid())) {
        } else {
            getMenuInflater().inflate(R.menu.more, menu);
            menu.findItem(R.id.menu_more).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (!userId.equals(AppContext.getInstance().getAuthAccount().getKsid())) {
                        if (userInfo != null) {
                            Intent intent = RunnerMoreActivity.createIntent();
                            intent.putExtra("userInfo", userInfo);
                            intent.putExtra("userid", userId);
                            // Request code 50 is matched in onActivityResult when the more screen
                            // returns.
                            startActivityForResult(intent, 50);
                        }
                    }
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK from the more screen, black is toggled: "1" becomes "2", and any other
        // value becomes "1".
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 50:
                    if (userInfo.getBlack().equals("1")) {
                        userInfo.setBlack("2");
                    } else {
                        userInfo.setBlack("1");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the activity is destroyed stops alias events from reaching this
        // instance afterwards.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {
        // Applies only to the runner shown here, matched by ksid; the new alias is stored in
        // userInfo and shown in place of the nickname.
        if (event != null && userInfo != null && event.ksid.equals(userInfo.getKsid())) {
            userInfo.setAlias(event.alisa);
            nicknameView.setText(event.alisa);
        }
    }
}
