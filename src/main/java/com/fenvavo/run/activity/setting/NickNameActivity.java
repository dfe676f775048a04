/*
 * Settings screen for editing the user's nickname. The field is prefilled from the cached user
 * info. submit, the save action, runs validateInput, which checks for an empty value, checks the
 * pattern and length through matcherUserName, and rejects emoji. A request is sent only when the
 * name differs from the cached one. On success, saveCallback writes the name into the cached user
 * info, saves it, shows a toast, finishes the screen and posts the user info on RxBus.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.MaxLengthFilter;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import java.util.Map;

public class NickNameActivity extends BaseActivity {
	
	private EditText nicknameEdit;
	/**
	 * Trimmed input captured by validateInput. submit and saveCallback read it afterwards, so
	 * validateInput must run first.
	 */
	private String nickname;
	
	public static Intent createIntent() {
		RouteBuilder rb = new RouteBuilder("setting.NICKNAME");
		return rb.toIntent();
	}
	
	private void initViews() {
		
		setTitle(getString(R.string.setting_nickname));
		nicknameEdit = findViewById(R.id.setting_nickname_edit);
		nicknameEdit.setText(AppContext.getInstance().getUserInfo().getNickname());
		// MaxLengthFilter caps input at 20, the same upper bound that matcherUserName enforces.
		InputFilter[] filters = {new MaxLengthFilter(20)};
		nicknameEdit.setFilters(filters);
	}
	
	private boolean validateInput() {
		boolean success = true;
		nickname = nicknameEdit.getText().toString().trim();
		// An empty name after trimming only moves focus back to the field. No toast is shown.
		if (nickname.isEmpty()) {
			nicknameEdit.requestFocus();
			success = false;
		} else if (!matcherUserName(nickname)) {
			AppContext.showToast(getString(R.string.setting_name_tip_error));
			success = false;
		} else if (CommonUtils.getInstance().containsEmoji(nickname)) {
			AppContext.showToast(getString(R.string.error_include));
			success = false;
		}
		return success;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_nickname;
	}
	
	@Override
	protected String getActionText() {
		return getString(R.string.save);
	}
	
	@Override
	protected void submit() {
		super.submit();
		
		if (validateInput()) {
			// Submitting the unchanged name shows a toast and sends no request.
			if (nickname.equals(AppContext.getInstance().getUserInfo().getNickname())) {
				AppContext.showToast(getString(R.string.tip_same_nickname));
			} else {
				Map params = ApiClient.getRequestMap("user.setuseroneinfo");
				params.put("nickname", nickname);
				// The request runs asynchronously, and saveCallback handles its response.
				ApiClient.commonRequest(params).enqueue(saveCallback);
			}
		}
	}
	
	private ApiCallback saveCallback = new ApiCallback(this) {
		@Override
		protected void onSuccess(Response response, JSONObject jsonObject) {
			// The cache is updated from the nickname field, which holds the value validated before
			// the request.
			AppContext.getInstance().getUserInfo().setNickname(nickname);
			AppContext.getInstance().saveUserInfo(AppContext.getInstance().getUserInfo());
			AppContext.showToast(NickNameActivity.this.getString(R.string.success_change));
			AppManager.getAppManager().finishActivity(NickNameActivity.this);
			// Subscribers on RxBus receive the updated user info object after the screen is
			// finished.
			RxBus.getDefault().post(AppContext.getInstance().getUserInfo());
		}
	};
	
	/**
	 * 验证用户名(昵称)：字母、汉字、数字、下划线、中划线的组合，长度4-20
	 *
	 * @param name 用户名
	 * @return true表示格式正确
	 */
	public boolean matcherUserName(String name) {
		boolean isMatcher = CommonUtils.getInstance().matcher("^[a-zA-Z0-9-_\u4e00-\u9fa5]+$", name);
		if (isMatcher) {
			int length = CommonUtils.getInstance().getStrLength(name);
			// The getStrLength count must be between 4 and 20 inclusive. A count of 3 or 21 is
			// rejected, and 4 and 20 pass.
			if (length < 4 || length > 20) {
				isMatcher = false;
			}
		}
		return isMatcher;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
}
