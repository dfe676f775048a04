/*
 * Shows one switch that mirrors the "sp_show_alive" value in AppContext; it defaults to on when
 * the key has never been set, and each toggle writes the new state back at once.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.kyleduo.switchbutton.SwitchButton;

import io.chgocn.plug.activity.BaseActivity;

public class SettingAliveActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    private SwitchButton aliveSwitch;
    /**
     * Holds only the value read at start-up; later toggles write to AppContext and leave this
     * field unchanged.
     */
    private boolean aliveEnabled;


    public static Intent createIntent() {
        return new RouteBuilder("setting.ALIVE").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_alive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setTitle(getString(R.string.setting_alive));
        aliveSwitch = findViewById(R.id.sb_alive);
        aliveSwitch.setOnCheckedChangeListener(this);
        // Reads the same key that onCheckedChanged writes, falling back to true.
        aliveEnabled =  AppContext.get("sp_show_alive", true);
        aliveSwitch.setCheckedImmediately(aliveEnabled);
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sb_alive:
                // Stores the switch's new state under the key that initViews reads, so the next
                // visit starts from it.
                if (isChecked) {
                    AppContext.set("sp_show_alive", true);
                } else {
                    AppContext.set("sp_show_alive", false);
                }
                break;
        }
    }
}
