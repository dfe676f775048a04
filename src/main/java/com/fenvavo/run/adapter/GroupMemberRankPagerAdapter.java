/*
 * Pager of group member rankings with one page per given title. Each getItem call creates a
 * GroupMemberRankViewPagerFragment for page number position+1 and the group, and passes it to
 * addFragment. addFragment registers it with the base class and also keeps it in fragmentList, so
 * callers can reach the pages with their concrete type.
 */
package com.fenvavo.run.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.fragment.GroupMemberRankViewPagerFragment;

import io.chgocn.plug.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberRankPagerAdapter extends FragmentPagerAdapter {
    private List<GroupMemberRankViewPagerFragment> fragmentList = new ArrayList<>();
    private String[] titles;
    private KSGroup group;

    public GroupMemberRankPagerAdapter(FragmentActivity context, KSGroup extra, String[] titles) {
        super(context);
        this.titles = titles;
        this.group = extra;
    }

    @Override
    protected void addFragment(Fragment fragment) {
        // Skips a fragment the base class already holds, so the same instance never enters
        // fragmentList twice.
        if (!getFragments().contains(fragment)) {
            super.addFragment(fragment);
            fragmentList.add((GroupMemberRankViewPagerFragment)fragment);
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public List<GroupMemberRankViewPagerFragment> getFragmentList() {
        return fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Page numbers are one-based strings: position 0 becomes "1" and position 2 becomes "3".
        // Each call builds a new instance.
        GroupMemberRankViewPagerFragment fragment = GroupMemberRankViewPagerFragment.newInstance(String.valueOf(position+1), group);
        addFragment(fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * getCount comes from titles too, so every position the pager asks for has a title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return (GroupMemberRankViewPagerFragment)super.instantiateItem(container, position);
    }
}
