/*
 * First screen of the app. It keeps the query of a VIEW intent and skips all work when the launch
 * only brought an existing task to the front. On a normal launch it starts the push SDK, requests
 * a single location fix, stores the current year and month, requests the server time, and fades in
 * the logo over 1.5 seconds. When the fade ends it opens Home or Login and passes the kept query
 * along. The location listener writes the fix into both the persistent no-clear store and
 * AppContext's regular store, and it stops the client after the first callback.
 */
package com.fenvavo.run.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.igexin.sdk.PushManager;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;

import java.util.Calendar;

public class SplashActivity extends BaseActivity {

    public static String logTag = SplashActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private String base64;
    /**
     * Both values are taken when the activity object is constructed; month adds 1 because
     * Calendar.MONTH is zero-based, so March gives 3.
     */
    private int year = Calendar.getInstance().get(Calendar.YEAR);
    private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                // The whole query string is kept rather than one parameter, so "p=abc" is stored
                // and forwarded as "p=abc".
                base64 = uri.getQuery();
            }
        }
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was resumed, so the splash closes
        // at once without starting location, the push SDK or navigation.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            //初始化个推
            PushManager.getInstance().initialize(this.getApplicationContext());
            //初始化定位
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = new AMapLocationClientOption();
            // Requests a single high-accuracy fix; the listener then stops and destroys the
            // client.
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setOnceLocation(true);
            locationOption.setInterval(1000);
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(locationListener);
            locationClient.startLocation();
            saveDate();
            initDebugView();


            ((TextView) findViewById(R.id.version)).setText(getString(R.string.app_ver, CommonUtils.getInstance().getVerName(SplashActivity.this), "", CommonUtils.getInstance().getVerCode(SplashActivity.this)));
            final ImageView image = findViewById(R.id.iv_splash_logo);
            ApiClient.nowTime().enqueue(timeCallback);

            // Navigation waits only for the animation, not for the location or time responses;
            // onDestroy stops the location client in case it has not reported yet, and drops the
            // fade-in so that a screen left early opens neither home nor login.
            image.animate()
                    .setDuration(1500)
                    .alpha(1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            goToMainScreen();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        findViewById(R.id.iv_splash_logo).animate().setListener(null).cancel();
    }

    /**
     * Safe to call twice: the client is set to null after the first call, so the call from
     * onDestroy after a fix has arrived does nothing.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();//停止定位
            locationClient.onDestroy();//销毁定位客户端。
        }
        locationClient = null;
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 is AMap's success code. "city_last" copies the previous "city"
                // before it is overwritten, so exactly one earlier city is kept. The city name is
                // cut at the first "市", so "杭州市" becomes "杭州".
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    AppContext.setNoClearString("pos", amapLocation.getCity() + "-" + amapLocation.getDistrict());
                    AppContext.setNoClearString("city_last", AppContext.getNoClearString("city", ""));
                    AppContext.setNoClearString("city", amapLocation.getCity().split("市")[0]);
                    AppContext.setNoClearString("province", amapLocation.getProvince());
                    AppContext.setNoClearString("district", amapLocation.getDistrict());
                    AppContext.setNoClearString("lat", "" + amapLocation.getLatitude());
                    AppContext.setNoClearString("lng", "" + amapLocation.getLongitude());
                    AppContext.set("pos", amapLocation.getCity() + "-" + amapLocation.getDistrict());
                    AppContext.set("city", amapLocation.getCity().split("市")[0]);
                    AppContext.set("province", amapLocation.getProvince());
                    AppContext.set("district", amapLocation.getDistrict());
                    AppContext.set("lat", String.valueOf(amapLocation.getLatitude()));
                    AppContext.set("lng", String.valueOf(amapLocation.getLongitude()));
                    Logger.e(logTag, "city:" + amapLocation.getCity() + "province:" + amapLocation.getProvince() + "district:" + amapLocation.getDistrict());
                }
            }
            // Runs for both failed and successful callbacks, so at most one fix is ever handled.
            stopLocation();
        }
    };

    //调试
    private void initDebugView() {
        TextView debugTxt = findViewById(R.id.debug);
    }

    private void saveDate() {
        AppContext.setNoClearString("year", year + "");
        // The month is padded to two digits, so 3 is stored as "03" and 11 as "11".
        AppContext.setNoClearString("month", month < 10 ? "0" + month : month + "");
    }

    private void goToMainScreen() {
        Class destClass;
        // A stored "remove_token" of "3" forces one logout before the login check and is then set
        // to "4", so the logout happens only once; a missing value defaults to "1" and does
        // nothing.
        if (AppContext.getNoClearString("remove_token", "1").equals("3")) {
            AppContext.getInstance().accountLogout();
            AppContext.setNoClearString("remove_token", "4");
        }
        if (AppContext.getInstance().isAccountLogin()) {
            destClass = HomeActivity.class;
        } else {
            destClass = LoginActivity.class;
        }

        Intent intent = new Intent(this, destClass);
        // The query kept in onCreate is passed on as the "base64" extra, which is the same key
        // QRBrowserActivity uses for the cold-start path.
        if (null != base64) {
            intent.putExtra("base64", base64);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Callback for the server-time request made in onCreate; navigation does not wait for it.
     */
    private ApiCallback timeCallback = new ApiCallback(this) {
        @Override
        protected void onSuccess(Response response, JSONObject result) {
        }
    };
}
