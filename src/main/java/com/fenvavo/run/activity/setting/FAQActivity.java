/*
 * Shows the FAQ page in a ProgressWebView, loading QA.html from the host in the ks.server system
 * property or a built-in default. The page fits the screen width and is reloaded when submit runs.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Bundle;

import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.view.ProgressWebView;

import io.chgocn.plug.activity.BaseActivity;

public class FAQActivity extends BaseActivity {

    private ProgressWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_faq));
        webView = findViewById(R.id.webview);
        webView.loadUrl(System.getProperty("ks.server", "http://m.fitness-vendor.example/") + "QA.html");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    @Override
    protected String getActionText() {
        return "";
    }

    public static Intent createIntent() {
        return new RouteBuilder("setting.FAQ").toIntent();
    }

    @Override
    protected void submit() {
        super.submit();
        // Reloads the page after the base class's submit handling.
        webView.reload();
    }
}
