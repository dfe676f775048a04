/*
 * Shows the management screen for a running group that the caller passes as the Serializable extra
 * "groupInfo". Each row opens another screen with the group or its id, or, for disband, asks for
 * confirmation and sends a "group.dissolution" request. One ApiCallback handles every response and
 * picks a branch by the request tag. While the activity lives it is registered on EventBus: modify
 * events refetch the group through "Group.getInfo" and replace the field, and alias events change
 * the alias in place. initData must run before initViews, because the labels and click handlers
 * read the group field.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.activity.discover.qrcode.QRCodeDisplayActivity;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.QRCode;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMoreActivity extends BaseActivity {

    /**
     * Starts as the copy read from the intent extras. A "Group.getInfo" response replaces it and
     * alias events change it in place, and click handlers read it at click time, so they always
     * use the latest object.
     */
    private KSGroup group;
    /**
     * A single callback serves both the dissolution request and the info request; onSuccess tells
     * them apart by the request tag.
     */
    private ApiCallback callback;

    /**
     * Only builds the route. Callers must add the "groupInfo" extra, because initData reads
     * getExtras(), which is null when the intent has no extras.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.GROUP_MORE").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister call in onDestroy. The subscriber
        // methods dereference group, which initData sets on the next line.
        EventBus.getDefault().register(this);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        setTitle(getString(R.string.group_manage));

        ((TextView) findViewById(R.id.group_more_ksid)).setText(getString(R.string.group_detail_ks) + group.getGroupid());

        // Builds the payload for the QR display screen. The encoded string is JSON, so a groupid
        // of "1001" becomes {"service":"group.application","info":{"groupid":"1001"}}. The
        // description joins province and city with a space.
        findViewById(R.id.group_rl_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRCode qrCode = new QRCode();
                qrCode.setTitle("跑团二维码");
                qrCode.setAvatar(group.getAvatar());
                qrCode.setName(group.getGroupname());
                qrCode.setDesc(group.getProvince() + " " + group.getCity());
                qrCode.setTip("使用云跑扫描上面的二维码，加入我们吧");
                qrCode.setGender("");

                JSONObject codeObject = new JSONObject();
                codeObject.put("service", "group.application");

                JSONObject objectInfo = new JSONObject();
                objectInfo.put("groupid", group.getGroupid());
                codeObject.put("info", objectInfo);

                qrCode.setCodeStr(codeObject.toJSONString());
                startActivity(QRCodeDisplayActivity.createIntent(qrCode));
            }
        });
        // The alias screen gets the type "group" and the whole group object, not just its id.
        findViewById(R.id.group_rl_alias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(RunnerAliasActivity.createIntent()
                        .putExtra("type", "group")
                        .putExtra("groupInfo", group));
            }
        });
        // Member management gets only the group id as a string extra.
        findViewById(R.id.group_rl_member_management).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GroupMemberManageActivity.createIntent()
                        .putExtra("groupid", group.getGroupid()));
            }
        });
        findViewById(R.id.group_rl_change_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GroupModifyActivity.createIntent()
                        .putExtra("groupInfo", group));
            }
        });
        findViewById(R.id.group_rl_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GroupTransferActivity.createIntent()
                        .putExtra("groupInfo", group));
            }
        });
        // Disbanding has a confirm step. The request goes out only from the positive button, after
        // the dialog is dismissed.
        findViewById(R.id.group_rl_disband).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(GroupMoreActivity.this)
                        .title(getString(R.string.group_disband))
                        .content(getString(R.string.group_disband_tip))
                        .backgroundColorRes(R.color.white)
                        .contentColorRes(R.color.textPrimaryColor)
                        .positiveText(R.string.confirm).positiveColorRes(R.color.light_blue)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                materialDialog.dismiss();
                                //解散跑团接口
                                Map<String, String> params = ApiClient.getRequestMap("group.dissolution");
                                params.put("groupid", group.getGroupid());
                                // The progress indicator shown here is hidden in onBeforeResponse
                                // when the response arrives.
                                showProgress(R.string.loading_wait);
                                ApiClient.commonRequest(params).enqueue(callback);
                            }
                        }).negativeText(R.string.cancel).negativeColorRes(R.color.light_blue)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                materialDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void initData() {
        // Throws ClassCastException if the extra is not a KSGroup. A missing key yields null, and
        // initViews then fails on the groupid.
        group = (KSGroup) getIntent().getExtras().getSerializable("groupInfo");
        callback = new ApiCallback(this) {
            @Override
            protected void onBeforeResponse(Response request) {
                // Runs for every response, including "Group.getInfo", which never showed a
                // progress indicator.
                hiddenProgress();
            }

            @Override
            protected void onSuccess(Response request, JSONObject result) {
                // The cases use the same strings that were passed to getRequestMap when the
                // requests were built. Any other tag falls through and does nothing.
                switch ((String) request.request().tag()) {
                    case "group.dissolution":
                        // Success is judged by an empty "msg" field. A non-empty msg is shown to
                        // the user as the error text.
                        if (result.getString("msg").isEmpty()) {
                            AppContext.showToast(getString(R.string.toast_search_dissolution_group));
                            // The handler is static and can be null when the list screen is not
                            // alive, so it is checked first. It receives arg1 57, arg2 200 and the
                            // dissolved group as obj.
                            if (MyGroupActivity.messageHandler != null) {
                                Message handler = MyGroupActivity.messageHandler.obtainMessage();
                                handler.arg1 = 57;
                                handler.arg2 = 200;
                                handler.obj = group;
                                MyGroupActivity.messageHandler.sendMessage(handler);
                            }
                            // Finishes the group detail screen first, then this activity, so
                            // neither stays on the back stack for a group that no longer exists.
                            AppManager.getAppManager().finishActivity(GroupDetailActivity.class);
                            AppManager.getAppManager().finishActivity();

                        } else {
                            AppContext.showToast(result.getString("msg"));
                        }
                        break;
                    case "Group.getInfo":
                        // Replaces the field with the parsed "info" object. The id label set in
                        // initViews is not rewritten, but later clicks use the new object.
                        group = JSON.parseObject(result.getString("info"), KSGroup.class);
                        break;
                }
            }
        };
    }

    /**
     * Delivered on the main thread. It does not read the event and simply refetches this group's
     * info, which then reaches the "Group.getInfo" branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupModifyEvent(Event.GroupModifyEvent event) {
        Map<String, String> params = ApiClient.getRequestMap("Group.getInfo");
        params.put("groupid", group.getGroupid());
        ApiClient.commonRequest(params).enqueue(callback);
    }

    /**
     * Updates the alias only when the event's groupid matches this group. Null events or a null
     * group are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.GroupAliasEvent event) {
        if (event != null && group != null && group.getGroupid().equals(event.groupid)) {
            group.setAlias(event.alisa);
        }
    }
}
