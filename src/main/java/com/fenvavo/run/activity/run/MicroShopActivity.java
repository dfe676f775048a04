/*
 * Shows a web view with a fixed title and loads a fixed shop page into it on creation. It reuses
 * the help layout that contains the webview and is opened through the run.MICRO_SHOP route.
 */
package com.fenvavo.run.activity.run;

import android.content.Intent;
import android.os.Bundle;

import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.view.ProgressWebView;

import io.chgocn.plug.activity.BaseActivity;

/**
 * 搜不到跑步机时打开的微店页面（网页）
 */
public class MicroShopActivity extends BaseActivity {
    public static Intent createIntent() {
        return new RouteBuilder("run.MICRO_SHOP").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hr_help;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("微店");
        ((ProgressWebView) findViewById(R.id.webview)).loadUrl("http://m.runapp.example/shop.html");
    }
}
