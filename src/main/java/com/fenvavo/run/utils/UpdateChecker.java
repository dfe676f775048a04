/*
 * Checks the server for a newer app version and shows an update dialog. doKsCheckUpdateAction
 * sends the current version code through ApiClient2 and subscribes an observer chosen by
 * manualCheck. Manual checks get a ProgressSubscriber with an "already latest" toast; automatic
 * checks get a silent subscriber. Both hand a returned KsVersion to handleVersion, which shows
 * either a forced or an optional dialog that opens a download URL, the Samsung store or the
 * market. The remind-later button writes "update_checker_remind_time", which doKsCheckUpdateAction
 * reads to skip automatic checks.
 */
package com.fenvavo.run.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.entity.KsVersion;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.rxnet.ProgressSubscriber;

import io.chgocn.plug.util.Log2;
import io.chgocn.plug.activity.BaseActivity;

/**
 * 检查最新版本
 */

public class UpdateChecker
{
	private Context context;
	/**
	 * True when the user asked for the check. It bypasses the seven-day wait, adds the progress
	 * and error handling, and hides the remind-later button.
	 */
	private boolean manualCheck;

	private MaterialDialog dialog;

	public UpdateChecker(Context context, boolean manualCheck) {
		this.context = context;
		this.manualCheck = manualCheck;
	}

	public void doKsCheckUpdateAction() {

		// A stored value of 0 (never set) puts the elapsed time far above the threshold, so the
		// first automatic check goes ahead.
		long lastRemindTimes = AppContext.getNoClearLong("update_checker_remind_time", 0);

		// 距上次"一周后提醒"已超过 7 天，或手动检查
		if (System.currentTimeMillis() - lastRemindTimes > 604800000L || manualCheck)
		{
			ApiClient2.getInstance().versionCheck(CommonUtils.getInstance().getVerCode(context))
					.subscribe(createObserver());
		}
	}

	private rx.Subscriber<KsVersion> createObserver() {
		if (manualCheck)
		{
			return new ProgressSubscriber<KsVersion>(context) {
				@Override
				public void onCompleted()
				{
					super.onCompleted();
				}

				@Override
				public void onError(Throwable e)
				{
					super.onError(e);
					// Server error code "15" is read as "no newer version"; any other error gets
					// only ProgressSubscriber's own handling.
					if (e instanceof KsApiException && ((KsApiException) e).getCode().equals("15") ) {
						AppContext.showToast("已是最新版本！");
					}
				}

				@Override
				public void onNext(KsVersion ksVersion)
				{
					super.onNext(ksVersion);
					handleVersion(ksVersion);
				}
			};
		}
		else
		{
			// Automatic checks ignore completion and errors, so a failed background check shows
			// nothing to the user.
			return new rx.Subscriber<KsVersion>() {
				@Override
				public void onCompleted()
				{
				}

				@Override
				public void onError(Throwable e)
				{
				}

				@Override
				public void onNext(KsVersion ksVersion)
				{
					handleVersion(ksVersion);
				}
			};
		}
	}

	private void handleVersion(final KsVersion ksVersion)
	{
		try
		{
			// A mustUpdate of 1 gives a dialog that can't be cancelled and has only the update
			// button. It is kept in the dialog field so callers can reach it through getDialog.
			if (ksVersion.getMustUpdate() == 1)
			{
				this.dialog = new MaterialDialog.Builder(context)
						.title("重要提示")
						.cancelable(false)
						.content(context.getString(R.string.tip_must_update, CommonUtils.getInstance().getVerName(context), ksVersion.getVersionName()))
						.theme(Theme.LIGHT)
						.positiveText(R.string.update)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog)
							{
								Log.e("UpdateChecker", "MANUFACTURER:" + Build.MANUFACTURER);
								// An empty URL falls back to a store page. Build.MANUFACTURER must
								// equal "samsung" exactly, case included, to pick the Samsung
								// store.
								if (TextUtils.isEmpty(ksVersion.getUrl()))
								{
									if (Build.MANUFACTURER.equals("samsung"))
									{
										goToSamsungMarket("com.fenvavo.run");
									}
									else
									{
										openMarket("com.fenvavo.run");
									}
								}
								else
								{
									openDownloadUrl(ksVersion.getUrl());
								}
							}

						}).show();
			}
			else
			{
				MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
						.title(R.string.UMUpdateTitle)
						.content("最新版本: " + ksVersion.getVersionName() + "\n\n" + ksVersion.getDescribe())
						.theme(Theme.LIGHT)
						.positiveText(R.string.update)
						.negativeText(R.string.cancel)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onNeutral(MaterialDialog dialog)
							{
								// Saving the current time here makes doKsCheckUpdateAction skip
								// automatic checks for the next seven days.
								AppContext.setNoClearLong("update_checker_remind_time", System.currentTimeMillis());
							}

							@Override
							public void onPositive(MaterialDialog dialog)
							{
								Log.e("UpdateChecker", "MANUFACTURER:" + Build.MANUFACTURER);
									if (Build.MANUFACTURER.equals("samsung"))
									{
										goToSamsungMarket("com.fenvavo.run");
									}
									else
									{
										openMarket("com.fenvavo.run");
									}
							}

							@Override
							public void onNegative(MaterialDialog dialog)
							{
								dialog.dismiss();
							}
						});
				if (!manualCheck) // 非手动检查更新才显示 【提醒我一周后更新】
				{
					builder.neutralText(R.string.remind_after_one_week2update);
				}
				builder.show();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log2.e("UpdateChecker", e.getMessage());
		}
	}

	private void openDownloadUrl(String downloadUrl)
	{
		try
		{

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(downloadUrl); // 下载地址之类的
			// The next call casts context to BaseActivity, so the checker needs an activity of
			// that type; the result comes back with request code 25, the same code used by the two
			// store openers.
			intent.setData(content_url);
			((BaseActivity) context).startActivityForResult(intent, 25);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void openMarket(String packageName)
	{
		try
		{
			String uriString = "market://details?id=" + packageName;
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
			((BaseActivity) context).startActivityForResult(it, 25);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public MaterialDialog getDialog()
	{
		return dialog;
	}

	public void goToSamsungMarket(String packageName)
	{
		Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName);
		Intent intent = new Intent();
		intent.setClassName("com.sec.android.app.samsungapps",
				"com.sec.android.app.samsungapps.Main");
		intent.setData(uri);
		try
		{
			((BaseActivity) context).startActivityForResult(intent, 25);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
