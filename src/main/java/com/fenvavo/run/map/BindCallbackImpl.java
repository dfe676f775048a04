/*
 * Runs once MainService is bound and copies whether the service is running into the activity's
 * isRunning flag.
 */
package com.fenvavo.run.map;

import com.fenvavo.run.service.BindCallback;
import com.fenvavo.run.service.MainService;

/**
 * 绑定 MainService 后，按服务是否在跑步刷新界面的跑步状态
 */
class BindCallbackImpl implements BindCallback {
    private final RunBaseActivity activity;

    BindCallbackImpl(RunBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBind(MainService service) {
        // A null service counts as not running, so the flag becomes false rather than throwing.
        activity.isRunning = service != null && service.isRunning();
    }
}
