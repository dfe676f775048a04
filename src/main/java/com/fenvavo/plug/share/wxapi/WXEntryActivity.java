/*
 * Activity that receives calls from WeChat through the ShareSDK handler base class: an app-message
 * request brings this app's own launch screen to the front, and a show-message request shows the
 * extra info of an app-extend object as a short toast.
 */
package com.fenvavo.plug.share.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

@SuppressWarnings("unused")
public class WXEntryActivity extends WechatHandlerActivity {

    /**
     * 处理微信发出的向第三方应用请求app message
     * <p>
     * 这里只是打开本应用自身
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    /**
     * 处理微信向第三方应用发起的消息
     *
     * 如果消息带有WXAppExtendObject，则以Toast显示其扩展数据
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Messages with no media, or with any other media type, are ignored, so the cast below
        // cannot fail.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
