/*
 * Two-tab pager for the sign-in lists of a group activity. Both tabs are ActivitySignPagerFragment
 * instances built from the same sign info, activity id and SMS flag; they differ only in index 0
 * or 1 and are titled by the signed and unsign strings. The fragments are made once in the
 * constructor and served from the array afterwards.
 */
package com.fenvavo.run.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fenvavo.run.R;
import com.fenvavo.run.entity.GroupActivitySignInfo;
import com.fenvavo.run.fragment.ActivitySignPagerFragment;

import io.chgocn.plug.adapter.FragmentPagerAdapter;

public class ActivitySignFragmentAdapter extends FragmentPagerAdapter{
    private final Fragment[] fragments;
    private final int[] titleIds = new int[]{
            R.string.signed, R.string.unsign
    };
    private final Resources resources;



    public ActivitySignFragmentAdapter(FragmentActivity context, GroupActivitySignInfo groupActivitySignInfo,String activityId,boolean sendSMS) {
        super(context);
        fragments = new Fragment[]{
                ActivitySignPagerFragment.newInstance(groupActivitySignInfo, 0,activityId,sendSMS),
                ActivitySignPagerFragment.newInstance(groupActivitySignInfo, 1,activityId,sendSMS)
        };
        resources = context.getResources();
    }
    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the array returns null instead of throwing; a negative one still throws.
        return position < fragments.length ? fragments[position] : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titleIds.length ? resources.getString(titleIds[position]) : null;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager, on notifyDataSetChanged, to treat every page as gone
        // and instantiate it again.
        return POSITION_NONE;
    }
}
