/*
 * Developer screen with one switch tied to the persisted "KS_DEBUG" flag, whose value also picks
 * the tip text. Moving the switch away from the stored value opens a dialog. Confirming inverts
 * the flag, logs the account out and exits the app; cancelling sets the switch and tip back from
 * the stored flag. The flag is written only on confirm, so while the dialog is open the switch can
 * show a state the stored value does not have.
 */
package com.fenvavo.run.activity.setting.developer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.kyleduo.switchbutton.SwitchButton;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

public class DeveloperActivity extends BaseActivity  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Builds the intent through the app router by the route name "setting.DEVELOPER" instead of
     * naming this class.
     */
    public static Intent createIntent() {
        return new RouteBuilder("setting.DEVELOPER")
                .toIntent();

    }

    private SwitchButton switchButton;
    private TextView tipText;


    private void initView() {
        setTitle("开发者模式");
        switchButton=findViewById(R.id.setting_developer_url);
        tipText = findViewById(R.id.setting_developer_url_tip);
        // The same expression appears in the cancel handler below; both must stay alike so the tip
        // always matches the stored flag.
        String tip = AppContext.getNoClearBoolean("KS_DEBUG",false) ?"测试服地址切换正式服：当前为 正式服":"测试服地址切换正式服：当前为 测试服";
        tipText.setText(tip);
        // Set before the listener is attached, so this initial state does not reach
        // onCheckedChanged.
        switchButton.setCheckedImmediately(AppContext.getNoClearBoolean("KS_DEBUG",false)?true:false);
        switchButton.setOnCheckedChangeListener(this);
    }

    private void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_developer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_developer_url:
                // Only a real change from the stored value opens the dialog. If resetting the
                // switch in the cancel handler fires this listener again, the two values match and
                // no second dialog appears.
                if(isChecked != AppContext.getNoClearBoolean("KS_DEBUG",false)){
                    new MaterialDialog.Builder(DeveloperActivity.this)
                            .backgroundColorRes(R.color.white)
                            .content("切换正式服或者测试服需要彻底Kill掉程序重启，点击确定杀死程序")
                            .contentColorRes(R.color.textPrimaryColor)
                            .positiveText(R.string.confirm)
                            .positiveColorRes(R.color.light_blue)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Inverts the stored value rather than writing isChecked;
                                    // behind the guard above, both give the same result.
                                    AppContext.setNoClearBoolean("KS_DEBUG",!AppContext.getNoClearBoolean("KS_DEBUG",false));
                                    AppContext.getInstance().accountLogout();
                                    dialog.dismiss();
                                    // Runs after the flag is written and the account is logged
                                    // out, because, as the dialog text tells the user, the switch
                                    // needs the app killed and restarted.
                                    AppManager.getAppManager().exitApp();
                                }
                            })
                            .negativeText(R.string.cancel)
                            .negativeColorRes(R.color.light_blue)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The flag was not touched, so reading it again restores both
                                    // the switch and the tip to the current state.
                                    switchButton.setCheckedImmediately(AppContext.getNoClearBoolean("KS_DEBUG",false)?true:false);
                                    String tip = AppContext.getNoClearBoolean("KS_DEBUG",false) ?"测试服地址切换正式服：当前为 正式服":"测试服地址切换正式服：当前为 测试服";
                                    tipText.setText(tip);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
        }
    }

}
