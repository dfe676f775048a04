/*
 * Lets the user search other users by keyword and open a found user's detail page. A search starts
 * from the search button or the keyboard's search action. It is checked by checkSearchInput and
 * matcherUserName, then sent as a user.searchuser request whose searchCallback refills the users
 * list shown by the RecyclerAdapter. updateEmptyView and the text watcher take turns showing and
 * hiding the empty message. The activity is registered with EventBus from onCreate to onDestroy,
 * so alias events received in that time rename matching rows.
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
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFriendAddActivity extends BaseActivity {

    private View otherWayLayout;
    private RecyclerView recyclerView;
    private RecyclerAdapter<KSUserInfo> adapter;
    private ArrayList<KSUserInfo> users;
    private EditText searchEdit;
    /**
     * Rebuilt from a fresh request map on every valid search; nothing else in this class reads it.
     */
    private Map requestParams;
    private TextView emptyView;
    /**
     * Last trimmed search text; updateEmptyView reads it to decide whether the empty message gets
     * text or stays blank.
     */
    private String keyword;
    private ImageButton searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the views and adapter exist, so onRunnerAliasEvent checks
        // recyclerView and adapter for null before touching them.
        EventBus.getDefault().register(this);
        initViews();
        initAdapter();
    }

    /**
     * Returns true only for non-empty text with no emoji that also passes matcherUserName. Empty
     * text returns false with no toast, and rejected text shows a toast naming the allowed
     * characters.
     */
    private boolean checkSearchInput(String keyword) {
        boolean result = false;
        if (!keyword.isEmpty()) {
            if (CommonUtils.getInstance().containsEmoji(keyword))
                AppContext.showToast(getResources().getString(R.string.error_include));
            else if (!this.matcherUserName(keyword))
                AppContext.showToast("请输入汉字、英文、数字、下划线或减号");
            else
                result = true;
        }
        return result;
    }

    public static Intent createIntent() {
        return new RouteBuilder("discover.ADDFRIEND").toIntent();
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.friend_add_friend));
        searchButton = findViewById(R.id.friend_add_btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch();
            }
        });
        emptyView = findViewById(R.id.empty);
        // keyword is still null when this runs from onCreate, so the empty view starts with blank
        // text.
        if(keyword != null && !keyword.isEmpty())
            emptyView.setText(getString(R.string.tip_empty_friend));
        else
            emptyView.setText("");
        otherWayLayout = findViewById(R.id.friend_add_ll_otherway);
        recyclerView = findViewById(R.id.friend_add_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchEdit = findViewById(R.id.friend_add_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean res = false;
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    res = true;
                }
                return res;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the empty message. Because updateEmptyView only sets text when
                // switching from GONE to VISIBLE, the next empty result writes fresh text for the
                // new keyword.
                if(emptyView.getVisibility() == View.VISIBLE){
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void doSearch() {
        // Trimmed before checking, so "  ab " is sent as "ab" and whitespace-only input counts as
        // empty and is silently ignored.
        keyword = searchEdit.getText().toString().trim();
        if (checkSearchInput(keyword)) {
            requestParams = ApiClient.getRequestMap("user.searchuser");
            requestParams.put("keyword", keyword);
            ApiClient.commonRequest(requestParams).enqueue(searchCallback);
        }
    }

    private void initAdapter() {
        users = new ArrayList<>();
        // Rows are built from the users list given here; searchCallback clears and refills users,
        // then calls notifyDataSetChanged.
        adapter = new RecyclerAdapter<KSUserInfo>(this, users, R.layout.item_focus_or_fans){
            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                final KSUserInfo userInfo = mDatas.get(position);
                // The two-line layout is used only when the slogan is non-null, non-empty and not
                // the placeholder text. Otherwise the name and gender icon sit in a centered row
                // and the slogan is hidden.
                if(userInfo.getMy_slogan() != null && !userInfo.getMy_slogan().isEmpty() && !userInfo.getMy_slogan().equals("请输入个性签名")){
                    holder.getView(R.id.friend_name_ll).setVisibility(View.VISIBLE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_slogan, userInfo.getMy_slogan())
                            .setText(R.id.friend_name, userInfo.getNickname());
                    // Gender equal to 女 gets the girl icon; any other value, null included, gets
                    // the boy icon.
                    if("女".equals(userInfo.getGender()))
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_girl);
                    else
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_boy);
                }else{
                    holder.getView(R.id.friend_name_ll).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.GONE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_name_center, userInfo.getNickname());
                    if("女".equals(userInfo.getGender()))
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_girl);
                    else
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_boy);
                }
                ImageView avatar = holder.getView(R.id.friend_avatar);
                // Tagged with the avatar URL, then loaded by AvatarLoader with the user's gender
                // and the default style.
                avatar.setTag(userInfo.getAvatar());
                AvatarLoader.getInstance().setAvatar(userInfo.getGender(),
                        AvatarLoader.DEFAULT_STYLE,
                        userInfo.getAvatar(), avatar);
                // The follow and mutual markers of the shared item layout are hidden in search
                // results.
                holder.getView(R.id.friend_focus).setVisibility(View.GONE);
                holder.getView(R.id.friend_each).setVisibility(View.GONE);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row opens RunnerDetailActivity with the user's id under the
                        // userid extra.
                        Intent intent = RunnerDetailActivity.createIntent();
                        intent.putExtra("userid", userInfo.getUserid());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_focus_or_fans;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private ApiCallback searchCallback = new ApiCallback(this){
        @Override
        protected void showNetworkError(Request call, IOException e) {
            super.showNetworkError(call, e);
        }

        @Override
        protected void onSuccess(Response response, JSONObject data) {
            // Only responses tagged user.searchuser are handled, and the tag is cast to String.
            switch ((String) response.request().tag()) {
                case "user.searchuser":
                    otherWayLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    users.clear();
                    // The info field is parsed as a KSUserInfo array and replaces the previous
                    // results. The other-way options stay hidden after any successful search, even
                    // one that returns an empty list.
                    users.addAll(JSON.parseArray(data.getString("info"), KSUserInfo.class));
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
            }
        }

        @Override
        protected void onCode14(Response response, JSONObject data) {
            // For search requests, code 14 clears the rows, shows the empty view and a no-friend
            // toast.
            if (response.request().tag().toString().equals("user.searchuser")) {
                adapter.getDatas().clear();
                adapter.notifyDataSetChanged();
                updateEmptyView();
                AppContext.showToastShort(getString(R.string.toast_search_no_friend));
            }
        }

        @Override
        protected void onCode15(Response response, JSONObject data) {
            // Code 15 clears the list but leaves the empty view's visibility as it was.
            users.clear();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows the empty message when there are no rows and hides it otherwise. Its text is set only
     * on the GONE to VISIBLE switch, and it is blank when no keyword has been searched.
     */
    private void updateEmptyView(){
        if (adapter.getDatas().size() == 0) {
            if(emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
                if(keyword != null && !keyword.isEmpty())
                    emptyView.setText(getString(R.string.tip_empty_friend));
                else
                    emptyView.setText("");
            }
        } else {
            if(emptyView.getVisibility() == View.VISIBLE)
                emptyView.setVisibility(View.GONE);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_myfriend_addfriend;
    }


    public boolean matcherUserName(String username) {
        // Accepts one or more ASCII letters, digits, hyphens, underscores or CJK ideographs in the
        // range 4E00 to 9FA5. A match must then also have a length from CommonUtils.getStrLength
        // between 1 and 20.
        boolean flag = CommonUtils.getInstance().matcher("^[a-zA-Z0-9-_\u4e00-\u9fa5]+$", username);
        if (flag) {
            int len = CommonUtils.getInstance().getStrLength(username);
            if (len < 1 || len > 20)
                flag = false;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Each row whose userid equals event.ksid gets its nickname replaced
     * by event.alisa, then all rows are redrawn. Null rows and null userids are skipped, and an
     * empty list does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {
        if (recyclerView != null && adapter != null && event != null && adapter.getDatas() != null && adapter.getDatas().size() > 0) {
            List<KSUserInfo> lt = adapter.getDatas();
            for (int i = 0; i < lt.size(); i++) {
                if (lt.get(i) != null && lt.get(i).getUserid() != null) {
                    if (event.ksid.equals(lt.get(i).getUserid())) {
                        adapter.getDatas().get(i).setNickname(event.alisa);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
