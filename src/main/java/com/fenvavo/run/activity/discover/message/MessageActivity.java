/*
 * Shows the message categories, each with a title, preview, time, unread dot and avatar. The user
 * can open a category's list, or swipe a row and confirm to delete all messages in that category.
 * The categories are fetched again with "message.home" on every onResume. One callback handles
 * that reply and the "message.deleteAll" reply, tells them apart by the request tag, and then
 * switches between the list and the empty view. An EventBus subscriber clears a category's dot
 * when its list has loaded, so the registration in onCreate must be matched by the unregister in
 * onDestroy.
 */
package com.fenvavo.run.activity.discover.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.SimpleViewHolder;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.MessageType;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.view.RedPointTextView;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuListView;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenu;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuCreator;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消息界面
 */
public class MessageActivity extends BaseActivity {

    /**
     * Built in initViews over the same messageTypes object, so the callback's in-place edits show
     * up after notifyDataSetChanged.
     */
    private CommonListAdapter<MessageType> adapter;
    private SwipeMenuListView listView;
    /**
     * The list is cleared and refilled, never replaced, because the adapter keeps this exact
     * reference.
     */
    private ArrayList<MessageType> messageTypes;
    private View emptyView;
    /**
     * Set when a deletion is confirmed and read when the "message.deleteAll" reply arrives. Only
     * one pending deletion is tracked, so a second confirmation before the first reply replaces
     * it.
     */
    private MessageType selectedType;
    private MaterialDialog.Builder deleteDialogBuilder;


    /**
     * Shared by both requests. The request's tag is cast to String and compared with the action
     * names passed to ApiClient.getRequestMap.
     */
    private ApiCallback requestCallback = new ApiCallback(this){

        @Override
        protected void onSuccess(Response response, JSONObject json) {


            switch ((String) response.request().tag()) {
                case "message.deleteAll":
                    hiddenProgress();
                    // If selectedType is no longer in the list, nothing is removed, but the
                    // visibility update below still runs.
                    if (messageTypes.size() > 0
                            && messageTypes.contains(selectedType)) {
                        messageTypes.remove(selectedType);
                    }
                    break;
                case "message.home":
                    // Replaces every category with the "info" array of the reply. An empty array
                    // leads to the empty view below.
                    messageTypes.clear();
                    messageTypes.addAll(JSON
                            .parseArray(json.getString("info"),
                                    MessageType.class));
                    break;
                default:
                    break;
            }
            // Runs after either action. With at least one category the list is shown and redrawn;
            // otherwise the empty view takes the list's place.
            if (messageTypes.size() > 0) {
                if (emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                }
                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void showCodeMessage(String code, Response response, JSONObject json) {
            super.showCodeMessage(code, response, json);
            hiddenProgress();
        }

        @Override
        protected void onCode14(Response response, JSONObject json) {
            hiddenProgress();
            emptyView.setVisibility(View.VISIBLE);
        }


    };

    /**
     * Resolved through the router by name. MessageListActivity builds its intent the same way and
     * expects a "type" extra.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.MESSAGE").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole life of the activity. onDestroy unregisters before the base
        // teardown.
        EventBus.getDefault().register(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.menu_message));

        messageTypes = new ArrayList<>();

        listView = findViewById(R.id.SwipeMenuListView);
        // Anonymous subclass that binds one MessageType into item_message_type for each row.
        adapter = new CommonListAdapter<MessageType>(this,
                R.layout.item_message_type, messageTypes) {
            @Override
            public void convert(SimpleViewHolder holder, int position) {
                MessageType type = items.get(position);

                holder.setText(R.id.message_type_title, type.getName())
                        .setText(R.id.message_type_content, type.getContent())
                        .setText(R.id.message_type_time, type.getTime());

                RedPointTextView title = holder.getView(R.id.message_type_title);
                // The count is a string. Only exactly "0" hides the dot; any other value shows it.
                if (type.getMsg_count().equals("0")) {
                    title.setRedPointVisibility(View.GONE);
                } else {
                    title.setRedPointVisibility(View.VISIBLE);
                }

                ImageView avatarView = holder.getView(R.id.message_type_avatar);
                avatarView.setTag(type.getAvatar());
                AvatarLoader.getInstance().loadImage(type.getAvatar(), avatarView);
            }
        };
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.empty);

        // 设置创建器
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(CommonUtils.getInstance().dip2px(MessageActivity.this, 80.0F));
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
                        deleteDialogBuilder = new MaterialDialog.Builder(
                                MessageActivity.this);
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
                                                // The row is read when the user confirms, using the
                                                // position captured when the menu was clicked.
                                                selectedType = messageTypes
                                                        .get(position);
                                                // 请求删除所有消息的接口
                                                Map requestParams = ApiClient.getRequestMap("message.deleteAll");
                                                requestParams.put("type", selectedType.getType());
                                                ApiClient.commonRequest(requestParams).enqueue(requestCallback);
                                            }
                                        }).negativeText(R.string.cancel)
                                .negativeColorRes(R.color.light_blue)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog,
                                                        DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                        deleteDialogBuilder.show();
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
                // Only the category type is passed on. MessageListActivity reads it from the
                // "type" extra.
                if (messageTypes.size() > 0
                        && messageTypes.get(position) != null) {
                    Intent intent = MessageListActivity.createIntent();
                    intent.putExtra("type", messageTypes.get(position)
                            .getType());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * No progress is shown for this request. The reply reaches requestCallback under the tag
     * "message.home".
     */
    private void loadMessageTypes() {
        // 消息类型列表主界面
        Map requestParams = ApiClient.getRequestMap("message.home");
        ApiClient.commonRequest(requestParams)
                .enqueue(requestCallback);

    }

    /**
     * 消息的小红点状态处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageTypeRedPointEvent(Event.MessageTypeRedPointEvent event) {
        // Stops at the first category whose type matches the event. Only a nonzero count is reset
        // and redrawn, so repeated events for the same category change nothing.
        for (MessageType messageType : messageTypes) {
            if (messageType.getType().equals(event.type)) {
                // 更改当前类别消息为已读
                if (!messageType.getMsg_count().equals("0")) {
                    messageType.setMsg_count("0");
                    if (messageTypes.size() > 0) {
                        if (emptyView.getVisibility() != View.GONE) {
                            emptyView.setVisibility(View.GONE);
                        }
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching again on every resume refreshes counts and previews after the user returns from
        // a category's list.
        loadMessageTypes();
    }

}
