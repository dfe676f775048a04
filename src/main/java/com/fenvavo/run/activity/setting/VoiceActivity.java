/*
 * Edits voice announcement settings stored in the shared UserConfig as "1"/"0" flags joined by
 * underscores. voice_range holds two flags (outdoor run, treadmill) and voice_content holds four
 * (total time, last kilometer, average speed, current heart rate). initViews splits both strings
 * to set the switches, and onCheckedChanged records each change. Range flags are rewritten in the
 * config string right away, while content flags stay in voiceContentFlags until onDestroy joins
 * them back and saves the config.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.dao.UserConfig;
import com.kyleduo.switchbutton.SwitchButton;

import io.chgocn.plug.activity.BaseActivity;

/**
 * 设置 - 语音
 */
public class VoiceActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Split from voice_content in initViews and joined back in onDestroy, so both steps need all
     * four entries.
     */
    private String voiceContentFlags[];
    private CheckBox girlCheckBox, boyCheckBox;
    private SwitchButton allTimeSwitch, lastKilometerSwitch, averageSpeedSwitch,
            currentHrSwitch, outdoorRunSwitch, runningMachineSwitch;

    public static Intent createIntent() {
        return new com.fenvavo.run.router.intent.RouteBuilder("setting.VOICE")

                .toIntent();
    }




    private void initViews() {
        setTitle(getString(R.string.setting_voice));

        girlCheckBox = findViewById(R.id.voice_cb_girl);
        boyCheckBox = findViewById(R.id.voice_cb_boy);

        allTimeSwitch = findViewById(R.id.voice_sb_all_time);
        lastKilometerSwitch = findViewById(R.id.voice_sb_last_kilometer);
        averageSpeedSwitch = findViewById(R.id.voice_sb_average_speed);
        currentHrSwitch = findViewById(R.id.voice_sb_current_hr);
        outdoorRunSwitch = findViewById(R.id.voice_sb_outdoor_run);
        runningMachineSwitch = findViewById(R.id.voice_sb_running_machine);

        boyCheckBox.setOnClickListener(this);

        outdoorRunSwitch.setOnCheckedChangeListener(this);
        runningMachineSwitch.setOnCheckedChangeListener(this);

        allTimeSwitch.setOnCheckedChangeListener(this);
        lastKilometerSwitch.setOnCheckedChangeListener(this);
        averageSpeedSwitch.setOnCheckedChangeListener(this);
        currentHrSwitch.setOnCheckedChangeListener(this);

        // The two strings must split into at least two and four parts; for example, "1_0" turns
        // the outdoor switch on and the treadmill switch off.
        String voiceRange[] = userConfig.getVoice_range().split("_");
        voiceContentFlags = userConfig.getVoice_content().split("_");

        outdoorRunSwitch.setCheckedImmediately(voiceRange[0].equals("1"));
        runningMachineSwitch.setCheckedImmediately(voiceRange[1].equals("1"));

        allTimeSwitch.setCheckedImmediately(voiceContentFlags[0].equals("1"));
        lastKilometerSwitch.setCheckedImmediately(voiceContentFlags[1].equals("1"));
        averageSpeedSwitch.setCheckedImmediately(voiceContentFlags[2].equals("1"));
        currentHrSwitch.setCheckedImmediately(voiceContentFlags[3].equals("1"));
    }



    private UserConfig userConfig;

    private void loadUserConfig() {
        // Makes the hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        userConfig = AppContext.getInstance().getUserConfig();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_voice;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Events from any other view fall through with no change.
        switch (buttonView.getId()) {
            // The ^\d pattern replaces only the leading digit, the outdoor flag, so "0_1" becomes
            // "1_1" when checked.
            case R.id.voice_sb_outdoor_run:
                //修改本地保存
                userConfig.setVoice_range(userConfig.getVoice_range().replaceAll("^\\d", isChecked ? "1" : "0"));
                break;
            case R.id.voice_sb_running_machine:
                // The \d$ pattern replaces only the trailing digit, the treadmill flag, so "1_1"
                // becomes "1_0" when unchecked.
                userConfig.setVoice_range(userConfig.getVoice_range().replaceAll("\\d$", isChecked ? "1" : "0"));
                break;

            case R.id.voice_sb_all_time:
                // Content flags change only in the array; the config sees them when onDestroy
                // rebuilds the string.
                voiceContentFlags[0] = isChecked ? "1" : "0";
                break;
            case R.id.voice_sb_last_kilometer:
                voiceContentFlags[1] = isChecked ? "1" : "0";
                break;
            case R.id.voice_sb_average_speed:
                voiceContentFlags[2] = isChecked ? "1" : "0";
                break;
            case R.id.voice_sb_current_hr:
                voiceContentFlags[3] = isChecked ? "1" : "0";
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUserConfig();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Joins the flags in the order initViews read them; for example, {"1","0","1","1"} gives
        // "1_0_1_1".
        String content = voiceContentFlags[0] + "_"
                + voiceContentFlags[1] + "_"
                + voiceContentFlags[2] + "_"
                + voiceContentFlags[3];

        userConfig.setVoice_content(content);

        AppContext.getInstance().saveUserConfig(userConfig);
        super.onDestroy();
    }
}
