/*
 * Settings screen for choosing the display language: follow the system (code 0), Chinese (1) or
 * English (2). onClick maps each row to its code, and setLanguage applies the matching Locale to
 * the resource configuration and stores the code under "language" in AppContext. setCheckBox keeps
 * the three boxes in step with the code. initViews runs after super.onCreate so the checkbox
 * fields are set before any click reaches setLanguage.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;

import io.chgocn.plug.activity.BaseActivity;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {
	
	private CheckBox systemCheckBox;
	private CheckBox chineseCheckBox;
	private CheckBox englishCheckBox;
	/**
	 * Current language code: 0 system, 1 Chinese, 2 English. initViews loads it from AppContext
	 * and setLanguage replaces it.
	 */
	private int selectedLanguage = 0;
	
	/**
	 * 切换语言
	 * 0--跟随系统语言切换，1--中文，2--英文
 	 */
	private void setLanguage(int type) {
		// Tapping the row that is already selected returns early, so the configuration is not
		// rewritten and nothing is stored.
		if (selectedLanguage == type) {
			return;
		}
		selectedLanguage = type;
		setCheckBox(type);
		// The Configuration is changed in place and then pushed with updateConfiguration. Views
		// already on screen are not rebuilt by this method.
		Configuration config = getResources().getConfiguration();
		switch (type) {
			case 0:
				systemCheckBox.setChecked(true);
				config.locale = Locale.getDefault();
				break;
			case 1:
				chineseCheckBox.setChecked(true);
				config.locale = Locale.CHINESE;
				break;
			case 2:
				englishCheckBox.setChecked(true);
				config.locale = Locale.ENGLISH;
				break;
			default:
				break;
		}
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		// Storing the code lets initViews restore the same tick the next time the screen opens.
		AppContext.set("language", selectedLanguage);
	}
	
	public static Intent createIntent() {
		RouteBuilder rb = new RouteBuilder("setting.LANGUAGE");
		return rb.toIntent();
	}
	
	private void initViews() {
		setTitle(getString(R.string.setting_language));
		findViewById(R.id.language_rl_system).setOnClickListener(this);
		findViewById(R.id.language_rl_ch).setOnClickListener(this);
		findViewById(R.id.language_rl_en).setOnClickListener(this);
		systemCheckBox = findViewById(R.id.language_cb_system);
		chineseCheckBox = findViewById(R.id.language_cb_ch);
		englishCheckBox = findViewById(R.id.language_cb_en);
		// Falls back to 0, follow the system, when no code has been stored yet.
		selectedLanguage = AppContext.get("language", 0);
		setCheckBox(selectedLanguage);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_language;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.language_rl_system:
				setLanguage(0);
				break;
			case R.id.language_rl_ch:
				setLanguage(1);
				break;
			case R.id.language_rl_en:
				setLanguage(2);
				break;
			default:
				break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	/**
	 * Clears all three boxes first, then ticks the one for the code. For example, 2 leaves only
	 * English checked, and an unknown code leaves every box cleared.
	 */
	public void setCheckBox(int languageSwitch) {
		systemCheckBox.setChecked(false);
		chineseCheckBox.setChecked(false);
		englishCheckBox.setChecked(false);
		switch (languageSwitch) {
			case 0:
				systemCheckBox.setChecked(true);
				break;
			case 1:
				chineseCheckBox.setChecked(true);
				break;
			case 2:
				englishCheckBox.setChecked(true);
				break;
			default:
				break;
		}
	}
}
