/*
 * Shows a fixed insurance layout with a hard-coded title. createIntent builds its intent through
 * RouteBuilder from a route name rather than the class, so callers need no direct reference to
 * this activity.
 */
package com.fenvavo.run.activity.run;

import android.content.Intent;
import android.os.Bundle;

import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;

import io.chgocn.plug.activity.BaseActivity;

/**
 * 我的保险（发现页入口）
 */
public class InsureAdActivity extends BaseActivity {

    public static Intent createIntent() {
        return new RouteBuilder("run.INSURE_AD").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insure_ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的保险");
    }
}
