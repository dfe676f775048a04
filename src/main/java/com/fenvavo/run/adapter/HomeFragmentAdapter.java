/*
 * Home screen pager with three pages in fixed order: record, run and discover. Each page is
 * created by reflection from its class. As in DataAlsFragmentAdapter, instantiateItem records the
 * attached fragment per position in registeredFragments and destroyItem removes it, so the host
 * can reach the live page through getRegisteredFragment.
 */
package com.fenvavo.run.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.fenvavo.run.R;
import com.fenvavo.run.fragment.DiscoverFragment;
import com.fenvavo.run.fragment.RecordFragment;
import com.fenvavo.run.fragment.RunFragment;

import io.chgocn.plug.adapter.FragmentPagerAdapter;

/**
 * 首页（记录、跑步、发现）的 ViewPager Adapter
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter{
    /**
     * Sets the page order and must line up index by index with titleIds.
     */
    private Class[] fragmentClasses = {
            RecordFragment.class, RunFragment.class, DiscoverFragment.class
    };
    private int[] titleIds = new int[]{
            R.string.record,R.string.run,R.string.discover
    };

    private final Resources resources;
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public HomeFragmentAdapter(FragmentActivity context) {
        super(context);
        resources = context.getResources();
    }
    @Override
    public int getCount() {
        return fragmentClasses.length;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Each class needs an accessible no-argument constructor. Reflection errors are
            // rethrown unchecked, so a bad entry fails when its page is created.
            return (Fragment)fragmentClasses[position].newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return position < titleIds.length ? resources.getString(titleIds[position]) : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }
    /**
     * Returns null when that page is not attached at the moment.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
