/*
 * Builds an Intent for a named route, restricted to this app's package, and attaches extras
 * through chained calls. Each setter writes one or two extras onto the same Intent and returns the
 * builder, and toIntent hands that Intent out.
 */
package com.fenvavo.run.router.intent;

import android.content.Intent;

import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.entity.QRActivity;
import com.fenvavo.run.entity.QRCode;
import com.fenvavo.run.entity.RunnerMatch;
import com.fenvavo.run.entity.TargetMode;

/**
 * 页面路由：路由名即 Intent 的 action，包名限定在本应用内，由清单中对应页面的 intent-filter 接收。
 * 附加数据的键与目标页面读取时的键一致。
 */
public class RouteBuilder {

    /**
     * Limits intent resolution to components of this package.
     */
    private static final String PACKAGE = "com.fenvavo.run";

    private final Intent intent;

    public RouteBuilder(String route) {
        intent = new Intent(route).setPackage(PACKAGE);
    }

    public RouteBuilder add(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    /** MatchEditActivity 编辑的赛事 */
    public RouteBuilder edit(RunnerMatch match) {
        // The key is spelled MARCH_EDIT, and the receiving page must read exactly this string.
        intent.putExtra("com.fenvavo.run.extra.MARCH_EDIT", match);
        return this;
    }

    /** QRCodeDisplayActivity 显示的二维码 */
    public RouteBuilder qrCode(QRCode code) {
        intent.putExtra("com.fenvavo.run.extra.QR_CODE", code);
        return this;
    }

    /** QRCodeSignActivity 的二维码内容和所属活动 */
    public RouteBuilder codeMsg(String codeStr, QRActivity qrActivity) {
        // codeStr goes under the WAY key and qrActivity under QR_ACTIVITY.
        intent.putExtra("com.fenvavo.run.extra.WAY", codeStr);
        intent.putExtra("com.fenvavo.run.extra.QR_ACTIVITY", qrActivity);
        return this;
    }

    /** 跑步页面的目标模式 */
    public RouteBuilder targetMode(TargetMode targetMode) {
        intent.putExtra("com.fenvavo.run.extra.TARGET", targetMode);
        return this;
    }

    /** RunResultActivity：服务端记录id和本地记录id */
    public RouteBuilder result(String detailId, long localId) {
        intent.putExtra("com.fenvavo.run.extra.RESULT_DETAILID", detailId);
        // Delegates so that both the detail id extra and the local id extra are set.
        return result(localId);
    }

    public RouteBuilder result(long localId) {
        intent.putExtra("com.fenvavo.run.extra.RESULT_LOCALID", localId);
        return this;
    }

    public RouteBuilder result(DayStats dayStats) {
        intent.putExtra("com.fenvavo.run.extra.RESULT_DAYSTATS", dayStats);
        return this;
    }

    public Intent toIntent() {
        // Returns the builder's own Intent, so later builder calls still change it.
        return intent;
    }
}
