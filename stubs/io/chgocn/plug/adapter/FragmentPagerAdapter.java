/*
 * Queues attach, add and detach steps in one shared transaction, which finishUpdate commits at
 * once, so ViewPager's update cycle must reach finishUpdate after instantiateItem and destroyItem.
 * A page is found again by a tag made from the container's id and its position.
 */
package io.chgocn.plug.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import io.chgocn.plug.fragment.FragmentProvider;

/**
 * Stands in for the app's base library (io.chgocn.plug): pages of fragments of the activity's
 * support FragmentManager, as the support FragmentPagerAdapter does them (a page left is
 * detached, and found again by its tag when back); it keeps the fragments registered with
 * addFragment and knows the one on screen.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter implements FragmentProvider {

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentTransaction transaction;
    private Fragment selected;

    public FragmentPagerAdapter(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public abstract Fragment getItem(int position);

    protected void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getSelected() {
        return selected;
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction().attach(fragment);
        } else {
            fragment = getItem(position);
            transaction().add(container.getId(), fragment, tag);
        }
        if (fragment != selected) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != selected) {
            if (selected != null) {
                selected.setMenuVisibility(false);
                selected.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            selected = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
