/*
 * Lets the user toggle a visibility setting, sends each change to the server and keeps the switch
 * in step with the last confirmed value. visibleState holds the confirmed "1" or "0" taken from
 * the cached user info. A toggle that differs from it stores the requested value in pendingVisible
 * and enqueues a request with requestCallback. On success the pending value becomes confirmed and
 * is saved with the user info; on a network or code error the switch is reset to visibleState.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;

import java.io.IOException;
import java.util.Map;

public class SettingPrivacyActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchButton visibleSwitch;

    /**
     * Holds the last value the server accepted; the switch is compared with it to decide whether a
     * request is needed.
     */
    private String visibleState;
    /**
     * Holds the value sent in the request in flight; it is applied only in onSuccess.
     */
    private String pendingVisible;

    private ApiCallback requestCallback = new ApiCallback(this) {

        @Override
        protected void showNetworkError(Request request, IOException e) {
            super.showNetworkError(request, e);
            // Resets the switch to the confirmed value so the UI does not show a change the server
            // never accepted.
            visibleSwitch.setCheckedImmediately(visibleState.equals("1") ? true : false);
        }

        @Override
        protected void onBeforeResponse(Response response) {
            // Dismisses the progress dialog that onCheckedChanged opens, before the success or
            // error handling runs.
            hiddenProgress();
        }

        @Override
        protected void onSuccess(Response response, JSONObject content) {
            visibleState = pendingVisible;
            // Writes the value into the shared user info and saves it, so initViews on a later
            // launch starts from the new value.
            AppContext.getInstance().getUserInfo().setVisible(visibleState);
            AppContext.getInstance().saveUserInfo(AppContext.getInstance().getUserInfo());
        }

        @Override
        protected void showCodeMessage(String code, Response response, JSONObject json) {
            super.showCodeMessage(code, response, json);
            visibleSwitch.setCheckedImmediately(visibleState.equals("1") ? true : false);
        }
    };

    public static Intent createIntent() {
        return new RouteBuilder("setting.PRIVACY").toIntent();
    }

    private void initViews() {
        setTitle(getString(R.string.setting_privacy));
        visibleSwitch = findViewById(R.id.privacy_sb_track_visible);
        visibleSwitch.setOnCheckedChangeListener(this);
        // visibleState must be set before the switch is changed, because the listener registered
        // above reads it in its guard.
        visibleState = AppContext.getInstance().getUserInfo().getVisible();
        visibleSwitch.setCheckedImmediately(visibleState.equals("1") ? true : false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_privacy;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.privacy_sb_track_visible:
                // A request is sent only when the switch disagrees with the confirmed state. If
                // resetting the switch to visibleState fires this listener, the two match and
                // nothing is sent.
                if (visibleState.equals("1") != isChecked) {
                    Map map = ApiClient.getRequestMap("user.setUserOneInfo");
                    pendingVisible = isChecked ? "1" : "0";
                    map.put("visible", pendingVisible);
                    showProgress(R.string.loading_wait);
                    ApiClient.commonRequest(map).enqueue(requestCallback);
                }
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

}
