/*
 * Lets a group owner hand the group over to another member. onCreate reads the serialized KSGroup
 * from the "groupInfo" extra, then builds the views, then loadMembers creates both lists and an
 * adapter before requesting "group.getAllMember", so the callback always finds them. The response
 * fills allMembers and drops the current user from it. A keyword search copies members whose
 * nickname or alias contains the keyword into searchResults and shows those instead. Tapping a row
 * opens two confirmation dialogs in turn before "group.transfer" is sent. On success a dialog
 * posts GroupTransferEvent and closes both GroupMoreActivity and this screen.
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 转让跑团
 */

public class GroupTransferActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RecyclerAdapter<KSUserInfo> adapter;
    private ImageButton searchButton;
    private EditText searchEdit;
    /**
     * allMembers holds the loaded group minus the current user; searchResults holds the filtered
     * subset. Each list is created once in loadMembers and later only cleared and refilled.
     */
    private ArrayList<KSUserInfo> allMembers, searchResults;
    /**
     * Last trimmed search text; updateEmptyView uses it to decide whether the empty view shows a
     * tip or stays blank.
     */
    private String keyword;
    private KSGroup group;
    private TextView emptyView;

    /**
     * The routed intent has no extras, so the caller must add the "groupInfo" KSGroup that
     * onCreate reads.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.Group_Transfer").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_transfer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = (KSGroup) getIntent().getExtras().getSerializable("groupInfo");
        initViews();
        loadMembers();
    }

    /**
     * Builds a fresh adapter over the given list and installs it, so whichever list was passed
     * last is the one rows are drawn from and the one that notifyDataSetChanged and getDatas refer
     * to.
     */
    private void initAdapter(ArrayList<KSUserInfo> datas) {
        adapter = new RecyclerAdapter<KSUserInfo>(this, datas, R.layout.item_focus_or_fans) {
            @Override
            public int setViewType(int position) {
                return R.layout.item_focus_or_fans;
            }

            @Override
            public void setConvertView(CommonViewHolder holder, final int position) {
                final KSUserInfo member = mDatas.get(position);
                String slogan = member.getMy_slogan();
                // A null or empty slogan, or the literal placeholder text, counts as no slogan.
                // The row then uses the centered name layout and hides the slogan and the two-line
                // name block.
                if (slogan == null || slogan.isEmpty() || slogan.equals("请输入个性签名")) {
                    holder.getView(R.id.friend_name_ll).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.GONE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_name_center, member.getNickname());
                    // Only the exact gender value "女" gets the girl icon; any other value,
                    // including null, gets the boy icon.
                    if ("女".equals(member.getGender())) {
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_girl);
                    } else {
                        holder.getView(R.id.friend_gender_center).setBackgroundResource(R.drawable.ic_boy);
                    }
                } else {
                    holder.getView(R.id.friend_name_ll).setVisibility(View.VISIBLE);
                    holder.getView(R.id.friend_name_ll_center).setVisibility(View.GONE);
                    holder.getView(R.id.friend_slogan).setVisibility(View.VISIBLE);
                    holder.setText(R.id.friend_slogan, member.getMy_slogan())
                            .setText(R.id.friend_name, member.getNickname());
                    if ("女".equals(member.getGender())) {
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_girl);
                    } else {
                        holder.getView(R.id.friend_gender).setBackgroundResource(R.drawable.ic_boy);
                    }
                }
                ImageView convertView = holder.getView(R.id.friend_avatar);
                convertView.setTag(member.getAvatar());
                AvatarLoader.getInstance().setAvatar(member.getGender(),
                        AvatarLoader.AVATAR_OPTION, member.getAvatar(), convertView);

                // The shared list row layout has follow and mutual buttons that make no sense
                // here, so both are hidden.
                holder.getView(R.id.friend_focus).setVisibility(View.GONE);
                holder.getView(R.id.friend_each).setVisibility(View.GONE);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The member name is read from mDatas by position when the row is tapped,
                        // so it names the row currently shown at that position.
                        new MaterialDialog.Builder(GroupTransferActivity.this)
                                .backgroundColorRes(R.color.white)
                                .content(getString(R.string.group_transfer_title_nickname, mDatas.get(position).getNickname()))
                                .contentColorRes(R.color.textPrimaryColor)
                                .positiveText(R.string.confirm)
                                .positiveColorRes(R.color.light_blue)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // A second dialog must also be confirmed before anything
                                        // is sent; cancelling either dialog only dismisses it.
                                        new MaterialDialog.Builder(GroupTransferActivity.this)
                                                .backgroundColorRes(R.color.white)
                                                .content(R.string.group_transfer_title_tip)
                                                .contentColorRes(R.color.textPrimaryColor)
                                                .positiveText(R.string.confirm)
                                                .positiveColorRes(R.color.light_blue)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        // Progress is shown only for the transfer request,
                                                        // and requestCallback.onBeforeResponse hides it.
                                                        showProgress(R.string.loading);
                                                        Map<String, Object> map = ApiClient.getRequestMap("group.transfer");
                                                        map.put("groupid", group.getGroupid());
                                                        map.put("userid", mDatas.get(position).getUserid());
                                                        ApiClient.commonRequest(map).enqueue(requestCallback);
                                                    }
                                                })
                                                .negativeText(R.string.cancel)
                                                .negativeColorRes(R.color.light_blue)
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                })
                                .negativeText(R.string.cancel)
                                .negativeColorRes(R.color.light_blue)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns true only when a search should run. An empty keyword is not an error: it puts the
     * full member list back and returns false. An emoji or a character outside matcherUserName's
     * set shows a toast and leaves the current list as it is.
     */
    private boolean validateKeyword(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            initAdapter(allMembers);
            return false;
        }

        if (CommonUtils.getInstance().containsEmoji(keyword)) {
            AppContext.showToast(getResources().getString(R.string.error_include));
            return false;
        }

        if (!matcherUserName(keyword)) {
            AppContext.showToast("请输入汉字、英文、数字、下划线或减号");
            return false;
        }

        return true;
    }

    private void initViews() {
        setTitle(getString(R.string.group_transfer));
        searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        emptyView = findViewById(R.id.empty);
        // keyword is still null when onCreate calls this, so the empty view starts blank.
        if (keyword == null || keyword.isEmpty()) {
            emptyView.setText("");
        } else {
            emptyView.setText(getString(R.string.tip_empty_group));
        }

        searchEdit = findViewById(R.id.search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the search box hides the "no results" view until the next search
                // brings it back.
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        // The adapter is attached later by loadMembers, after the layout manager set here.
        recyclerView = findViewById(R.id.recyclerview_all_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Clearing searchResults before the new search empties the list on screen if it was showing an
     * earlier result, even when the new keyword then fails validation.
     */
    private void search() {
        searchResults.clear();
        adapter.notifyDataSetChanged();
        keyword = searchEdit.getText().toString().trim();
        if (!validateKeyword(keyword))
            return;

        // Matching is a case-sensitive substring test on nickname or alias; for example, keyword
        // "an" matches nickname "Dan" but not "DAN".
        for (KSUserInfo user : allMembers) {
            if (user.getNickname().contains(keyword) || user.getAlias().contains(keyword)) {
                searchResults.add(user);
            }
        }
        // A new adapter is built over searchResults, and the empty view is updated from its size.
        initAdapter(searchResults);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Creating the lists and an adapter before the request means the callback never meets a null
     * list or adapter, and the screen shows an empty list until the data arrives.
     */
    private void loadMembers() {
        allMembers = new ArrayList<KSUserInfo>();
        searchResults = new ArrayList<KSUserInfo>();

        initAdapter(allMembers);

        Map<String, Object> map = ApiClient.getRequestMap("group.getAllMember");
        map.put("groupid", group.getGroupid());
        ApiClient.commonRequest(map).enqueue(requestCallback);
    }

    private ApiCallback requestCallback = new ApiCallback(this) {
        @Override
        protected void showNetworkError(Request request, IOException e) {
            super.showNetworkError(request, e);
        }

        @Override
        protected void onBeforeResponse(Response res) {
            super.onBeforeResponse(res);

            hiddenProgress();
        }

        @Override
        protected void onSuccess(Response res, JSONObject rj) {
            // Chooses the branch by the request tag, which is compared against the method names
            // passed to getRequestMap.
            switch ((String) res.request().tag()) {
                case "group.getAllMember":
                    // The list is cleared and refilled in place rather than replaced, so an
                    // adapter built over allMembers sees the new data after notify.
                    allMembers.clear();
                    allMembers.addAll(JSON.parseArray(rj.getString("info"), KSUserInfo.class));
                    // Removes the first member whose userid equals the logged-in account's ksid,
                    // so the owner cannot pick themselves. The break is required, because
                    // continuing a for-each after remove would throw
                    // ConcurrentModificationException.
                    for (KSUserInfo member : allMembers) {
                        String me = AppContext.getInstance().getAuthAccount().getKsid();
                        if (me.equals(member.getUserid())) {
                            allMembers.remove(member);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
                case "group.transfer":
                    // The dialog cannot be cancelled, so the user has to press confirm, which is
                    // what posts the event and closes the screens.
                    new MaterialDialog.Builder(GroupTransferActivity.this)
                            .backgroundColorRes(R.color.white)
                            .content("转让成功，点击确定跳转跑团首页")
                            .cancelable(false)
                            .contentColorRes(R.color.textPrimaryColor)
                            .positiveText(R.string.confirm)
                            .positiveColorRes(R.color.light_blue)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    EventBus.getDefault().post(new Event.GroupTransferEvent());
                                    // Closes the group's more-options screen as well as this one,
                                    // so neither is left open after ownership moves.
                                    AppManager.getAppManager().finishActivity(GroupMoreActivity.class);
                                    AppManager.getAppManager().finishActivity(GroupTransferActivity.class);
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void showCodeMessage(String code, Response response, JSONObject rj) {
            // Code "208" on a transfer request gets its own explanatory dialog; any other code, or
            // the same code on another request, goes to the base handling.
            if (response.request().tag().equals("group.transfer") && code.equals("208")) {
                new MaterialDialog.Builder(GroupTransferActivity.this)
                        .backgroundColorRes(R.color.white)
                        .content("该用户创建跑团数量已达上限，请调整或换个成员后再试")
                        .contentColorRes(R.color.textPrimaryColor)
                        .positiveText("知道了")
                        .positiveColorRes(R.color.light_blue)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                super.showCodeMessage(code, response, rj);
            }
        }

        @Override
        protected void onCode14(Response res, JSONObject rj) {
            if (res.request().tag().toString().equals("group.search")) {
                adapter.getDatas().clear();
                adapter.notifyDataSetChanged();
                updateEmptyView();
                AppContext.showToastShort(getString(R.string.toast_search_no_group));
            }
        }

        // The empty body replaces the base class's handling, so code 15 responses get no reaction
        // on this screen.
        @Override
        protected void onCode15(Response res, JSONObject rj) {
        }
    };

    /**
     * Shows the empty view when the adapter's current list has no items, and hides it otherwise.
     * Its text is blank when no keyword is set and a no-match tip after a search. The text is only
     * rewritten when the view goes from hidden to shown.
     */
    private void updateEmptyView() {
        if (adapter.getDatas().size() == 0) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
                if (keyword == null || keyword.isEmpty()) {
                    emptyView.setText("");
                } else {
                    emptyView.setText(getString(R.string.tip_empty_group));
                }
            }
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 对username进行规范匹配，不允许特殊字符
     */
    public boolean matcherUserName(String str) {
        // Accepts a string only if every character is in the class (Latin letters, digits, the
        // hyphen and underscore characters, and CJK ideographs U+4E00–U+9FA5). It then also
        // requires getStrLength to fall between 1 and 20. For example, "run_team" passes the
        // pattern, while "run team" fails because of the space.
        String matcher = "^[a-zA-Z0-9-_\u4e00-\u9fa5]+$";
        boolean valid = CommonUtils.getInstance().matcher(matcher, str);
        if (valid) {
            int length = CommonUtils.getInstance().getStrLength(str);
            if (length < 1 || length > 20) {
                valid = false;
            }
        }
        return valid;
    }
}
