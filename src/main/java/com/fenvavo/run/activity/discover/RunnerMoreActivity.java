/*
 * Shows settings for another runner: their id, a QR code for following them, an alias editor, a
 * report popup and a blacklist switch. onCreate runs initData first, which reads the user info and
 * target id from the intent and builds one shared network callback; then initViews and initPopup
 * bind views and handlers that depend on userInfo, userId and blackCallback, so that order must
 * hold. Blacklist and report requests all go through that callback, which tells them apart by the
 * request tag. Going back returns RESULT_OK only if the blacklist state changed, and alias edits
 * arrive through an EventBus subscription that lives as long as the activity.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.qrcode.QRCodeDisplayActivity;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.QRCode;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;

import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RunnerMoreActivity extends BaseActivity {

    /**
     * The popup and its slide animation are built once in initPopup and reused on every report
     * click.
     */
    private PopupWindow popupWindow;
    private View popupView;
    private LinearLayout popupSelectLayout;
    private TranslateAnimation slideAnimation;

    private KSUserInfo userInfo;

    private String userId;

    private ApiCallback blackCallback;
    /**
     * blackState starts as the original black value and changes only on a successful add or
     * remove; onBackPressed compares it with userInfo's value to pick the result code.
     */
    private String blackState;

    public static Intent createIntent() {
        return new RouteBuilder("discover.RUNNER_MORE").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_runner_more;
    }

    private void initViews() {


        setTitle(getString(R.string.friend_setting));
        TextView friend_ks = findViewById(R.id.runner_more_ksid);
        friend_ks.setText(getString(R.string.friend_detail_ks) + userInfo.getKsid());

        findViewById(R.id.runner_more_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 自己中转跳转关注页面的二维码
                QRCode qrCode = new QRCode();
                qrCode.setTitle("他的二维码");
                qrCode.setAvatar(userInfo.getAvatar());
                qrCode.setName(userInfo.getNickname());
                qrCode.setDesc(userInfo.getProvince() + " " + userInfo.getCity());
                qrCode.setTip("使用示例应用扫描上面的二维码，关注我吧");
                qrCode.setGender(userInfo.getGender());


                // The QR payload is JSON of the form
                // {"service":"follow.follow","info":{"userid":<ksid>}}, serialised into the code
                // string.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("service", "follow.follow");
                JSONObject serviceData = new JSONObject();
                serviceData.put("userid", userInfo.getKsid());
                jsonObject.put("info", serviceData);

                qrCode.setCodeStr(jsonObject.toJSONString());

                startActivity(QRCodeDisplayActivity.createIntent(qrCode));
            }
        });

        ((TextView) findViewById(R.id.runner_more_alias_content)).setText(userInfo.getAlias().isEmpty() ? userInfo.getNickname() : userInfo.getAlias());
        // The alias label falls back to the nickname when the alias is empty. The alias screen
        // gets the full userInfo with type runner, and its result comes back through
        // onRunnerAliasEvent.
        findViewById(R.id.runner_more_rl_alias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RunnerAliasActivity.createIntent().putExtra("userInfo",userInfo).putExtra("type","runner"));
            }
        });

        findViewById(R.id.runner_more_rl_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup fills the window and is centred on the root; the select panel replays
                // its slide-up animation on every opening.
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation((View) findViewById(R.id.runner_more_root), Gravity.CENTER, 0, 0);
                popupSelectLayout.startAnimation(slideAnimation);
            }
        });

        blackState = userInfo.getBlack();
        // Black value "0" hides the whole blacklist row, "1" shows it unchecked and "2" shows it
        // checked; any other value shows the row and leaves the switch untouched.
        if (userInfo.getBlack().equals("0")) {
            findViewById(R.id.black_rl).setVisibility(View.GONE);
        } else {
            findViewById(R.id.black_rl).setVisibility(View.VISIBLE);
           final SwitchButton blackSwitch = findViewById(R.id.runner_more_black);

            if (userInfo.getBlack().equals("1")) {
                blackSwitch.setChecked(false);
            } else if (userInfo.getBlack().equals("2")) {
                blackSwitch.setChecked(true);
            }
            // The listener is attached after the initial setChecked, so setting the starting state
            // sends no request. Each toggle shows progress and sends add or remove with userId,
            // the separate userid extra, not the ksid.
            blackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showProgress(R.string.loading_wait);
                    if (isChecked) {
                        Map<String, String> params = ApiClient.getRequestMap("user.addBlack");
                        params.put("userid", userId);
                        ApiClient.commonRequest(params).enqueue(blackCallback);
                    } else {
                        Map<String, String> params = ApiClient.getRequestMap("user.removeBlack");
                        params.put("userid", userId);
                        ApiClient.commonRequest(params).enqueue(blackCallback);
                    }
                }
            });
        }

    }

    private void initData() {

        // userInfo drives what is displayed, while userId is the id sent in the blacklist and
        // report requests.
        userInfo = (KSUserInfo) getIntent().getExtras().getSerializable("userInfo");
        userId = getIntent().getExtras().getString("userid");


        blackCallback = new ApiCallback(RunnerMoreActivity.this) {

            @Override
            protected void onBeforeResponse(Response response) {
                // Hides the progress dialog that every sender of this callback shows before
                // enqueueing.
                hiddenProgress();
            }

            @Override
            protected void onSuccess(Response response, JSONObject responseObj) {
                // The tag is matched against the method names. For add and remove, an empty msg
                // counts as success and sets blackState to "2" or "1", matching the switch; a
                // non-empty msg is shown as is and blackState keeps its old value.
                String method = (String) response.request().tag();
                switch (method) {
                    case "user.addBlack":
                        String addBlackString = responseObj.getString("msg");
                        if (addBlackString.isEmpty()) {
                            blackState = "2";
                            AppContext.showToast("已经添加黑名单");
                        } else {
                            AppContext.showToast(responseObj.getString("msg"));
                        }
                        break;
                    case "user.removeBlack":
                        String removeBlackString = responseObj.getString("msg");
                        if (removeBlackString.isEmpty()) {
                            blackState = "1";
                            AppContext.showToast("已经移除黑名单");
                        } else {
                            AppContext.showToast(responseObj.getString("msg"));
                        }
                        break;
                    case "user.report":
                        // Report responses show the success toast without checking msg.
                        AppContext.showToast("举报成功");
                        break;
                }
            }
        };
    }

    private void initPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_friend_setting, null, true);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupSelectLayout = popupView.findViewById(R.id.popup_select);
        // The panel slides from 196dp below its resting place up to 0 over 300 ms, and fillAfter
        // keeps it at the end position.
        slideAnimation = new TranslateAnimation(0, 0,
                CommonUtils.getInstance().dip2px(this, 196), 0
        );
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(300);

        Button popup_first = popupView.findViewById(R.id.popup_btn_first);
        popup_first.setText(getString(R.string.friend_detail_tip_ad));
        popup_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Report type "1" comes from the first button and "2" from the second. The popup
                // closes before the request, and the reply is handled in blackCallback's
                // user.report branch.
                Map<String, String> params = ApiClient.getRequestMap("user.report");
                params.put("userid", userId);
                params.put("type", "1");
                showProgress(R.string.loading_wait);
                ApiClient.commonRequest(params).enqueue(blackCallback);
            }
        });

        Button popup_second = popupView.findViewById(R.id.popup_btn_second);
        popup_second.setText(getString(R.string.friend_detail_tip_sex));
        popup_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Map<String, String> params = ApiClient.getRequestMap("user.report");
                params.put("userid", userId);
                params.put("type", "2");
                showProgress(R.string.loading_wait);
                ApiClient.commonRequest(params).enqueue(blackCallback);
            }
        });
        ((Button) popupView.findViewById(R.id.popup_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button and a tap on the popup root both close the popup without
                // sending anything.
                popupWindow.dismiss();
            }
        });

        ((RelativeLayout) popupView.findViewById(R.id.popup_root)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Example: the original value is "1"; a successful add makes blackState "2", giving
        // RESULT_OK. A later successful remove brings it back to "1", giving RESULT_CANCELED.
        if (!blackState.equals(userInfo.getBlack())) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so alias events reach this screen only
        // while it exists.
        EventBus.getDefault().register(this);

        initData();
        initViews();
        initPopup();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {
        // Only events whose ksid matches this runner update the stored alias and the visible
        // label.
        if (event != null) {
            if (event.ksid.equals(userInfo.getKsid())) {
                userInfo.setAlias(event.alisa);
                ((TextView) findViewById(R.id.runner_more_alias_content)).setText(event.alisa);
            }
        }
    }
}
