/*
 * Supplies a ViewPager with one RankViewPagerFragment per title and passes the 1-based page number
 * as a string, so position 0 gets "1".
 */
package com.fenvavo.run.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.fenvavo.run.fragment.RankViewPagerFragment;

import io.chgocn.plug.adapter.FragmentPagerAdapter;

/**
 * ViewPager的Adapter
 *
 */
public class RankPagerAdapter extends FragmentPagerAdapter {
	private String[] titles;
	 public RankPagerAdapter(FragmentActivity fa, String[] titles) {
	        super(fa);
	        this.titles = titles;
	    }
	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Each call builds a new fragment and hands it to the base adapter's addFragment before
		// returning it.
		RankViewPagerFragment f=RankViewPagerFragment.newInstance(String.valueOf(position+1));
		addFragment(f);
		return f;
	}
    // 返回POSITION_NONE, 刷新时重新创建页面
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
		// The result is cast to RankViewPagerFragment, so every page this base class returns must
		// be of that type.
		return (RankViewPagerFragment) super.instantiateItem(container, position);
	}
}
