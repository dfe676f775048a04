// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/** The screen WeChat calls back into; with no WeChat here it only closes itself. */
public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
