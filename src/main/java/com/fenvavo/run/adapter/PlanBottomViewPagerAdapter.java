/*
 * Pager with one page per training plan detail. getItem builds a PlanBottomViewPagerFragment
 * around the plan at that position, then registers it with the base class and in fragmentList. The
 * list is kept by reference, so getCount follows later changes to it. POSITION_NONE lets
 * notifyDataSetChanged make the ViewPager rebuild the pages.
 */
package com.fenvavo.run.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.fenvavo.run.dao.UserTrainPlanDetail;
import com.fenvavo.run.fragment.PlanBottomViewPagerFragment;

import io.chgocn.plug.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlanBottomViewPagerAdapter extends FragmentPagerAdapter {
    private List<PlanBottomViewPagerFragment> fragmentList = new ArrayList<>();
    List<UserTrainPlanDetail> plans;

    public PlanBottomViewPagerAdapter(FragmentActivity context, List<UserTrainPlanDetail> list) {
        super(context);
        this.plans = list;
    }

    @Override
    protected void addFragment(Fragment fragment) {
        // Skips an instance the base class already holds, so fragmentList keeps each fragment
        // once.
        if (!getFragments().contains(fragment)) {
            super.addFragment(fragment);
            fragmentList.add((PlanBottomViewPagerFragment) fragment);
        }
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    public List<PlanBottomViewPagerFragment> getFragmentList() {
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
    public Object instantiateItem(ViewGroup container, int position) {
        return (PlanBottomViewPagerFragment) super.instantiateItem(container, position);
    }

    public Fragment setFragment(int position) {
        // The position is the plan index, so the pages follow the list order; the plan reaches the
        // fragment through its constructor.
        return new PlanBottomViewPagerFragment(plans.get(position));
    }
}
