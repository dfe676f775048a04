/*
 * Shows four push-notification switches (new fans, group applications, group activity, plan
 * reminders) backed by the shared UserConfig, where "1" means on and "0" means off. onCreate first
 * draws the cached values, then fetches the server's settings, copies them into the config and
 * redraws. A tap on any switch sends all four current states to the server and tags the changed
 * one with 0 to 3. Success stores only that flag locally, and failure flips the switch back. The
 * config is saved again when the screen is destroyed.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.dao.UserConfig;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.rxnet.ProgressSubscriber;
import com.kyleduo.switchbutton.SwitchButton;

import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;

public class SettingPushActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private SwitchButton fansSwitch, groupSwitch, activitySwitch, planSwitch;
    private UserConfig userConfig;

    public static Intent createIntent() {
        return new com.fenvavo.run.router.intent.RouteBuilder("setting.PUSH")
                .toIntent();
    }

    /**
     * Fields are written in onNext but saved and shown only in onCompleted, so a failed fetch
     * leaves the cached switch states on screen.
     */
    private void loadPushSettings() {
        ApiClient2.getInstance().getPushControl().subscribe(new ProgressSubscriber<JSONObject>(this) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                AppContext.getInstance().saveUserConfig(userConfig);
                refreshSwitches();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                super.onNext(jsonObject);
                userConfig.setPush_fans(jsonObject.getString("new_fans"));
                userConfig.setPush_group(jsonObject.getString("group_apply"));
                userConfig.setPush_activity(jsonObject.getString("group_activity"));
                userConfig.setPush_plan(jsonObject.getString("remind_plan"));
            }
        });
    }

    /**
     * Requests are tied to clicks, not checked-change events, so programmatic changes from
     * refreshSwitches and from the error rollback never send another request.
     */
    private void initViews() {
        setTitle(getString(R.string.setting_push));
        fansSwitch = findViewById(R.id.push_sb_fans);
        groupSwitch = findViewById(R.id.push_sb_group);
        activitySwitch = findViewById(R.id.push_sb_activity);
        planSwitch = findViewById(R.id.push_sb_plan);

        fansSwitch.setOnCheckedChangeListener(this);
        groupSwitch.setOnCheckedChangeListener(this);
        activitySwitch.setOnCheckedChangeListener(this);
        planSwitch.setOnCheckedChangeListener(this);

        refreshSwitches();

        fansSwitch.setOnClickListener(this);
        groupSwitch.setOnClickListener(this);
        activitySwitch.setOnClickListener(this);
        planSwitch.setOnClickListener(this);
    }

    /**
     * setCheckedImmediately sets each switch without its animation; any value other than "1", such
     * as "0", shows as off.
     */
    private void refreshSwitches() {
        Logger.e("TAG", "setChecked()");
        fansSwitch.setCheckedImmediately(userConfig.getPush_fans().equals("1"));
        groupSwitch.setCheckedImmediately(userConfig.getPush_group().equals("1"));
        activitySwitch.setCheckedImmediately(userConfig.getPush_activity().equals("1"));
        planSwitch.setCheckedImmediately(userConfig.getPush_plan().equals("1"));
    }

    private void loadUserConfig() {
        userConfig = AppContext.getInstance().getUserConfig();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_push;
    }

    /**
     * Maps a switch state to the string form that the server and config use: true gives "1" and
     * false gives "0".
     */
    public String isChecked(boolean isChecked) {
        return isChecked ? "1" : "0";
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        // Each case sends the same four current states; only the last argument differs, naming the
        // tapped switch for the rollback and the local update.
        switch (v.getId()) {
            case R.id.push_sb_fans:
                setPushControl(isChecked(fansSwitch.isChecked()), isChecked(groupSwitch.isChecked()), isChecked(activitySwitch.isChecked()), isChecked(planSwitch.isChecked()), 0);
                break;
            case R.id.push_sb_group:
                setPushControl(isChecked(fansSwitch.isChecked()), isChecked(groupSwitch.isChecked()), isChecked(activitySwitch.isChecked()), isChecked(planSwitch.isChecked()), 1);
                break;
            case R.id.push_sb_activity:
                setPushControl(isChecked(fansSwitch.isChecked()), isChecked(groupSwitch.isChecked()), isChecked(activitySwitch.isChecked()), isChecked(planSwitch.isChecked()), 2);
                break;
            case R.id.push_sb_plan:
                setPushControl(isChecked(fansSwitch.isChecked()), isChecked(groupSwitch.isChecked()), isChecked(activitySwitch.isChecked()), isChecked(planSwitch.isChecked()), 3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config must be loaded before initViews, because refreshSwitches reads it to set the
        // initial states.
        loadUserConfig();
        initViews();
        loadPushSettings();
    }

    @Override
    protected void onDestroy() {
        // Persists everything fetched or changed during the visit, including changes written after
        // the last save in onCompleted.
        AppContext.getInstance().saveUserConfig(userConfig);
        super.onDestroy();
    }


    /**
     * The four strings are the full new state, sent in one request; type picks the single switch
     * that changed: 0 fans, 1 group, 2 activity, 3 plan. For example, turning the group switch on
     * while the others are off sends "0","1","0","0" with type 1.
     */
    public void setPushControl(final String new_fans, final String group_apply, final String group_activity, final String remind_plan, final int type) {

        ApiClient2.getInstance().setPushControl(new_fans, group_apply, group_activity, remind_plan)
                .subscribe(new ProgressSubscriber<JSONObject>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // revert the switch that failed to update on the server
                        switch (type) {
                            case 0:
                                fansSwitch.setChecked(!fansSwitch.isChecked());
                                break;
                            case 1:
                                groupSwitch.setChecked(!groupSwitch.isChecked());
                                break;
                            case 2:
                                activitySwitch.setChecked(!activitySwitch.isChecked());
                                break;
                            case 3:
                                planSwitch.setChecked(!planSwitch.isChecked());
                                break;
                            default:
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        super.onNext(jsonObject);
                        // Under RxJava's subscribe, an exception thrown from onNext is delivered
                        // to onError, so a non-zero server code reverts the switch just as a
                        // network failure does.
                        if (!jsonObject.getString("code").equals("0"))
                            throw new KsApiException(jsonObject.getString("code"), jsonObject.getString("msg"));

                        // Only the tapped switch's flag is copied into the config; the other three
                        // were sent unchanged.
                        switch (type) {
                            case 0:
                                userConfig.setPush_fans(new_fans);
                                break;
                            case 1:
                                userConfig.setPush_group(group_apply);
                                break;
                            case 2:
                                userConfig.setPush_activity(group_activity);
                                break;
                            case 3:
                                userConfig.setPush_plan(remind_plan);
                                break;
                        }
                    }
                });
    }

}
