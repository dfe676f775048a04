/*
 * Two-page pager for a result view. Page 0 is a ResultCheckOriginalFragment built from the time,
 * report id, history flag and day stats; page 1 is a ResultCheckDetailFragment; the titles come
 * from the data and detail strings. It also records which fragment is attached at each position:
 * instantiateItem fills registeredFragments and destroyItem clears the entry. Callers use
 * getRegisteredFragment to reach the page currently on screen.
 */
package com.fenvavo.run.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.fenvavo.run.R;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.fragment.ResultCheckDetailFragment;
import com.fenvavo.run.fragment.ResultCheckOriginalFragment;

import io.chgocn.plug.adapter.FragmentPagerAdapter;

public class DataAlsFragmentAdapter extends FragmentPagerAdapter{
    private final Fragment[] fragments;
    private final int[] titleIds = new int[]{
            R.string.data,R.string.detail
    };
    private final Resources resources;
    /**
     * Holds whatever instance super.instantiateItem returned for each position, not necessarily
     * the one in fragments.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    public DataAlsFragmentAdapter(FragmentActivity context,String time,long report_id,boolean history,DayStats dayStats) {
        super(context);
        fragments = new Fragment[]{
                ResultCheckOriginalFragment.newInstance(time,report_id,history,dayStats),
                new ResultCheckDetailFragment()
        };
        resources = context.getResources();
    }
    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            return fragments[position];
        } catch (Exception e) {
            // An out-of-range position comes out as a RuntimeException wrapping the array index
            // exception.
            throw new RuntimeException(e);
        }
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return position < titleIds.length ? resources.getString(titleIds[position]) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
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
     * Returns null for a position that is not instantiated at the moment.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
