/*
 * Shows a profile screen whose content comes only from the activity_profile layout.
 */
package com.fenvavo.run.activity.discover;

import com.fenvavo.run.R;

import io.chgocn.plug.activity.BaseActivity;

public class ProfileActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }
}
