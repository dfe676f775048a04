/*
 * Base class for run-tracking engines hosted inside a Service. It holds the context and a list of
 * remote callbacks, and each dispatch method fans one kind of event out to every callback.
 * onCreate registers a screen on/off receiver and starts keep-alive, and onDestroy undoes both, so
 * the two must be called as a pair. The base init does nothing, so a subclass must set context
 * before onCreate runs. startForegroundNotification and setAppForeground both rely on that context
 * being the running service.
 */
package com.fenvavo.run.engine;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.fenvavo.run.R;
import com.fenvavo.run.activity.LockScreenActivity;
import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.activity.run.OutRunning;
import com.fenvavo.run.activity.run.SensorRunning;
import com.fenvavo.run.entity.KsGpsSender;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.service.RunningNtfClickReceiver;
import com.fenvavo.run.service.base.KIService;
import com.fenvavo.run.service.base.KeepLuckService;
import com.fenvavo.run.service.base.KoService;
import com.fenvavo.run.service.base.BaseServiceCallBack;
import com.fenvavo.run.service.base.KsService;
import com.fenvavo.run.utils.KeepAliveUtils;

import java.util.List;

public abstract class BaseRunEngine {
    private static final String TAG = BaseRunEngine.class.getSimpleName();
    protected Context context;
    /**
     * This holds the caller's list itself, not a copy. unRegisterCallBack therefore empties the
     * caller's list as well.
     */
    private List<BaseServiceCallBack> callbacks;
    protected boolean screenOff = false;
    /**
     * When the screen turns off, this sets screenOff, shows LockScreenActivity and starts
     * KeepLuckService. When it turns on, it clears the flag, shows the lock screen again and stops
     * that service. FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an Activity.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                BaseRunEngine.this.screenOff = true;
                Intent lockScreen = new Intent(context, LockScreenActivity.class);
                lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockScreen);
                context.startService(new Intent(context, KeepLuckService.class));
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                BaseRunEngine.this.screenOff = false;
                Intent lockScreen = new Intent(context, LockScreenActivity.class);
                lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockScreen);
                context.stopService(new Intent(context, KeepLuckService.class));
            }
        }
    };

    protected List<BaseServiceCallBack> getCallbacks() {
        return this.callbacks;
    }

    /**
     * Every dispatch method follows the same pattern. It does nothing when no list is registered.
     * A RemoteException from one callback is printed and the loop continues, so the remaining
     * callbacks still receive the event.
     */
    protected void dispatchKsTime(String time, int steps, int heartRate) {
        if (this.callbacks != null) {
            for (BaseServiceCallBack callback : this.callbacks) {
                try {
                    callback.onKsTime(time, steps, heartRate);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void dispatchKsStateChanged(int state) {
        if (this.callbacks != null) {
            for (BaseServiceCallBack callback : this.callbacks) {
                try {
                    callback.onKsStateChanged(state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void dispatchGpsSignal(int signal) {
        if (this.callbacks != null) {
            for (BaseServiceCallBack callback : this.callbacks) {
                try {
                    callback.onKsGpsSignalChanged(signal);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void dispatchKsLocation(double latitude, double longitude) {
        if (this.callbacks != null) {
            for (BaseServiceCallBack callback : this.callbacks) {
                try {
                    callback.onKsLocation(latitude, longitude);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void dispatchKsNormal(KsGpsSender ksGpsSender) {
        if (this.callbacks != null) {
            for (BaseServiceCallBack callback : this.callbacks) {
                try {
                    callback.onKsNormal(ksGpsSender);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void dispatchKsResume(SportData sportData) {
        if (this.callbacks != null) {
            for (BaseServiceCallBack callback : this.callbacks) {
                try {
                    callback.onKsResume(sportData);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void dispatchKsStop(SportData sportData) {
        if (this.callbacks != null) {
            for (BaseServiceCallBack callback : this.callbacks) {
                try {
                    callback.onKsStop(sportData);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This base version does not store the context. Every subclass must assign context itself, or
     * onCreate will fail on a null context.
     */
    public void init(Context context) {
    }

    public void onCreate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on/off broadcasts can only reach a receiver registered at runtime like this,
        // which is why this registration happens in onCreate.
        this.context.registerReceiver(this.screenReceiver, intentFilter);
        KeepAliveUtils.keepAlive(this.context);
    }

    public void onDestroy() {
        // Unregistering a receiver that is not registered throws. onDestroy must therefore follow
        // exactly one onCreate of this same class.
        this.context.unregisterReceiver(this.screenReceiver);
        KeepAliveUtils.close(this.context);
    }

    public void registerCallBack(List<BaseServiceCallBack> list) {
        // This replaces any earlier list without clearing it.
        this.callbacks = list;
    }

    public void unRegisterCallBack() {
        if (this.callbacks != null) {
            this.callbacks.clear();
            this.callbacks = null;
        }
    }

    // Expects the context to be the hosting Service.
    protected void startForegroundNotification() {
        Intent intent = new Intent(this.context, RunningNtfClickReceiver.class);
        Notification.Builder builder = new Notification.Builder(this.context);
        // Tapping the notification broadcasts to RunningNtfClickReceiver. Using request code 0
        // with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent.
        builder.setContentTitle(this.context.getString(R.string.app_name)).setContentText(this.context.getString(R.string.app_running_warning)).setContentIntent(PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).setSmallIcon(R.drawable.logo).setPriority(Notification.PRIORITY_HIGH).setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // Assigning flags outright replaces any flags the builder set.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        ((Service) this.context).startForeground(110, notification);
    }

    public void setAppForeground() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The screen to reopen is picked from the hosting service's type: KoService opens
        // OutRunning, KIService opens InRunning, and KsService opens SensorRunning. Any other
        // context falls back to OutRunning. The checks run in that order, so the first match wins.
        Class cls = this.context instanceof KoService ? OutRunning.class : this.context instanceof KIService ? InRunning.class : this.context instanceof KsService ? SensorRunning.class : OutRunning.class;
        intent.setClass(this.context, cls);
        // setFlags replaces the flags rather than adding to them. NEW_TASK is required because a
        // service is starting an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
