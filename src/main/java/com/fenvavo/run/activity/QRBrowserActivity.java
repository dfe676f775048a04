/*
 * Handles a VIEW intent whose URI query carries a "p" parameter. When the app already has a live
 * activity stack containing HomeActivity, the payload is Base64-decoded and passed to LinkDecoder
 * within the running app. Otherwise the raw payload is forwarded as a "base64" extra to
 * HomeActivity or LoginActivity, depending on login state. After any of these paths the activity
 * closes itself through AppManager.
 */
package com.fenvavo.run.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.utils.LinkDecoder;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

public class QRBrowserActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_browser;
    }
    private String uri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uriIntent = intent.getData();
            if (uriIntent != null) {
                String query = uriIntent.getQuery();
                // This takes the raw value of the first "p" parameter, so "a=1&p=abc" gives "abc".
                // Without "p=" the activity simply closes.
                String payload = null;
                if (query != null) {
                    for (String part : query.split("&")) {
                        if (part.startsWith("p=")) {
                            payload = part.substring(2);
                            break;
                        }
                    }
                }
                if (payload == null) {
                    AppManager.getAppManager().finishActivity(QRBrowserActivity.class);
                    return;
                }
                uri = payload;
                // A non-null last activity together with HomeActivity in the stack means the app
                // is already open past login, so the link is decoded here instead of going through
                // the launch flow.
                if(AppManager.getAppManager().lastActivity()!=null && AppManager.getAppManager().contains(HomeActivity.class)){
                    String res;
                    try {
                        // Payload text that is not valid Base64 makes decode throw
                        // IllegalArgumentException, which closes the activity without acting. The
                        // decoded bytes become a String in the platform default charset.
                        res = new String(Base64.decode(uri, Base64.DEFAULT));
                    } catch (IllegalArgumentException e) {
                        AppManager.getAppManager().finishActivity(QRBrowserActivity.class);
                        return;
                    }
                    LinkDecoder.decode(QRBrowserActivity.this,res);
                }else{
                    // Cold path: the still-encoded payload goes to the next screen, which is Home
                    // when an account is logged in and Login otherwise.
                    Class destClass;
                    if(AppContext.getInstance().isAccountLogin()){
                        destClass = HomeActivity.class;
                    }else{
                        destClass = LoginActivity.class;
                    }
                    Intent intentTo = new Intent(QRBrowserActivity.this,destClass);
                    if (null != uri) {
                        intentTo.putExtra("base64", uri);
                    }
                    startActivity(intentTo);
                }
                // Reached after both branches, so the screen never stays visible once it has
                // dispatched the link.
                AppManager.getAppManager().finishActivity(QRBrowserActivity.class);
            }
        }
    }
}
