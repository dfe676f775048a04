/*
 * Shows the privacy statement screen: the base activity inflates activity_privacy through
 * getLayoutId, and onCreate clears the title text.
 */
package com.fenvavo.run.activity.record;

import android.os.Bundle;

import com.fenvavo.run.R;

import io.chgocn.plug.activity.BaseActivity;

//隐私声明页面
public class PrivacyActivity extends BaseActivity {

    public static String TAG = PrivacyActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
    }
}
