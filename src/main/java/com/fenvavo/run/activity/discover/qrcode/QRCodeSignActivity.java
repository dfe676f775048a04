/*
 * Activity sign-in screen, built on a segmented pager whose pages show the sign list. onCreate
 * parses the code JSON to get the activity id and treats the user as organizer when the group type
 * is "4". Organizers see the code and can export; members see a scan prompt. Tapping the image
 * either opens QRCodeDisplayActivity with a QRCode built here, or starts CaptureActivity and
 * passes the scanned text to LinkDecoder. Pull-to-refresh, auto-triggered once after layout,
 * fetches the list into groupSignInfo and then notifies the adapter.
 */
package com.fenvavo.run.activity.discover.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.SegmentedPagerActivity;
import com.fenvavo.run.activity.discover.GroupExportActivity;
import com.fenvavo.run.adapter.ActivitySignFragmentAdapter;
import com.fenvavo.run.entity.GroupActivitySignInfo;
import com.fenvavo.run.entity.QRActivity;
import com.fenvavo.run.entity.QRCode;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.qrcode.CaptureActivity;
import com.fenvavo.run.qrcode.QRCodeEncoder;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.rxnet.BaseNetSubscriber;
import com.fenvavo.run.utils.LinkDecoder;
import com.fenvavo.run.utils.RxUtils;

import io.chgocn.plug.util.Logger;
import io.chgocn.plug.view.refresh.PtrClassicFrameLayout;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import io.chgocn.plug.view.refresh.PtrLoadMoreHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 活动签到
 */
public class QRCodeSignActivity extends SegmentedPagerActivity implements View.OnClickListener {

    /**
     * This screen's own sign list, read by its two pages. It is cleared in onDestroy, and the first
     * auto-refresh runs only while it is null.
     */
    public GroupActivitySignInfo groupSignInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode_sign;
    }

    /**
     * activityInfo is the parsed info object of the code string; its activityid value feeds both
     * activityId and loadSignList.
     */
    private JSONObject qrJson, activityInfo;
    private String codeStr;
    private String activityId;
    private QRActivity qrActivity;
    /**
     * True when the group type is "4". It decides the action text, whether submit exports, which
     * image is shown and what a tap on it does.
     */
    private boolean isActivity; //是否是组织者
    private PtrClassicFrameLayout refreshLayout;

    public static Intent createIntent(String codeStr, QRActivity qrActivity) {
        return new RouteBuilder("QRCODE_CREATE").codeMsg(codeStr, qrActivity).toIntent();
    }

    @Override
    protected String getActionText() {
        // An empty title is returned for non-organizers; submit also ignores them.
        return isActivity ? getString(R.string.export) : "";
    }

    /**
     * Export starts only for organizers, and only once both the id and the activity object are
     * present; the id travels as the activityId extra.
     */
    @Override
    protected void submit() {
        if (!isActivity) return;
        if (activityId != null && qrActivity != null) {
            startActivity(GroupExportActivity.createIntent()
                    .putExtra("activityId", activityId));
        }
    }

    @Override
    protected PagerAdapter createAdapter() {
        return buildAdapter();
    }

    /**
     * Passes the current groupSignInfo, which is still null when the pager is first built in
     * onCreate.
     */
    protected ActivitySignFragmentAdapter buildAdapter() {
        return new ActivitySignFragmentAdapter(this, groupSignInfo, activityId, isActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_sign);

        ImageView activityQRCode = findViewById(R.id.activity_qr_code);
        TextView tipsTV = findViewById(R.id.tv_sign_tip);
        codeStr = getExtraString("com.fenvavo.run.extra.WAY");
        qrActivity = (QRActivity) getExtra("com.fenvavo.run.extra.QR_ACTIVITY");

        // The code string must be JSON whose info field is a JSON string containing activityid.
        qrJson = (JSONObject) JSONObject.parse(codeStr);
        activityInfo = (JSONObject) JSONObject.parse(qrJson.getString("info"));
        activityId = activityInfo.getString("activityid");

        // The bitmap is always built, but it is only shown on the organizer branch.
        Bitmap qrBitmap = QRCodeEncoder.createImage(codeStr, 400, 400, null);
        isActivity = qrActivity.getGroupInfo().getType().equals("4");//4是管理员
        if (isActivity) {
            activityQRCode.setImageBitmap(qrBitmap);
            tipsTV.setText(R.string.tip_activity_qr_code_header);
        } else {
            activityQRCode.setImageDrawable(getResources().getDrawable(R.drawable.bg_scan));
            tipsTV.setText(R.string.tip_activity_qr_code_member);
        }

        activityQRCode.setOnClickListener(this);
        // buildAdapter reads activityId and isActivity, so both are assigned above before the pager
        // is set up.
        initPager();
        updateCheckedState(0);
        initRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 4105, the code used when CaptureActivity is started
        // below, is handled; the result text comes from the result_string extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 4105) {
            // 处理扫描结果
            String textUri = data.getStringExtra("result_string");
            Logger.e("QRCodeSignActivity", textUri);
            if (!TextUtils.isEmpty(textUri)) {

                try {
                    // 链接形式的二维码，内容在 p 参数中以 Base64 编码
                    if (textUri.startsWith("http://")) {
                        String p = textUri.split("&p=")[1];
                        byte[] data64 = Base64.decode(p, Base64.DEFAULT);
                        String contentStr = new String(data64);
                        textUri = contentStr;

                    }
                    LinkDecoder.decode(this, textUri);
                } catch (Exception e) {
                    AppContext.showToast("暂不支持的定义");
                }

            } else {
                AppContext.showToast("解析失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_qr_code:
                // Checks the same type "4" test that set isActivity.
                if (qrActivity.getGroupInfo().getType().equals("4")) {
                    // Parses the activity date with a year-month-day pattern. On success the
                    // description is that date re-formatted the same way.
                    SimpleDateFormat sf= new SimpleDateFormat("yyyy年M月d日");
                    Date date = null;
                    try {
                        date = sf.parse(qrActivity.getGroupActivity().getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    QRCode qr = new QRCode();
                    qr.setTitle("签到二维码");
                    qr.setAvatar(qrActivity.getGroupInfo().getAvatar());
                    qr.setName(qrActivity.getGroupInfo().getGroupname());
                    // If parsing fails, the fallback takes characters 0-4, 5-7 and 8-10 of the
                    // date and appends the sign-in suffix. Integer.valueOf drops leading zeros, so
                    // month "03" and day "05" become "3" and "5" right after the four-character
                    // year.
                    qr.setDesc(date != null ? sf.format(date) : qrActivity.getGroupActivity().getDate().substring(0, 4) + Integer.valueOf(qrActivity.getGroupActivity().getDate().substring(5, 7)) + Integer.valueOf(qrActivity.getGroupActivity().getDate().substring(8, 10)) + "活动签到");
                    qr.setTip("使用金史密斯扫描上面的二维码，来签到吧");
                    // An empty gender makes QRCodeDisplayActivity load the group avatar through
                    // its URL branch.
                    qr.setGender("");
                    qr.setCodeStr(codeStr);

                    startActivity(QRCodeDisplayActivity.createIntent(qr));
                } else {
                    startActivityForResult(new Intent(QRCodeSignActivity.this, CaptureActivity.class), 4105);
                }
                break;
        }
    }

    /**
     * Refresh-only mode: a pull runs loadSignList, and the header stays visible while the request
     * is in flight.
     */
    private void initRefresh() {
        refreshLayout = findViewById(R.id.refresh_frame);

        refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
        refreshLayout.setLastUpdateTimeRelateObject(QRCodeSignActivity.this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //加载签到数据
                loadSignList();
            }
        });
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // 首次自动刷新header
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (groupSignInfo == null) {
                    refreshLayout.autoRefresh();
                }
            }
        }, 100);
    }

    /**
     * Requests the sign list for the activity id through the Rx scheduler helper. Both onNext and
     * onError end the refresh animation, so the header never stays open after a response.
     */
    private void loadSignList() {
        ApiClient2.getInstance()
                .groupGetSignList(activityInfo.getString("activityid"))
                .compose(RxUtils.rxSchedulerHelper())
                .subscribe(new BaseNetSubscriber<GroupActivitySignInfo>(this) {
                    @Override
                    public void onNext(GroupActivitySignInfo activitySignInfo) {
                        Logger.e("QRCodeSignActivity", activitySignInfo == null);
                        refreshLayout.refreshComplete();
                        // Assigned before notifyDataSetChanged, so the refresh that follows sees
                        // the new list.
                        groupSignInfo = activitySignInfo;
                        ((ActivitySignFragmentAdapter) adapter).notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.refreshComplete();
                        super.onError(e);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's list once it is gone.
        groupSignInfo = null;
    }
}
