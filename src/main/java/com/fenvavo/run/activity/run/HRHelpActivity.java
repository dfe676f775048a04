/*
 * Shows a help page in a progress web view, loading a page name appended to a configurable server
 * base URL; the submit action reloads that page.
 */
package com.fenvavo.run.activity.run;

import android.content.Intent;
import android.os.Bundle;

import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.view.ProgressWebView;

import io.chgocn.plug.activity.BaseActivity;

public class HRHelpActivity extends BaseActivity {
    private ProgressWebView webView;

    /**
     * Builds the launch intent from the router key, so callers never reference this class
     * directly.
     */
    public static Intent createIntent() {
        return new RouteBuilder("run.HR_HELP").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hr_help;
    }

    @Override
    protected String getActionText() {
        return "";
    }

    @Override
    protected void submit() {
        super.submit();
        // webView is assigned only in onCreate, so calling submit before then throws a
        // NullPointerException.
        webView.reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.run_mode_help));
        webView = findViewById(R.id.webview);
        // The base comes from the system property when it is set, else the built-in default; the
        // page name is appended without a separator, so the base must end with a slash.
        webView.loadUrl(System.getProperty("ks.server", "http://m.runapp.example/") + "infoHR.html");
        // Together with overview mode, the page is laid out at its full width and zoomed out to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }
}
