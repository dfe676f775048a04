/*
 * Supplies a ViewPager with one ResultDetailPagerFragment per title, built from the page index,
 * and keeps a weak reference to each fragment it creates. The page count and page titles both come
 * from the titles array.
 */
package com.fenvavo.run.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenvavo.run.fragment.ResultDetailPagerFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的Adapter
 *
 */
public class ResultDetailPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    /**
     * Weak references let the list hold fragments without keeping them from being
     * garbage-collected.
     */
    private List<WeakReference<Fragment>> fragmentRefs = new ArrayList<WeakReference<Fragment>>();

    public ResultDetailPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;

    }

    // 记录尚未登记的fragment(弱引用)
    protected void registerFragment(Fragment fragment) {
        // Matching is by identity. A reference whose fragment was collected returns null from
        // get() and never matches, so that entry stays in the list.
        if (fragment == null)
            return;
        boolean applicable = true;
        for (WeakReference<Fragment> ref : fragmentRefs) {
            Object registered = ref.get();
            if (registered == fragment) {
                applicable = false;
                break;
            }
        }
        if (applicable) {
            fragmentRefs.add(new WeakReference<Fragment>(fragment));
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh instance is created on every call, so registerFragment never finds it already
        // listed and always adds it.
        ResultDetailPagerFragment f = ResultDetailPagerFragment
                .newInstance(position);
        registerFragment(f);
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
