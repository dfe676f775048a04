/*
 * Settings screen whose rows each open a sub-screen or run an action, but only for a logged-in
 * account; otherwise any row tap shows the login dialog instead. The toolbar menu builds the
 * user's QR code from the cached user info. The screen registers with EventBus in onCreate and
 * unregisters in onDestroy, so user-info events refresh the avatar only while the screen exists.
 * Both logging in and logging out restart at the login screen in a fresh task.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.qrcode.QRCodeDisplayActivity;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.activity.setting.developer.DeveloperActivity;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.QRCode;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.UpdateChecker;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the most recently shown login or logout dialog; each show replaces the reference.
     */
    private MaterialDialog dialog;
    private ImageView avatarView;
    /**
     * Created in initData and used only by the version-check row.
     */
    private UpdateChecker updateChecker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before any event can be delivered to onUpdateUserAcatarEvent and
        // is matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qrcode, menu);
        // Every field of the QR code is read from the cached user info at the moment of the tap,
        // so it reflects any edits made since the screen opened.
        menu.findItem(R.id.menu_qrcode).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                QRCode qrCode = new QRCode();
                qrCode.setTitle("我的二维码");
                qrCode.setAvatar(AppContext.getInstance().getUserInfo().getAvatar());
                qrCode.setName(AppContext.getInstance().getUserInfo().getNickname());
                // The description joins province and city with one space, for example "Zhejiang
                // Hangzhou".
                qrCode.setDesc(AppContext.getInstance().getUserInfo().getProvince() +" "
                        + AppContext.getInstance().getUserInfo().getCity());
                qrCode.setTip("使用示例应用扫描上面的二维码，关注我吧");
                qrCode.setGender(AppContext.getInstance().getUserInfo().getGender());
                // The encoded payload is {"service":"follow.follow","info":{"userid":<ksid>}},
                // serialized into the code string that QRCodeDisplayActivity receives.
                JSONObject object = new JSONObject();
                object.put("service", "follow.follow");
                JSONObject objectInfo = new JSONObject();
                objectInfo.put("userid",AppContext.getInstance().getUserInfo().getKsid());
                object.put("info", objectInfo);
                qrCode.setCodeStr(object.toJSONString());
                startActivity(QRCodeDisplayActivity.createIntent(qrCode));
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // EventBus keeps registered subscribers referenced, so without this the destroyed activity
        // would still receive events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /***
     * 初始化页面元素
     */
    private void initViews() {
        // 设置toolbar
        setTitle(getResources().getString(R.string.settings));
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.app_ver, CommonUtils.getInstance().getVerName(this), "",
                CommonUtils.getInstance().getVerCode(this)));
        // Every row routes to this activity's onClick, which branches on the view id.
        findViewById(R.id.setting_personal).setOnClickListener(this);
        findViewById(R.id.setting_voice).setOnClickListener(this);
        findViewById(R.id.setting_language).setOnClickListener(this);
        findViewById(R.id.setting_bind).setOnClickListener(this);
        findViewById(R.id.setting_opinion).setOnClickListener(this);
        findViewById(R.id.setting_faq).setOnClickListener(this);
        findViewById(R.id.setting_version_check).setOnClickListener(this);
        findViewById(R.id.setting_quit).setOnClickListener(this);
        findViewById(R.id.setting_locus).setOnClickListener(this);
        findViewById(R.id.setting_treadmill_anim).setOnClickListener(this);
        findViewById(R.id.setting_push).setOnClickListener(this);
        findViewById(R.id.setting_privacy).setOnClickListener(this);
        findViewById(R.id.setting_alive).setOnClickListener(this);

        avatarView = findViewById(R.id.setting_avatar);
    }

    private void initData() {
        // The avatar is loaded only for a logged-in account; otherwise the layout's default image
        // stays.
        updateChecker = new UpdateChecker(this, true);
        if (AppContext.getInstance().isAccountLogin()) {
            AvatarLoader.getInstance().setAvatar(AppContext.getInstance().getUserInfo().getGender(), AvatarLoader.DEFAULT_STYLE,
                    AppContext.getInstance().getUserInfo().getAvatar(), avatarView);
        }
    }

    /***
     * 显示提示登录dialog
     */
    private void showLoginDialog() {
        // Confirming starts LoginActivity with NEW_TASK and CLEAR_TASK, which clears the back
        // stack, including this screen; cancelling only dismisses the dialog.
        dialog = new MaterialDialog.Builder(this).title(R.string.login_msg)
                .content(R.string.login_msg_tip).backgroundColorRes(R.color.white)
                .contentColorRes(R.color.textPrimaryColor).positiveText(R.string.confirm)
                .positiveColorRes(R.color.light_blue).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        startActivity(LoginActivity.createIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }).negativeText(R.string.cancel).negativeColorRes(R.color.light_blue).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /***
     * 显示注销提示dialog
     */
    private void showLogoutDialog() {
        dialog = new MaterialDialog.Builder(this).backgroundColorRes(R.color.white)
                .content(R.string.setting_dialog_content).contentColorRes(R.color.textPrimaryColor)
                .positiveText(R.string.confirm).positiveColorRes(R.color.light_blue).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The account is logged out before the login screen starts, so that screen
                        // opens with no session; cancelling leaves the account untouched.
                        AppContext.getInstance().accountLogout();
                        dialog.dismiss();
                        startActivity(LoginActivity.createIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }).negativeText(R.string.cancel).negativeColorRes(R.color.light_blue).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // The login check runs on every tap, before the view id is looked at.
        if (!AppContext.getInstance().isAccountLogin()) {
            showLoginDialog();
        } else {
            switch (v.getId()) {
                // 开发者模式
                case R.id.setting_developer:
                    startActivity(DeveloperActivity.createIntent());
                    break;
                // 个人信息
                case R.id.setting_personal:
                    startActivity(PersonalActivity.createIntent());
                    break;
                // 声音设置
                case R.id.setting_voice:
                    startActivity(VoiceActivity.createIntent());
                    break;
                // 语言设置
                case R.id.setting_language:
                    startActivity(LanguageActivity.createIntent());
                    break;
                // 绑定
                case R.id.setting_bind:
                    startActivity(BindActivity.createIntent());
                    break;
                // 留言
                case R.id.setting_opinion:
                    startActivity(OpinionActivity.createIntent());
                    break;
                // FAQ
                case R.id.setting_faq:
                    startActivity(FAQActivity.createIntent());
                    break;
                // 检查更新
                case R.id.setting_version_check:
                    // Runs the update check in place instead of opening a new screen.
                    updateChecker.doKsCheckUpdateAction();
                    break;
                // 注销账号
                case R.id.setting_quit:
                    showLogoutDialog();
                    break;
                // 轨迹设置
                case R.id.setting_locus:
                    startActivity(LocusActivity.createIntent());
                    break;
                // 跑步机动画设置
                case R.id.setting_treadmill_anim:
                    startActivity(SettingTreadmillAnimActivity.createIntent());
                    break;
                // 消息推送
                case R.id.setting_push:
                    startActivity(SettingPushActivity.createIntent());
                    break;
                // 隐私设置
                case R.id.setting_privacy:
                    startActivity(SettingPrivacyActivity.createIntent());
                    break;
                case R.id.setting_alive:
                    startActivity(SettingAliveActivity.createIntent());
                default:
                    break;
            }
        }
    }

    /**
     * MAIN delivery puts the view update on the UI thread. The avatar is read from AppContext's
     * cached user info, not from the posted userInfo argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserAcatarEvent(KSUserInfo userInfo) {
        AvatarLoader.getInstance().setAvatar(AppContext.getInstance().getUserInfo().getGender(), AvatarLoader.DEFAULT_STYLE,
                AppContext.getInstance().getUserInfo().getAvatar(), avatarView);
    }
}
