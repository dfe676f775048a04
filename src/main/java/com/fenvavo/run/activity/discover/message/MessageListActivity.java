/*
 * Shows one category's messages page by page, with pull-to-refresh and pull-to-load-more. The user
 * can accept or refuse join applications, swipe and confirm to delete one message, and open a
 * group or user page from a row. The category comes from the "type" extra. loadMessages sends
 * "message.lists" with that type and requestPage, and the callback either replaces the list or
 * appends to it and advances currentPage. Each successful page posts a MessageTypeRedPointEvent so
 * the category screen clears its unread dot, and a RunnerAliasEvent reloads from page 1. The
 * handle status strings "0" to "3" decide each row's buttons, state text and click target.
 */
package com.fenvavo.run.activity.discover.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupDetailActivity;
import com.fenvavo.run.activity.discover.RunnerDetailActivity;
import com.fenvavo.run.adapter.SimpleViewHolder;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.Message;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuListView;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenu;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuCreator;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuItem;
import io.chgocn.plug.view.refresh.PtrClassicFrameLayout;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import io.chgocn.plug.view.refresh.PtrLoadMoreHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 圈子消息列表
 */
public class MessageListActivity extends BaseActivity {

    /**
     * Binds messages into item_message. It is created in initList over the same list object that
     * the callbacks change.
     */
    private CommonListAdapter<Message> adapter;
    private ArrayList<Message> messages;
    private PtrClassicFrameLayout refreshLayout;
    private TextView emptyView;// 空视图
    private SwipeMenuListView listView;
    private String type;// 类型

    /**
     * The last page merged into messages, starting at 1. Refresh resets it to 1, and only a
     * successful load-more reply advances it.
     */
    private int currentPage = 1;// 当前页数
    /**
     * The page asked for by the request in flight. It equals currentPage for a refresh and
     * currentPage + 1 for a load-more.
     */
    private int requestPage;
    /**
     * Built once on the first load and reused. Each call overwrites "type" and "page" before
     * sending.
     */
    private Map requestParams;
    /**
     * Set when a deletion is confirmed and removed from messages when the "message.delete" reply
     * arrives.
     */
    private Message selectedMessage;

    /**
     * The list's callback and each application's share this: every ending but success closes the
     * progress and the pull.
     */
    private abstract class MessageCallback extends ApiCallback {
        MessageCallback() {
            super(MessageListActivity.this);
        }

        @Override
        protected void showNetworkError(Request request, IOException e) {
            super.showNetworkError(request, e);
            hiddenProgress();
            refreshLayout.refreshComplete();
        }

        @Override
        protected void showCodeMessage(String code, Response response, JSONObject json) {
            super.showCodeMessage(code, response, json);
            refreshLayout.refreshComplete();
            hiddenProgress();
        }

        @Override
        protected void onCode14(Response response, JSONObject json) {
            // Code 14 ends the pull and checks the empty view against the list as it stands. The
            // list itself is not cleared.
            refreshLayout.refreshComplete();
            updateEmptyView();
        }

        @Override
        protected void onCode15(Response response, JSONObject json) {
            // Code 15 only ends the pull. The list and the empty view stay unchanged.
            refreshLayout.refreshComplete();
        }
    }

    /**
     * Handles both list pages and single deletions, told apart by the request tag. Application
     * replies use applicationCallback instead.
     */
    private ApiCallback requestCallback = new MessageCallback() {
        @Override
        protected void onSuccess(Response response, JSONObject json) {

            switch ((String) response.request().tag()) {

                case "message.lists":
                    // 消息列表更新状态
                    Event.MessageTypeRedPointEvent event = new Event.MessageTypeRedPointEvent();
                    event.type = type;
                    EventBus.getDefault().post(event);
                    refreshLayout.refreshComplete();

                    // Example: a refresh sets currentPage = requestPage = 1, so the list is
                    // replaced. With currentPage 2, load-more asks for page 3; the reply is
                    // appended and currentPage becomes 3. A failed load-more leaves currentPage at
                    // 2, so the next pull asks for page 3 again.
                    if (requestPage == currentPage) {
                        messages.clear();
                        messages.addAll(JSON.parseArray(
                                json.getString("info"), Message.class));
                    } else {
                        currentPage++;
                        messages.addAll(JSON.parseArray(
                                json.getString("info"), Message.class));
                    }
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
                case "message.delete":
                    hiddenProgress();
                    // A reply for a message that is no longer in the list leaves the list and the
                    // empty view unchanged.
                    if (null != selectedMessage
                            && null != messages
                            && messages.contains(selectedMessage)) {
                        messages.remove(selectedMessage);

                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public static Intent createIntent() {
        return new RouteBuilder("discover.MESSAGE_LIST").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_group;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        // getExtras must not be null, so this screen has to be started with the "type" extra, as
        // MessageActivity does.
        type = getIntent().getExtras().getString("type");

        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.group_message));

        emptyView = findViewById(R.id.empty);
        emptyView.setText(getString(R.string.tip_empty_message));

        refreshLayout = findViewById(R.id.refresh_frame);
        // 下拉刷新和上拉加载
        refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Asks for the next page without moving currentPage. The callback advances it only
                // when that page arrives.
                requestPage = currentPage + 1;
                loadMessages();

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting both values before loading makes the callback take the replace branch.
                currentPage = 1;
                requestPage = currentPage;
                loadMessages();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);
        // The first page is loaded through the refresh handler after 100 ms, so the header shows
        // while it loads.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);

        // Runs before the delayed refresh fires, so messages and adapter exist by the time the
        // first reply arrives.
        initList();
    }

    /**
     * 获取圈子消息列表
     */
    private void loadMessages() {
        // Created lazily on the first load and kept for later pages.
        if (requestParams == null) {
            requestParams = ApiClient.getRequestMap("message.lists");
        }
        requestParams.put("type", type);
        requestParams.put("page", requestPage);
        ApiClient.commonRequest(requestParams)
                .enqueue(requestCallback);
    }


    private void initList() {
        messages = new ArrayList<>();

        listView = findViewById(R.id.SwipeMenuListView);
        adapter = new CommonListAdapter<Message>(this, R.layout.item_message,
                messages) {
            @Override
            public void convert(final SimpleViewHolder holder, final int position) {
                Message msg = getDatas().get(position);

                holder.setText(R.id.message_title, msg.getTitle())
                        .setText(R.id.message_time, msg.getTime())
                        .setText(R.id.message_content, msg.getContent());

                final Button refuseBtn = holder.getView(R.id.refuse);
                final Button acceptBtn = holder.getView(R.id.accept);
                final TextView states = holder.getView(R.id.states);

                // "0" is a plain notice with no actions. "1" is a pending application with accept
                // and refuse buttons. "2" and "3" show the accepted or refused state as text.
                if (msg.getHandle_status().equals("0")) {
                    refuseBtn.setVisibility(View.GONE);
                    acceptBtn.setVisibility(View.GONE);
                    states.setVisibility(View.GONE);
                } else if (msg.getHandle_status().equals("1")) {
                    refuseBtn.setVisibility(View.VISIBLE);
                    acceptBtn.setVisibility(View.VISIBLE);
                    states.setVisibility(View.GONE);

                    // Refuse sends status "0" and marks the row "3" on success. Accept sends "1"
                    // and marks it "2". The message is looked up with the position captured when
                    // the row was bound.
                    refuseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map params = ApiClient.getRequestMap("message.application");
                            params.put("usermsgid", getDatas().get(position).getUsermsgid());
                            params.put("status", "0");
                            ApiClient.commonRequest(params)
                                    .enqueue(applicationCallback(getDatas().get(position), "3"));
                        }
                    });

                    acceptBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map params = ApiClient.getRequestMap("message.application");
                            params.put("usermsgid", getDatas().get(position).getUsermsgid());
                            params.put("status", "1");
                            ApiClient.commonRequest(params)
                                    .enqueue(applicationCallback(getDatas().get(position), "2"));
                        }
                    });
                } else {
                    refuseBtn.setVisibility(View.GONE);
                    acceptBtn.setVisibility(View.GONE);
                    states.setVisibility(View.VISIBLE);
                    if (msg.getHandle_status().equals("2")) {
                        // 已接受
                        states.setText(getString(R.string.accept_had_done));
                    } else if (msg.getHandle_status().equals("3")) {
                        // 已拒绝
                        states.setText(getString(R.string.refuse_had_done));
                    }
                }

                ImageView avatarView = holder.getView(R.id.message_avatar);
                avatarView.setTag(msg.getAvatar());
                AvatarLoader.getInstance().setAvatar(msg.getGender(),AvatarLoader.AVATAR_OPTION, msg.getAvatar(), avatarView);
            }
        };
        listView.setAdapter(adapter);

        // 设置创建器
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // A single red delete item 80 dp wide, so index 0 below is always this item.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(CommonUtils.getInstance().dip2px(MessageListActivity.this, 80.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                           int index) {
                switch (index) {
                    case 0:
                        // Delete
                        MaterialDialog.Builder deleteDialogBuilder = new MaterialDialog.Builder(
                                MessageListActivity.this);
                        deleteDialogBuilder
                                .content(
                                        getString(R.string.dialog_delete_message))
                                .backgroundColorRes(R.color.white)
                                .contentColorRes(R.color.textPrimaryColor)
                                .positiveText(R.string.confirm)
                                .positiveColorRes(R.color.light_blue)
                                .onPositive(
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(
                                                    MaterialDialog dialog,
                                                    DialogAction which) {
                                                dialog.dismiss();
                                                showProgress(R.string.loading);
                                                // Read when the user confirms, using the position
                                                // captured when the menu was clicked.
                                                selectedMessage = messages
                                                        .get(position);
                                                Map params = ApiClient.getRequestMap("message.delete");
                                                // Deletes one message by its usermsgid, unlike the
                                                // category screen, which deletes a whole type.
                                                params.put("usermsgid", messages.get(position).getUsermsgid());
                                                ApiClient.commonRequest(params)
                                                        .enqueue(requestCallback);
                                            }
                                        }).negativeText(R.string.cancel)
                                .negativeColorRes(R.color.light_blue)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog,
                                                        DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                        break;
                }
                // false : 以下事件不消费，关闭菜单
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Status "0" rows open the group only when Exists is "1" and show a toast
                // otherwise. Rows with any other status open the user page for the message's
                // userid.
                if (messages.get(position).getHandle_status().equals("0")) {
                    if (messages.get(position).getExists().equals("1")) {
                        Intent intent = GroupDetailActivity
                                .createIntent()
                                .putExtra("groupid",
                                        messages.get(position).getGroupid());
                        startActivity(intent);
                    } else {
                        AppContext.showToastShort(R.string.toast_group_not_exists);
                    }
                } else {
                    Intent intent = RunnerDetailActivity
                            .createIntent().putExtra("userid",
                                    messages.get(position).getUserid());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds a callback tied to one message and the status to record. On success it updates that
     * Message object in place and redraws, so the row switches to state text. Failures fall to
     * MessageCallback's handling.
     */
    private ApiCallback applicationCallback(final Message msg, final String status) {
        return new MessageCallback() {
            @Override
            protected void onSuccess(Response response, JSONObject json) {
                msg.setHandle_status(status);
                adapter.notifyDataSetChanged();
            }
        };
    }

    private void updateEmptyView() {
        // Shows the empty view only when the adapter's list is empty. The visibility is changed
        // only when it differs, and the list view itself stays visible.
        if (adapter.getDatas().size() == 0) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 成员昵称修改
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {
        // A nickname change reloads from page 1, replacing the rows so their names are fetched
        // again rather than appended.
        if (event != null) {
            currentPage = 1;
            requestPage = currentPage;
            loadMessages();
        }
    }

}
