/*
 * Shows friend rankings in four period tabs paged by a ViewPager under a tab strip, with a toolbar
 * filter choosing one entry of R.array.filter. The chosen index is kept in filterIndex and copied
 * into the static filterValue string. It is also shown by which of three menu items is visible.
 * Each new choice ends with notifyDataSetChanged on the pager adapter.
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
import com.fenvavo.run.adapter.RankPagerAdapter;
import com.fenvavo.run.router.intent.RouteBuilder;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.PagerSlidingTabStrip;
import io.chgocn.plug.view.ViewPager;

public class MyFriendRankActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private RankPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private String[] titles;
    private int filterIndex = 0;
    /**
     * Static, so it outlives a single activity instance; onCreate resets it to "0" to match
     * filterIndex starting at 0.
     */
    public static String filterValue = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterValue = "0";
        initTitles();
        initViews();
    }

    public static Intent createIntent() {
        return new RouteBuilder("discover.MYFRIENDRANK").toIntent();
    }

    private void initTitles() {
        titles  = new String[] {
                getString(R.string.this_week),
                getString(R.string.this_month),
                getString(R.string.this_year),
                getString(R.string.this_all),
        };
    }

    private void initViews() {
        setTitle(getString(R.string.friend_rank));
        tabStrip = findViewById(R.id.friend_rank_tabs);
        tabStrip.setSelectedTextColorResource(R.color.textColorPrimary);
        tabStrip.setTextSize(16);
        viewPager = findViewById(R.id.friend_rank_viewpager);
        // With four tabs, keeping 3 pages on each side keeps every page alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        // The adapter takes titles, so initTitles has to run before initViews in onCreate.
        pagerAdapter = new RankPagerAdapter(this, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myfriend_rank;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        final MenuItem filterItem = menu.findItem(R.id.menu_filter);
        final MenuItem outdoorItem = menu.findItem(R.id.menu_outdoor);
        final MenuItem indoorItem = menu.findItem(R.id.menu_indoor);
        // All three items share this listener, so whichever one is visible opens the same dialog.
        MenuItem.OnMenuItemClickListener menuClickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showFilterDialog(filterItem, outdoorItem, indoorItem);
                return true;
            }
        };
        // Applied each time the menu is created so the visible item matches the current
        // filterIndex.
        setFilterMenu(filterItem, outdoorItem, indoorItem);
        filterItem.setOnMenuItemClickListener(menuClickListener);
        outdoorItem.setOnMenuItemClickListener(menuClickListener);
        indoorItem.setOnMenuItemClickListener(menuClickListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Index 0, 1 or 2 shows exactly one of the three items; for example, index 1 shows only
     * outdoorItem. Any other index leaves visibility unchanged.
     */
    public void setFilterMenu(MenuItem filterItem, MenuItem outdoorItem, MenuItem indoorItem) {
        if (filterIndex == 0) {
            filterItem.setVisible(true); outdoorItem.setVisible(false); indoorItem.setVisible(false);
        } else if (filterIndex == 1) {
            filterItem.setVisible(false); outdoorItem.setVisible(true); indoorItem.setVisible(false);
        } else if (filterIndex == 2) {
            filterItem.setVisible(false); outdoorItem.setVisible(false); indoorItem.setVisible(true);
        }
    }

    private void showFilterDialog(final MenuItem filterItem, final MenuItem outdoorItem, final MenuItem indoorItem) {
        new MaterialDialog.Builder(this)
                .items(R.array.filter)
                .theme(Theme.LIGHT)
                .itemsCallbackSingleChoice(filterIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Picking the current entry changes nothing. Moving from 0 to 2 sets
                        // filterIndex to 2, shows only indoorItem, sets filterValue to "2" and
                        // refreshes the pages.
                        if (viewPager != null && which != filterIndex) {
                            filterIndex = which;
                            setFilterMenu(filterItem, outdoorItem, indoorItem);
                            filterValue = String.valueOf(filterIndex);
                            pagerAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                })
                .show();
    }
}
