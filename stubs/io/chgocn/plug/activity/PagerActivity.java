package io.chgocn.plug.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import io.chgocn.plug.fragment.FragmentProvider;

/**
 * Stands in for the app's base library (io.chgocn.plug): a screen of pages, whose toolbar menu
 * is made again for each page selected; each page adds its own items.
 */
public abstract class PagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /** The adapter of the pages. */
    protected abstract FragmentProvider getFragmentAdapter();

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        fragment.setHasOptionsMenu(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
