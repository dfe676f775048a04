/*
 * Feedback screen with a contact field and an opinion field capped at 200, plus a live counter.
 * submit runs validateInput, then shows a non-cancelable dialog with a single confirm button.
 * Confirming starts a background thread that zips recent logs and enqueues their upload. Its
 * finally block then posts sendFeedback to the UI thread, so the feedback request is sent even
 * when zipping fails. Both the upload and the feedback request report to feedbackCallback, which
 * tells them apart by their request tag.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.MaxLengthFilter;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.utils.LogFileUtils;
import io.chgocn.plug.utils.ZipUtils;
import io.chgocn.plug.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipOutputStream;

public class OpinionActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText contactEdit;
	private EditText opinionEdit;
	private TextView countView;
	private String contactInfo;
	private String opinionContent;
	/**
	 * Device prefix for the feedback text, rebuilt on every sendFeedback call.
	 */
	private String deviceInfo = "";
	private ScrollView scrollView;
	
	public static Intent createIntent() {
		RouteBuilder rb = new RouteBuilder("setting.OPINION");
		return rb.toIntent();
	}
	
	/**
	 * 提交反馈
	 */
	private void sendFeedback() {
		Map params = ApiClient.getRequestMap("user.feedback");
		// The message is the device prefix, then the contact part if there is one, then the
		// opinion text. With contact "abc" and text "hi", the content ends with the contact label,
		// abc, the feedback label and hi.
		deviceInfo = "平台：android，版本号：" + CommonUtils.getInstance().getVerName(this) + "，手机型号：" + Build.MODEL + "，";
		if (contactInfo != null && contactInfo.length() > 0) {
			params.put("content", deviceInfo + "联系方式：" + contactInfo + "，反馈内容：" + opinionContent);
		} else {
			params.put("content", deviceInfo + "反馈内容：" + opinionContent);
		}
		// The progress indicator is hidden again in feedbackCallback.onBeforeResponse.
		showProgress(R.string.loading_wait);
		ApiClient.commonRequest(params).enqueue(feedbackCallback);
	}
	
	private void initViews() {
		setTitle(getString(R.string.setting_opinion));
		contactEdit = findViewById(R.id.setting_contact_edit);
		opinionEdit = findViewById(R.id.opinion_edit);
		countView = findViewById(R.id.opinion_count);
		scrollView = findViewById(R.id.scrollView);
		// 200 matches the counter's denominator and the limit checked in validateInput.
		InputFilter[] filters = {new MaxLengthFilter(200)};
		opinionEdit.setFilters(filters);
		opinionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = opinionEdit.getText().toString();
				// The counter uses getStrLength on the full editor text, so ten counted characters
				// display as "10/200".
				countView.setText("" + CommonUtils.getInstance().getStrLength(content) + "/200");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
			
		});
		opinionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Scrolls to the bottom whenever the opinion field gains focus, bringing the
					// lower part of the form into view.
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
		});
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_opinion;
	}
	
	@Override
	protected String getActionText() {
		return getString(R.string.submit);
	}
	
	@Override
	protected void submit() {
		super.submit();
		if (validateInput()) {
			showUploadLogDialog();
		}
	}
	
	private boolean validateInput() {
		boolean success = true;
		opinionContent = opinionEdit.getText().toString();
		contactInfo = contactEdit.getText().toString();
		
		// Checks run in order and stop at the first failure, so only one toast appears per submit.
		if (contactInfo.isEmpty()) {
			AppContext.showToast(getString(R.string.setting_contact_hint));
			success = false;
		} else if (opinionContent.isEmpty()) {
			AppContext.showToast(getString(R.string.setting_opinion_hint));
			success = false;
		} else if (CommonUtils.getInstance().getStrLength(contactInfo) > 40) {
			AppContext.showToast(getString(R.string.tip_opinion_contact_length));
			success = false;
		} else if (CommonUtils.getInstance().getStrLength(opinionContent) > 200) {
			AppContext.showToast(getString(R.string.tip_opinion_content_length));
			success = false;
		} else if (CommonUtils.getInstance().containsEmoji(opinionContent) || CommonUtils.getInstance().containsEmoji(contactInfo)) {
			AppContext.showToast(getString(R.string.error_include));
			success = false;
		}
		return success;
	}
	
	/**
	 * Shared by the log upload and the feedback request. The request tag decides which branch of
	 * onSuccess runs.
	 */
	private ApiCallback feedbackCallback = new ApiCallback(this) {
		
		@Override
		protected void onSuccess(Response response, JSONObject jsonObject) {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(OpinionActivity.this)
					.backgroundColorRes(R.color.white)
					.contentColorRes(R.color.textPrimaryColor)
					.positiveText(R.string.confirm)
					.positiveColorRes(R.color.light_blue)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
							AppManager.getAppManager().finishActivity(OpinionActivity.class);
						}
					});
			// The tag selects the branch: "user.feedback" shows the success dialog, "uploadLog"
			// deletes the zip, and any other tag does nothing.
			switch ((String) response.request().tag()) {
				case "user.feedback":
					Logger.e("TAG", "user.feedback success");
					// Confirming this dialog finishes the screen through AppManager by class.
					builder.content(R.string.toast_opinion_success).show();
					break;
				case "uploadLog":
					// The zip at the output path is deleted once its upload succeeds.
					File file = new File(LogFileUtils.getLogFileOutputPath());
					if (file.exists()) {
						file.delete();
					}
					Logger.e("TAG", "uploadLog success");
					break;
			}
		}
		
		@Override
		protected void onBeforeResponse(Response response) {
			// Runs for every response through this callback, including the log upload, for which
			// no progress was shown.
			hiddenProgress();
		}
		
		@Override
		protected void showCodeMessage(String code, Response response, JSONObject jsonObject) {
			// Code "16" gets a specific toast. This override shows nothing for any other code.
			if (code.equals("16")) {
				AppContext.showToast(R.string.toast_opinion_count);
			}
		}
		
	};
	
	private void showUploadLogDialog() {
		new MaterialDialog.Builder(this)
				.backgroundColorRes(R.color.white)
				.title(R.string.tip)
				.content(R.string.tip_upload_log_choose)
				.contentColorRes(R.color.textPrimaryColor)
				.positiveText(R.string.confirm)
				.cancelable(false)
				.positiveColorRes(R.color.light_blue)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						// Zipping and the upload call run off the UI thread. runOnUiThread in the
						// finally block brings sendFeedback back to the UI thread.
						new Thread() {
							@Override
							public void run() {
								try {
									super.run();
									// Zips the log files that LogFileUtils returns into the file
									// at getLogFileOutputPath, with getCurrentLogRootPath passed
									// as the third argument.
									ZipUtils.zipFile(ZipUtils.pathToFile(LogFileUtils.getCurrentLogPaths(3)),
											new ZipOutputStream(new FileOutputStream(
													LogFileUtils.getLogFileOutputPath())),
											LogFileUtils.getCurrentLogRootPath());
									// The upload is only enqueued here. The feedback request below
									// does not wait for its result.
									ApiClient.uploadLog(new File(LogFileUtils.getLogFileOutputPath())).enqueue(feedbackCallback);
									
								} catch (IOException e) {
									// An IOException only prints a stack trace, and the finally
									// block still sends the feedback.
									e.printStackTrace();
								} finally {
									// 无论日志是否上传成功，都提交反馈
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											sendFeedback();
										}
									});
								}
							}
						}.start();
					}
				})
				.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	@Override
	public void onClick(View v) {
	
	}
}
