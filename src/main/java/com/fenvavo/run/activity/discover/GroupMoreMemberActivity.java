/*
 * Shows the more-options screen that an ordinary member sees for a running group passed as the
 * "groupInfo" extra. initViews sets the id label and the QR code row. initActions wires the alias,
 * report and quit rows only when the group type is "3", and hides them otherwise. Quitting sends
 * "group.logout". On success the callback marks the group type "1", notifies MyGroupActivity's
 * static handler, posts a GroupUpdateInfoEvent and reruns initActions, which now hides those rows.
 * A response code "201" on any request is taken over to tell the user they were removed, and a
 * GroupRemoveRunnerEvent is posted.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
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

import io.chgocn.plug.activity.BaseActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMoreMemberActivity extends BaseActivity {

    /**
     * Read from the extras in initData. A successful logout sets its type to "1", and alias events
     * change its alias.
     */
    private KSGroup group;
    /**
     * Shared by the logout request. Its showCodeMessage override also sees codes from any request
     * sent with it.
     */
    private ApiCallback callback;

    /**
     * Only builds the route. Callers must add the "groupInfo" extra, because initData reads
     * getExtras().
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.GROUP_MORE_MEMBER").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_more_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy. onRunnerAliasEvent guards against a null
        // group, so early delivery is tolerated.
        EventBus.getDefault().register(this);
        initData();
        initViews();
        // initActions runs last and may run again after logout. The group field must already be
        // set here.
        initActions();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        group = (KSGroup) getIntent().getExtras().getSerializable("groupInfo");
        callback = new ApiCallback(this) {
            @Override
            protected void onBeforeResponse(Response request) {
                // Hides any progress shown by the quit dialog before the response is handled.
                hiddenProgress();
            }

            @Override
            protected void onSuccess(Response request, JSONObject result) {
                // Only the logout tag is handled. Other successful responses are ignored.
                switch ((String) request.request().tag()) {
                    case "group.logout":
                        AppContext.showToast(getString(R.string.toast_out_group));
                        // Marks the group as type "1". When initActions runs again below, it takes
                        // the branch that hides the member rows.
                        group.setType("1");
                        // The handler is static and may be null. When present it gets arg1 58,
                        // arg2 200 and the updated group.
                        if (MyGroupActivity.messageHandler != null) {
                            Message handler = MyGroupActivity.messageHandler.obtainMessage();
                            handler.arg1 = 58;
                            handler.arg2 = 200;
                            handler.obj = group;
                            MyGroupActivity.messageHandler.sendMessage(handler);
                        }
                        Event.GroupUpdateInfoEvent event = new Event.GroupUpdateInfoEvent();
                        // The event carries only code 63 and no group data.
                        event.code = 63;
                        EventBus.getDefault().post(event);
                        // With the type now "1", this call hides the alias, quit and report rows.
                        // Their old click listeners stay attached but are no longer visible.
                        initActions();
                        break;
                }

            }

            @Override
            protected void showCodeMessage(String code, Response request, JSONObject result) {
                // Applies to any request made with this callback, not only logout. It hides
                // progress itself and posts a removal event instead of the base class's message.
                // Every other code goes to the base handler.
                if (code.equals("201")) {//移除成员
                    hiddenProgress();
                    AppContext.showToast("抱歉，您已经被移除跑团");
                    EventBus.getDefault().post(new Event.GroupRemoveRunnerEvent());
                } else {
                    super.showCodeMessage(code, request, result);
                }
            }
        };
    }

    /**
     * Sets the id label and the QR code row. These appear for every member, whatever the group
     * type.
     */
    private void initViews() {
        setTitle(getString(R.string.group_manage_member));

        ((TextView) findViewById(R.id.group_more_ksid)).setText(getString(R.string.group_detail_ks) + group.getGroupid());

        // Builds the same QR payload as the manager screen: JSON with service "group.application"
        // and the groupid under "info".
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
    }

    /**
     * A null group, or any type other than "3", hides the three rows. Note that getType() is
     * dereferenced, so a null type throws here.
     */
    private void initActions() {
        if (group != null && group.getType().equals("3")) {
            findViewById(R.id.group_rl_alias).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(RunnerAliasActivity.createIntent()
                            .putExtra("type", "group")
                            .putExtra("groupInfo", group));
                }
            });
            findViewById(R.id.group_rl_report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(GroupReportActivity.createIntent()
                            .putExtra("groupid", group.getGroupid()));
                }
            });
            // The quit row is made visible here because the other branch hides it.
            findViewById(R.id.group_rl_quit).setVisibility(View.VISIBLE);
            findViewById(R.id.group_rl_quit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again at click time because the group object can change after the
                    // listener is attached. A group already marked "1" gets a toast instead of the
                    // dialog.
                    if (group.getType().equals("1")) {
                        AppContext.showToast(getString(R.string.toast_out_group));
                    } else {
                        new MaterialDialog.Builder(GroupMoreMemberActivity.this)
                                .theme(Theme.LIGHT)
                                .content(R.string.group_quit_tip)
                                .contentColorRes(R.color.textPrimaryColor)
                                .positiveText(R.string.confirm).positiveColorRes(R.color.light_blue)
                                .negativeText(R.string.cancel).negativeColorRes(R.color.light_blue)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                        // Dismisses the dialog first, then shows progress while
                                        // the request runs. onBeforeResponse hides that progress.
                                        materialDialog.dismiss();
                                        //退出跑团接口
                                        Map<String, String> params = ApiClient.getRequestMap("group.logout");
                                        params.put("groupid", group.getGroupid());
                                        showProgress(R.string.loading_wait);
                                        ApiClient.commonRequest(params).enqueue(callback);
                                    }
                                })
                                .show();
                    }
                }
            });
        } else {
            findViewById(R.id.group_rl_alias).setVisibility(View.GONE);
            findViewById(R.id.group_rl_quit).setVisibility(View.GONE);
            findViewById(R.id.group_rl_report).setVisibility(View.GONE);
        }
    }


    /**
     * Same alias sync as on the manager screen: it applies only to a matching groupid and ignores
     * null events or a null group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.GroupAliasEvent event) {
        if (event != null && group != null && group.getGroupid().equals(event.groupid)) {
            group.setAlias(event.alisa);
        }
    }
}
