/*
 * Base for the location pages. On the first onResume it collects the location permissions not yet
 * granted and requests only those, under request code 0. It shows a toast if any requested
 * permission is denied. needCheck is instance state, so a recreated activity checks again.
 */
package com.fenvavo.run.activity.discover;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.fenvavo.run.AppContext;

import io.chgocn.plug.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图选点、地址搜索页面的基类：页面第一次回到前台时检查定位权限，缺少的申请一次；被拒绝时提示无法定位
 */
public abstract class CheckPermissionsActivity extends BaseActivity {

    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private boolean needCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (needCheck) {
            // 只申请一次，拒绝后回到前台不再反复弹出
            needCheck = false;
            List<String> missing = new ArrayList<>();
            for (String permission : LOCATION_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // When both permissions are already granted, nothing is requested and no result
            // arrives for this code.
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, such as those from subclasses, are left to the
        // superclass call above.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // Stops at the first denial, so the toast shows once. An empty grantResults, as when the
        // request is interrupted, shows nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                AppContext.showToast("未获得定位权限，无法获取当前位置");
                return;
            }
        }
    }
}
