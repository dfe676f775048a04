/*
 * Hosts the three home pages in a ViewPager with a tab strip, starts on the middle page, and
 * relays red-point events to the discover tab. When launched with the splash flag, it initializes
 * push itself on creation. When a "base64" extra is present, it decodes that Base64 link payload
 * and hands the text to LinkDecoder. It registers with EventBus in onCreate and unregisters in
 * onDestroy, so the subscriber only gets events while the activity exists.
 */
package com.fenvavo.run.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.MenuItem;

import com.igexin.sdk.PushManager;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.HomeFragmentAdapter;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.utils.LinkDecoder;
import com.fenvavo.run.view.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.ViewPager;

/**
 * 首页：记录、跑步、发现三个页面
 */
public class HomeActivity extends BaseActivity {
    /** 为 true 时（推送冷启动，未经过闪屏）由首页完成闪屏的初始化 */
    public static final String EXTRA_SHOW_SPLASH = "com.fenvavo.run.extra.SHOW_SPLASH";
    private static final int PAGE_DISCOVER = 2;

    private PagerSlidingTabStrip tabs;

    public static Intent createIntent(Context context, boolean showSplash) {
        return new Intent(context, HomeActivity.class).putExtra(EXTRA_SHOW_SPLASH, showSplash);
    }

    public static Intent createIntent() {
        return createIntent(AppContext.getAppContext(), false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_SPLASH, false)) {
            PushManager.getInstance().initialize(getApplicationContext());
        }
        ViewPager viewPager = findViewById(R.id.vp_home);
        // With three pages, a limit of 2 keeps both other pages alive from any position, so no
        // fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new HomeFragmentAdapter(this));
        tabs = findViewById(R.id.home_tabs);
        tabs.setViewPager(viewPager);
        // Index 1 is the middle of the three pages, between records and discover.
        viewPager.setItem(1);
        // Registering after tabs is assigned means onDiscoverRedPoint never finds tabs null.
        EventBus.getDefault().register(this);

        // 闪屏传来整个 query（"p=..." 或 "...&p=..."），浏览器页只传 p= 之后的 Base64
        String base64 = getIntent().getStringExtra("base64");
        if (base64 != null) {
            // Strips the query prefix. "p=abc" gives "abc", "x=1&p=abc" gives "abc" (the index of
            // "&p=" plus its 3 characters), and any other string is used whole.
            String payload = base64.startsWith("p=") ? base64.substring(2)
                    : base64.contains("&p=") ? base64.substring(base64.indexOf("&p=") + 3) : base64;
            try {
                // An IllegalArgumentException from decoding bad Base64 or from LinkDecoder ends in
                // the unsupported toast instead of a crash.
                LinkDecoder.decode(this, new String(Base64.decode(payload, Base64.DEFAULT)));
            } catch (IllegalArgumentException e) {
                AppContext.showToast("暂不支持的定义");
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** 各页面（RunFragment 等）自己提供菜单 */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        fragment.setHasOptionsMenu(true);
    }

    /** 导航按钮交给跑步页（扫码），不关闭首页 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button returns false without calling super, so the base class never handles it
        // and the fragments' own menu handling can take it; other items go to super.
        return item.getItemId() != android.R.id.home && super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiscoverRedPoint(Event.DiscoverRedPointEvent event) {
        // Only the discover tab's entry is put in the map, so the red points of other tabs are not
        // touched here.
        Map<Integer, Boolean> map = new HashMap<>();
        map.put(PAGE_DISCOVER, event.visible);
        tabs.setDrawRedPoint(map);
    }
}
