/*
 * Wraps ShareSDK setup for Sina Weibo, QQ, Wechat and Wechat Moments: it registers per-platform
 * developer info, hands out Platform objects for sharing or third-party login with a result
 * listener attached, and clears stored accounts. Every getSharePlatform and getLoginPlatform
 * overload funnels into getSNSPlatform, which initialises the SDK, registers the map built by
 * getPlatformDevInfo and attaches a listener. ShareActionListener turns the SDK's cancel, complete
 * and error callbacks into Messages posted through UIHandler back to itself; handleMessage then
 * calls an overridable hook and shows a toast built from the platform id and action code.
 * UserInfoListener also posts the result map so handleCompleteUserInfo can read it.
 */
package com.fenvavo.plug.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class ShareHelper {

	/**
	 * Log tag used by the listener callbacks below.
	 */
	static private final String TAG = ShareHelper.class.getSimpleName();

	/**
	 * 用来分享的平台
	 * */
	public static Platform getSharePlatform(Context context, String platformName) {
		// A null listener makes getSNSPlatform attach a default ShareActionListener.
		return getSharePlatform(context, platformName, null);
	}

	public static Platform getSharePlatform(Context context,
			String platformName, ShareActionListener listener) {
		return getSNSPlatform(context, platformName, listener);
	}

	public static Platform getSharePlatform(Context context,
			String platformName, boolean bypassApproval) {
		// Unlike the two-argument overloads, this path lets the caller pick the bypass-approval
		// Wechat dev info.
		return getSharePlatform(context, platformName, null, bypassApproval);
	}

	public static Platform getSharePlatform(Context context,
			String platformName, ShareActionListener listener,
			boolean bypassApproval) {
		return getSNSPlatform(context, platformName, listener, bypassApproval);
	}

	/**
	 * 用来登录第三方平台
	 * */
	public static Platform getLoginPlatform(Context context, String platformName) {
		return getLoginPlatform(context, platformName, null);
	}

	public static Platform getLoginPlatform(Context context,
			String platformName, UserInfoListener listener) {
		// Login always gets a UserInfoListener, so a completed login also posts the result map as
		// message 4.
		if (listener == null) {
			listener = new UserInfoListener(context);
		}
		return getSNSPlatform(context, platformName, listener);
	}

	/**
	 * 统一化初始化各个平台 ShareSDK 相关信息
	 * */
	public static void initLoginShareSDK(Context context) {
		// Registers dev info for Weibo, QQ and Wechat only; Wechat Moments is added by
		// initAllShareSDK or initWechatShareSDK.
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME,
				getPlatformDevInfo(SinaWeibo.NAME, false));
		ShareSDK.setPlatformDevInfo(QQ.NAME,
				getPlatformDevInfo(QQ.NAME, false));
		ShareSDK.setPlatformDevInfo(Wechat.NAME,
				getPlatformDevInfo(Wechat.NAME, false));
	}

	public static void initWechatShareSDK(Context context) {
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
		// One map is shared by Wechat and Wechat Moments, so both get Id 1 and the same
		// credentials.
		HashMap<String, Object> wechatDevInfo = getPlatformDevInfo(
				Wechat.NAME, false);
		ShareSDK.setPlatformDevInfo(Wechat.NAME, wechatDevInfo);
		ShareSDK.setPlatformDevInfo(WechatMoments.NAME, wechatDevInfo);
	}

	public static void initAllShareSDK(Context context) {
		// Order matters only in that the SDK is initialised by initLoginShareSDK before Moments
		// info is set.
		initLoginShareSDK(context);
		ShareSDK.setPlatformDevInfo(WechatMoments.NAME,
				getPlatformDevInfo(WechatMoments.NAME, false));
	}

	/**
	 * Id：1是微信、2是qq、3是新浪、4是绕过审核的微信好友、5是绕过审核的微信朋友圈
	 * */
	public static HashMap<String, Object> getPlatformDevInfo(
			String platformName, boolean bypassApproval) {
		// An unrecognised platform name falls through every branch and yields an empty map; a null
		// name throws at the first equalsIgnoreCase.
		HashMap<String, Object> data = new HashMap<String, Object>();
		if (platformName.equalsIgnoreCase(Wechat.NAME)
				|| platformName.equalsIgnoreCase(WechatMoments.NAME)) {
			// Bypass only changes Id and SortId for Wechat: for example Wechat gives 4, Moments
			// gives 5, while without bypass both give 1.
			if (bypassApproval) {
				if (platformName.equalsIgnoreCase(Wechat.NAME)) {
					data.put("Id", 4);
					data.put("SortId", 4);
					data.put("BypassApproval", true);
				} else {
					data.put("Id", 5);
					data.put("SortId", 5);
					data.put("BypassApproval", true);
				}
			} else {
				data.put("Id", 1);
				data.put("SortId", 1);
				data.put("BypassApproval", false);
			}

			data.put("AppId", "YOUR_WECHAT_APP_ID");
			data.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
			data.put("Enable", true);
		} else if (platformName.equalsIgnoreCase(QQ.NAME)) {
			data.put("Id", 2);
			data.put("SortId", 3);
			data.put("AppId", "YOUR_QQ_APP_ID");
			data.put("AppKey", "YOUR_QQ_APP_KEY");
			data.put("ShareByAppClient", true);
			data.put("Enable", true);
		} else if (platformName.equalsIgnoreCase(SinaWeibo.NAME)) {
			data.put("Id", 3);
			data.put("SortId", 2);
			data.put("AppKey", "");
			data.put("AppSecret", "");
			data.put("RedirectUrl", "");
			data.put("ShareByAppClient", true);
			data.put("Enable", true);
		}

		return data;
	}

	public static int getPlatformNameRes(String platformName) {
		// Null, empty and unmatched names all return R.string.empty; matching ignores case.
		int platformNameId = R.string.empty;

		if (TextUtils.isEmpty(platformName)) {

		} else if (platformName.equalsIgnoreCase("mb")) {
			platformNameId = R.string.mb;
		} else if (platformName.equalsIgnoreCase(QQ.NAME)) {
			platformNameId = R.string.qq;
		} else if (platformName.equalsIgnoreCase(Wechat.NAME)) {
			platformNameId = R.string.wechat;
		} else if (platformName.equalsIgnoreCase(SinaWeibo.NAME)) {
			platformNameId = R.string.sinaweibo;
		}

		return platformNameId;
	}

	public static Platform getSNSPlatform(Context context, String platformName,
			ShareActionListener listener) {
		// The SDK is initialised and this platform's dev info re-registered on every call, so
		// callers need no prior init step.
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
		ShareSDK.setPlatformDevInfo(platformName,
				getPlatformDevInfo(platformName, false));
		Platform platform = ShareSDK.getPlatform(platformName);
		// Defaulting here means the returned platform always has a listener that reports results
		// by toast.
		if (listener == null) {
			listener = new ShareActionListener(context);
		}
		platform.setPlatformActionListener(listener);
		return platform;
	}

	public static Platform getSNSPlatform(Context context, String platformName,
			ShareActionListener listener, boolean bypassApproval) {
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
		// Same as the three-argument version except the dev info honours bypassApproval.
		ShareSDK.setPlatformDevInfo(platformName,
				getPlatformDevInfo(platformName, bypassApproval));
		Platform platform = ShareSDK.getPlatform(platformName);
		if (listener == null) {
			listener = new ShareActionListener(context);
		}
		platform.setPlatformActionListener(listener);
		return platform;
	}

	public static void removeAccount(String sharePlatformName) {
		// Any exception from lookup or removal is swallowed, so removeAllAccounts continues
		// through all four platforms.
		try {
			Platform platform = ShareSDK.getPlatform(sharePlatformName);
			if (platform != null) {
				platform.removeAccount(true);
			}
		} catch (Exception e) {
			// 忽略
		}
	}

	public static void removeAllAccounts() {
		removeAccount(SinaWeibo.NAME);
		removeAccount(QQ.NAME);
		removeAccount(Wechat.NAME);
		removeAccount(WechatMoments.NAME);
	}

	/** 显示分享的平台，和分享的结果 */
	static public class ShareActionListener implements Handler.Callback,
			PlatformActionListener {

		/**
		 * handleMessage reads context, so a listener built this way needs context set before any
		 * callback arrives.
		 */
		ShareActionListener() {
		}

		ShareActionListener(Context context) {
			this.context = context;
		}

		private Context context;

		/**
		 * Empty hooks for subclasses; handleMessage calls each after composing its toast text and
		 * before showing it.
		 */
		public void handleComplete(Message msg) {

		}

		public void handleCompleteUserInfo(Message msg) {

		}

		public void handleError(Message msg) {

		}

		public void handleCancel(Message msg) {

		}

		@Override
		public void onCancel(Platform platform, int action) {
			// Message codes used throughout: what 1 complete, 2 error, 3 cancel, 4 user info; arg1
			// carries the platform id and arg2 the action.
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = platform.getId();
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// No obj is set here, so handleComplete gets only the platform id and action;
			// UserInfoListener sends the result map separately.
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = platform.getId();
			msg.arg2 = action;
			// Only the keys of res are logged, not their values.
			Log.d(TAG, "action listener: action: " + action + "res:"
					+ TextUtils.join(",", res.keySet()));
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			// The throwable travels in msg.obj so handleMessage can choose a more specific error
			// text.
			Log.w(TAG, throwable);
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = platform.getId();
			msg.arg2 = action;
			msg.obj = throwable;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public boolean handleMessage(Message msg) {

			// arg1 is the platform id and arg2 the action code packed by the callbacks above.
			int actionId = msg.arg1;
			int actionName_Id = msg.arg2;

			String actionName = "";
			// Only actions 8 and 9 get a label; any other action leaves actionName empty in the
			// formatted text.
			if (actionName_Id == 8) {
				actionName = context.getString(R.string.action_login);
			} else if (actionName_Id == 9) {
				actionName = context.getString(R.string.share);
			}
			String platformName = getPlatformName(actionId);

			String msgText = "";

			// Example: what 1 with arg1 2 and arg2 9 formats msg_sns_completed with the qq and
			// share strings, then calls handleComplete.
			switch (msg.what) {
			case 1: {
				// 成功
				msgText = context.getString(R.string.msg_sns_completed,
						platformName, actionName);

				handleComplete(msg);
			}
				break;
			case 2: {
				// 失败
				Throwable throwableData = (Throwable) msg.obj;
				// 一些特殊的错误处理，如微信未安装，提示更加具体
				if (throwableData instanceof WechatClientNotExistException) {
					msgText = context.getString(R.string.wechat_client_unavailable);
				} else if (throwableData instanceof WechatTimelineNotSupportedException) {
					// Both Wechat exception types map to the same client-unavailable text.
					msgText = context.getString(R.string.wechat_client_unavailable);
				} else {
					// 失败
					// QQ 的失败提示为客户端不可用
					if (platformName.equalsIgnoreCase(QQ.NAME)) {
						// platformName here is the localised string from getPlatformName, compared
						// against the SDK name ignoring case.
						msgText = context.getString(R.string.qq_client_unavailable);
					} else {
						msgText = context.getString(R.string.msg_sns_failed,
								platformName, actionName);
					}
				}

				handleError(msg);
			}
				break;
			case 3: {
				// 取消
				msgText = context.getString(R.string.msg_sns_canceled,
						platformName, actionName);
				handleCancel(msg);
			}
				break;
			// Case 4 sets no text, so the user-info message never shows a toast.
			case 4: {
				// 成功 User Info
				handleCompleteUserInfo(msg);
			}
				break;
			}

			// Only cases 1 to 3 set text; an unknown what shows nothing.
			if (!TextUtils.isEmpty(msgText)) {
				Toast.makeText(context, msgText, Toast.LENGTH_SHORT).show();
			}
			// Returning false reports the message as not handled by this callback.
			return false;
		}

		String getPlatformName(int platformId) {
			String platformName = null;
			// Ids 1 to 3 match the non-bypass Id values set in getPlatformDevInfo; ids 4, 5 and
			// any other fall back to the share label.
			if (platformId == 1) {
				platformName = context.getString(R.string.wechat);
			} else if (platformId == 2) {
				platformName = context.getString(R.string.qq);
			} else if (platformId == 3) {
				platformName = context.getString(R.string.sinaweibo);
			} else {
				platformName = context.getString(R.string.share);
			}
			return platformName;
		}
	}

	static public class UserInfoListener extends ShareActionListener {

		protected UserInfoListener(Context context) {
			// Calls the implicit no-arg superclass constructor first, then fills the inherited
			// context field.
			super.context = context;
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Posts message 1 for the toast and handleComplete, then message 4 carrying res for
			// handleCompleteUserInfo.
			super.onComplete(platform, action, res);
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = platform.getId();
			msg.arg2 = action;
			msg.obj = res;
			UIHandler.sendMessage(msg, this);
		}
	}

}
