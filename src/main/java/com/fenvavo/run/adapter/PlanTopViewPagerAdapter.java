/*
 * Pager that shows the plan details seven per page: page n covers entries 7n to 7n+6, and the last
 * page gets whatever remains. An empty plan list gives zero pages. getItem builds a
 * PlanTopViewPagerFragment over that slice, then registers it with the base class and in
 * fragmentList.
 */
package com.fenvavo.run.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.fenvavo.run.dao.UserTrainPlanDetail;
import com.fenvavo.run.fragment.PlanTopViewPagerFragment;

import io.chgocn.plug.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlanTopViewPagerAdapter extends FragmentPagerAdapter {
    private List<PlanTopViewPagerFragment> fragmentList = new ArrayList<>();
    List<UserTrainPlanDetail> plans;

    public PlanTopViewPagerAdapter(FragmentActivity context, List<UserTrainPlanDetail> list) {
        super(context);
        this.plans = list;
    }

    @Override
    protected void addFragment(Fragment fragment) {
        // Skips an instance the base class already holds, so fragmentList keeps each fragment
        // once.
        if (!getFragments().contains(fragment)) {
            super.addFragment(fragment);
            fragmentList.add((PlanTopViewPagerFragment) fragment);
        }
    }

    @Override
    public int getCount() {
        // Rounds up so leftover entries get a partial page. For example, 20 entries give 3 pages,
        // and the last page covers entries 14–19.
        return (plans.size() + 6) / 7;
    }

    public List<PlanTopViewPagerFragment> getFragmentList() {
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
        return (PlanTopViewPagerFragment) super.instantiateItem(container, position);
    }

    public Fragment setFragment(int position) {
        List<UserTrainPlanDetail> list;
        // Takes entries up to the end of the list instead of a full seven when (position + 1) * 7
        // exceeds the plan count.
        if ((position + 1) * 7 > plans.size()) {
            // The ternary always yields position*7. With 20 entries and position 2, 21 > 20, so
            // this takes subList(14, 20).
            list = plans.subList(position * 7 == 0 ? 0 : position * 7, plans.size());
        } else {
            // Full page: with 20 entries and position 1, 14 ≤ 20, so this takes subList(7, 14).
            list = plans.subList(position * 7 == 0 ? 0 : position * 7, (position + 1) * 7);
        }
        // subList returns a view backed by plans, so a structural change to plans after this call
        // invalidates the slice the fragment holds.
        return new PlanTopViewPagerFragment(list);
    }

}
