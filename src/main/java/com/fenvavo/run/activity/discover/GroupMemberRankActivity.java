/*
 * Shows a group's member rankings on four period tabs (week, month, year, all time), each backed
 * by a fragment from GroupMemberRankPagerAdapter, with a three-way filter chosen from the options
 * menu. onCreate registers on EventBus, reads the "groupInfo" extra, and resets the static
 * filterType before the tabs are built. The filter dialog stores the chosen index in filterIndex,
 * shows the matching menu icon, copies the index into filterType and refreshes the pager. EventBus
 * posts from the member-management screen remove a deleted member from each fragment's member
 * section and close the rank gap. Alias events rename the matching rows.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.GroupMemberRankPagerAdapter;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.fragment.GroupMemberRankViewPagerFragment;
import com.fenvavo.run.router.intent.RouteBuilder;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.PagerSlidingTabStrip;
import io.chgocn.plug.view.ViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMemberRankActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String[] tabTitles;
    private GroupMemberRankPagerAdapter pagerAdapter;
    private KSGroup group;
    /**
     * Static and public, so one value is shared by every instance; it holds filterIndex as a
     * string and is reset to "0" on each onCreate.
     */
    public static String filterType = "0";
    /**
     * 0, 1 or 2, matching the three branches of setFilterMenu and the position in R.array.filter.
     */
    private int filterIndex = 0;


    /**
     * Opens with the current filter preselected. Choosing the same position, or choosing before
     * the pager exists, changes nothing. Otherwise the menu icon is updated, then filterType, then
     * the pager is notified, so it is refreshed after filterType holds the new value.
     */
    private void showFilterDialog(final MenuItem filter, final MenuItem outdoor, final MenuItem indoor) {

        new MaterialDialog.Builder(this)
                .items(R.array.filter)
                .theme(Theme.LIGHT)
                .itemsCallbackSingleChoice(filterIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (viewPager != null && position != filterIndex) {
                            filterIndex = position;
                            setFilterMenu(filter, outdoor, indoor);
                            filterType = String.valueOf(filterIndex);
                            pagerAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                })
                .show();
    }

    public static Intent createIntent() {
        return new RouteBuilder("discover.GroupMemberRank").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myfriend_rank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // The caller must put a KSGroup under "groupInfo"; initViews reads its type.
        group = (KSGroup) getIntent().getExtras().get("groupInfo");
        // The static value is reset so a filter chosen on an earlier instance does not carry over
        // to this one.
        filterType = "0";

        initTitles();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Filter, outdoor and indoor share one listener, so tapping whichever is visible opens the
        // same dialog; setFilterMenu decides which one is shown.
        getMenuInflater().inflate(R.menu.filter, menu);
        final MenuItem filter = menu.findItem(R.id.menu_filter);
        final MenuItem outdoor = menu.findItem(R.id.menu_outdoor);
        final MenuItem indoor = menu.findItem(R.id.menu_indoor);
        MenuItem.OnMenuItemClickListener clickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showFilterDialog(filter, outdoor, indoor);
                return true;
            }
        };
        setFilterMenu(filter, outdoor, indoor);
        filter.setOnMenuItemClickListener(clickListener);
        outdoor.setOnMenuItemClickListener(clickListener);
        indoor.setOnMenuItemClickListener(clickListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeaderGroupRemoveRunnerEvent(Event.LeaderGroupRemoveRunnerEvent removeRunnerEvent) {
        if (removeRunnerEvent.userInfo != null) {
            for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
                GroupMemberRankViewPagerFragment fragment = pagerAdapter.getFragmentList().get(i);

                // A fragment with only the leader section is skipped, and later fragments still
                // update.
                if (fragment.getAdapter().getChildDatas().size() <= 1)
                    continue;
                String userid = removeRunnerEvent.userInfo.getUserid().trim();
                KSUserInfo deletedUser = removeRunnerEvent.userInfo;
                int deletedRank = -1;

                List<KSUserInfo> members = fragment.getAdapter().getChildDatas().get(1);
                if (members != null && members.size() > 0) {
                    for (int j = 0; j < members.size(); j++) {
                        if (members.get(j).getUserid().equals(userid)) {
                            deletedUser = members.get(j);
                            deletedRank = Integer.valueOf(deletedUser.getRank().trim());
                        }
                    }

                    if (deletedRank != -1) {
                        for (int j = 0; j < members.size(); j++) {
                            // 更新被删除人后面所有人的排名
                            int rank = Integer.valueOf(members.get(j).getRank().trim());
                            if (rank > deletedRank) {
                                members.get(j).setRank(String.valueOf(rank - 1));
                            }
                        }
                    }


                    // 从列表中删除
                    if (members.contains(deletedUser))
                        members.remove(deletedUser);

                    fragment.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent runnerAliasEvent) {
        if (runnerAliasEvent != null) {
            for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
                GroupMemberRankViewPagerFragment fragment = pagerAdapter.getFragmentList().get(i);

                // A fragment with only the leader section has no member section and is skipped.
                if (fragment.getAdapter().getChildDatas().size() <= 1)
                    continue;
                List<KSUserInfo> members = fragment.getAdapter().getChildDatas().get(1);
                for (int j = 0; j < members.size(); j++) {
                    if (members.get(j) != null && members.get(j).getUserid() != null && runnerAliasEvent.ksid.equals(members.get(j).getUserid())) {
                        members.get(j).setNickname(runnerAliasEvent.alisa);
                    }
                }
                fragment.notifyDataSetChanged();
            }
        }
    }

    private void initTitles() {
        // The order here sets the tab order passed to the pager adapter.
        tabTitles = new String[]{
                getString(R.string.this_week),
                getString(R.string.this_month),
                getString(R.string.this_year),
                getString(R.string.this_all)
        };
    }

    private void initViews() {
        setTitle(getString(R.string.group_member_rank));

        tabStrip = findViewById(R.id.friend_rank_tabs);
        tabStrip.setSelectedTextColorResource(R.color.textColorPrimary);
        tabStrip.setTextSize(16);
        viewPager = findViewById(R.id.friend_rank_viewpager);
        // With four tabs, a limit of 3 lets every tab page stay loaded, so the event handlers can
        // update each fragment.
        viewPager.setOffscreenPageLimit(3);

        // 类型为 "4" 的群组禁止滑动tab
        if (group.getType().equals("4"))
            viewPager.setScrollable(false);

        // The pager adapter gets the group and titles and creates the fragments that the event
        // handlers walk through.
        pagerAdapter = new GroupMemberRankPagerAdapter(this, group, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Exactly one of the three items is visible for indices 0 to 2; any other index leaves
     * visibility unchanged.
     */
    public void setFilterMenu(final MenuItem filter, final MenuItem outdoor, final MenuItem indoor) {
        if (filterIndex == 0) {
            filter.setVisible(true);
            outdoor.setVisible(false);
            indoor.setVisible(false);
        } else if (filterIndex == 1) {
            filter.setVisible(false);
            outdoor.setVisible(true);
            indoor.setVisible(false);
        } else if (filterIndex == 2) {
            filter.setVisible(false);
            outdoor.setVisible(false);
            indoor.setVisible(true);
        }
    }
}
