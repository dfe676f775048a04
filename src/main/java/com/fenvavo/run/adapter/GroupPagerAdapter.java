/*
 * Abstract base for group pagers. The page count and page titles come from the titles array, and a
 * subclass supplies each page through setFragment. getItem registers whatever setFragment returns
 * with the base class and in fragmentList. That list is typed as GroupViewPagerFragment, so
 * setFragment must return that type or the cast in addFragment throws ClassCastException.
 */
package com.fenvavo.run.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.fenvavo.run.fragment.GroupViewPagerFragment;

import io.chgocn.plug.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupPagerAdapter extends FragmentPagerAdapter {
    private List<GroupViewPagerFragment> fragmentList = new ArrayList<>();
    private String[] titles;

    public GroupPagerAdapter(FragmentActivity context, String[] titles) {
        super(context);
        this.titles = titles;
    }

    @Override
    protected void addFragment(Fragment fragment) {
        // Skips an instance the base class already holds, so repeated getItem calls returning the
        // same fragment add it only once.
        if (!getFragments().contains(fragment)) {
            super.addFragment(fragment);
            fragmentList.add((GroupViewPagerFragment)fragment);
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public List<GroupViewPagerFragment> getFragmentList() {
        return fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = setFragment(position);
        addFragment(fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return (GroupViewPagerFragment)super.instantiateItem(container, position);
    }

    /**
     * Called from getItem for positions 0 to getCount()-1; returning a new instance on each call
     * adds a new entry to fragmentList.
     */
    public abstract Fragment setFragment(int position);

}
