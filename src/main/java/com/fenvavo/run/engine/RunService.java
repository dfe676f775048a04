/*
 * Runs a sport service that hands its work to a BleSenderEngine created in init. init must
 * therefore run before onCreate, continueConnect, sendData or onStop.
 */
package com.fenvavo.run.engine;

import android.app.Service;
import android.content.Context;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.entity.SportData;

public class RunService extends BaseSportEngine {

    private BleSenderEngine engine;



    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        engine = new BleSenderEngine();
        engine.init(context);
    }

    public void continueConnect() {
        engine.continueConnect();
    }

    @Override
    public boolean isRunning() {
        // Before init the engine is null, so this reports not running and no data.
        return engine == null ? false : engine.isRunning();
    }

    @Override
    public SportData getRunningData() {
        return engine == null ? null : engine.getRunningData();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        // Callbacks are registered before the engine's own onCreate runs.
        engine.registerCallBack(getCallbacks());
        engine.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppContext.remove(context, "target_mode");
        engine.onDestroy();
    }

    public void onStop() {
        // Stops the engine before leaving the foreground; context is cast, so it must be the
        // Service itself.
        engine.onKsStop();
        ((Service) context).stopForeground(true);
    }

    public void sendData(String hexString, int mode) {
        engine.sendData(hexString, mode);
    }

}
