/*
 * Lets the user search for groups by keyword, page through the results, and open the group
 * creation screen only while under a per-account limit. A search from the button or the keyboard's
 * search key validates the trimmed keyword, resets both page counters to 1 and calls
 * requestSearch. Pull-down repeats page 1 and pull-up asks for currentPage + 1, all through the
 * one request map and the shared callback. The callback replaces the list when the reply is for
 * the current page and appends otherwise, then refreshes the adapter and the empty view.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.refresh.PtrClassicFrameLayout;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import io.chgocn.plug.view.refresh.PtrLoadMoreHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * currentPage is the last page whose results are in the list and requestPage is the page being
 * asked for. They are equal for a new search or refresh and differ by one for load-more, and that
 * difference is how onSuccess picks replace or append.
 */
public class GroupAddActivity extends BaseActivity {
    private TextView emptyView;
    // 搜索文本框
    private EditText searchInput;
    private ImageButton searchButton;
    // 搜索结果
    private ArrayList<KSGroup> groups;
    private RecyclerView recyclerView;
    private RecyclerAdapter<KSGroup> adapter;
    private PtrClassicFrameLayout refreshLayout;
    // 搜索当前页面
    private int currentPage = 1;
    // 服务器请求页码
    private int requestPage = currentPage;
    // 请求的关键字
    private String keyword;
    // 网络请求参数
    private Map requestMap;
    // 网络请求
    private ApiCallback callback = new ApiCallback(this) {
        @Override
        protected void onSuccess(Response response, JSONObject result) {
            // Replies are routed by the request tag, which is cast to String; only "group.search"
            // is handled here.
            switch ((String) response.request().tag()) {
                case "group.search":
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Example: a new search sets both counters to 1, so the reply replaces the
                    // list. Load-more from page 2 sets requestPage to 3 while currentPage stays 2,
                    // so the reply is appended and currentPage becomes 3 only once data arrives. A
                    // failed load-more leaves currentPage as it was, so the next pull-up asks for
                    // the same page again.
                    if (currentPage == requestPage) {
                        groups.clear();
                        groups.addAll(JSON.parseArray(result.getString("info"), KSGroup.class));
                    } else {
                        currentPage++;
                        groups.addAll(JSON.parseArray(result.getString("info"), KSGroup.class));
                    }
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
            }
        }

        @Override
        protected void onBeforeResponse(Response response) {
            // Closes the refresh or load-more indicator before any reply handling, so it closes
            // for success and error codes alike.
            refreshLayout.refreshComplete();
            super.onBeforeResponse(response);
        }

        @Override
        protected void showNetworkError(Request request, IOException e) {
            // The list is hidden after a network failure; the next successful search reply makes
            // it visible again.
            refreshLayout.setVisibility(View.GONE);
            super.showNetworkError(request, e);
        }

        @Override
        protected void onCode14(Response response, JSONObject result) {
            // For a search, code 14 is treated as no matching groups: the adapter data is cleared
            // so the empty view can appear, and a toast is shown.
            if (response.request().tag().toString().equals("group.search")) {
                adapter.getDatas().clear();
                adapter.notifyDataSetChanged();
                updateEmptyView();
                AppContext.showToastShort(getString(R.string.toast_search_no_group));
            }
        }

        // Empty override, so code 15 replies get none of the superclass handling.
        @Override
        protected void onCode15(Response response, JSONObject result) {
        }
    };

    /**
     * 获取添加小组页面的意图对象
     * @return 创建并返回一个意图对象
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.ADDGROUP")
                .toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_add;
    }

    @Override
    protected String getActionText() {
        return getString(R.string.group_create);
    }

    /**
     * toolbar上 创建按钮点击事件
     */
    @Override
    protected void submit() {
        super.submit();
        //  检查创建小组个数，如果没创建过->初始化为2，否则从用户存储的数值中获取创建小组数量的上限
        ArrayList<KSGroup> groups = (ArrayList<KSGroup>) DbService.getInstance(this).queryKSGroup("where group_kind = ?", MyGroupActivity.createGroupKind);
        // The limit is read from the persisted string "group_num" plus the account ksid, with "2"
        // as the default. Example: with nothing stored and two groups of the creation kind in the
        // local database, 2 >= 2 blocks the action and shows the limit in a toast. A null query
        // result skips the check.
        if (groups != null && groups.size() >= Integer.valueOf(AppContext.getNoClearString("group_num" + AppContext.getInstance().getAuthAccount().getKsid(),
                "2"))) {
            AppContext.showToast(getString(R.string.group_toast_group_create, AppContext.getNoClearString("group_num"
                    + AppContext.getInstance().getAuthAccount().getKsid(), "2")));
            return;
        }
        // 跳转到创建小组详情页面
        startActivity(GroupCreateActivity.createIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because initAdapter sets the adapter on the recyclerView that
        // initViews looks up.
        initViews();
        initAdapter();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        setTitle(getString(R.string.group_add));
        // 搜索按键点击事件
        searchButton = findViewById(R.id.group_add_btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // 空显示View
        emptyView = findViewById(R.id.empty);
        // Within onCreate no search has run yet, so keyword is still null and the text is set
        // empty here.
        if (keyword != null && !keyword.isEmpty()) {
            emptyView.setText(getString(R.string.tip_empty_group));
        } else {
            emptyView.setText("");
        }

        searchInput = findViewById(R.id.group_add_search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing hides any leftover empty message; updateEmptyView decides again after the
                // next reply.
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        // 设置recycleView
        recyclerView = findViewById(R.id.group_add_refresh_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(GroupAddActivity.this));
        refreshLayout = findViewById(R.id.group_add_refresh_frame);
        // BOTH turns on pull-down refresh and pull-up load-more, which are handled by
        // onRefreshBegin and onLoadMoreBegin below.
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts at page 1 with the last searched keyword, which is still null
                // if no search has run yet.
                currentPage = 1;
                requestPage = 1;
                requestSearch();
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Only requestPage moves here; currentPage advances in onSuccess after the page
                // arrives.
                requestPage = currentPage + 1;
                requestSearch();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }

    /**
     * 搜索某一关键字
     */
    private void search() {
        keyword = searchInput.getText().toString().trim();
        // checkKeyword shows its own toast for a bad keyword, and nothing is sent in that case.
        if (keyword != null && checkKeyword(keyword)) {
            currentPage = 1;
            requestPage = 1;
            requestSearch();
        }
    }

    /**
     * 执行搜索请求
     */
    private void requestSearch() {
        // The map is built once and reused; each call overwrites keyword and page, so every
        // request carries the latest values.
        if (requestMap == null) {
            requestMap = ApiClient.getRequestMap("group.search");
        }
        requestMap.put("keyword", keyword);
        requestMap.put("page", requestPage);
        ApiClient.commonRequest(requestMap).enqueue(callback);
    }

    /**
     * 初始化recycle的的适配器
     */
    private void initAdapter() {
        // onSuccess clears and fills this same list in place and then notifies the adapter.
        groups = new ArrayList<>();
        adapter = new RecyclerAdapter<KSGroup>(this, groups, R.layout.item_group) {
            @Override
            public int setViewType(int position) {
                return R.layout.item_group;
            }

            @Override
            public void setConvertView(CommonViewHolder holder, int pos) {
                final KSGroup group = mDatas.get(pos);
                // The location text is the province and the city joined with a space after the
                // localized label.
                holder.setText(R.id.item_group_title, group.getGroupname())
                        .setText(R.id.item_group_location, getString(R.string.personal_local) + ": " + group.getProvince() + " " + group.getCity())
                        .setText(R.id.item_group_member, getString(R.string.member) + ": " + group.getNums());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens the group detail screen and passes the group's id as the
                        // "groupid" extra.
                        Intent intent = GroupDetailActivity.createIntent();
                        intent.putExtra("groupid", group.getGroupid());
                        startActivity(intent);
                    }
                });
                //小组 图标
                ImageView avatarView = holder.getView(R.id.item_group_img);
                avatarView.setTag(group.getAvatar());
                //加载头像  AvatarLoader.ROUNDED_OPTIONS 形状裁减为圆角
                AvatarLoader.getInstance().loadRoundedByTag(group.getAvatar(), avatarView, AvatarLoader.ROUNDED_OPTIONS);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * 更新空显示View
     */
    private void updateEmptyView() {
        // Visibility changes only when the data crosses between empty and non-empty. The message
        // shows only once a keyword has been searched; otherwise the text is blank.
        if (adapter.getDatas().size() == 0) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
                if (keyword != null && !keyword.isEmpty()) {
                    emptyView.setText(getString(R.string.tip_empty_group));
                } else {
                    emptyView.setText("");
                }
            }
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 检查搜索关键字的合法性
     */
    private boolean checkKeyword(String keyword) {
        // An empty keyword fails without a toast. Emoji are checked before the pattern, so they
        // get their own message.
        boolean check = false;
        if (!keyword.isEmpty()) {
            if (CommonUtils.getInstance().containsEmoji(keyword)) {
                AppContext.showToast(getResources().getString(R.string.error_include));
            } else if (!matcherGroupName(keyword)) {
                AppContext.showToast("请输入汉字、英文、数字、下划线或减号");
            } else
                check = true;
        }
        return check;
    }

    public boolean matcherGroupName(String strGroupName) {
        // The keyword must be made only of characters from this class: ASCII letters, digits, '-',
        // '_' and the CJK range U+4E00–U+9FA5. The length returned by getStrLength must also be
        // between 1 and 20.
        String Reg = "^[a-zA-Z0-9-_\u4E00-\u9FA5]+$";
        boolean isValid = CommonUtils.getInstance().matcher(Reg, strGroupName);
        if (isValid) {
            int length = CommonUtils.getInstance().getStrLength(strGroupName);
            if (!(length >= 1 && length <= 20)) {
                isValid = false;
            }
        }
        return isValid;
    }

}
