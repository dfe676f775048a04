/*
 * Pager of history pages, one per title. Each page is a HistoryPagerFragment built from the source
 * name, the one-based page number position+1 and the filter in effect at that moment. The filter
 * is read only when getItem builds a page, so setFilter changes only pages built later.
 * getItemPosition returns POSITION_NONE so that notifyDataSetChanged makes the ViewPager drop its
 * current pages.
 */
package com.fenvavo.run.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.fenvavo.run.fragment.HistoryPagerFragment;

import io.chgocn.plug.adapter.FragmentPagerAdapter;

public class HistoryPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private String sourceName;
    private String filter;

    public HistoryPagerAdapter(FragmentActivity context, String[] titles, String sourceName, String filter) {
        super(context);
        this.titles = titles;
        this.sourceName = sourceName;
        this.filter = filter;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public String getFilter() {
        return filter;
    }

    @Override
    public Fragment getItem(int position) {
        // Page number as a string, so position 0 is "1".
        HistoryPagerFragment fragment = HistoryPagerFragment.newInstance(sourceName, String.valueOf(position+1), filter);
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
        return (HistoryPagerFragment)super.instantiateItem(container, position);
    }

    /**
     * Takes effect only for fragments that later getItem calls create.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }
}
