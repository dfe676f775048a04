package io.chgocn.plug.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's base library (io.chgocn.plug): the stack of open screens, kept by
 * BaseActivity (added on create, removed on destroy).
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> stack = new ArrayList<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        stack.add(activity);
    }

    public void removeActivity(Activity activity) {
        stack.remove(activity);
    }

    /** The screen on top. */
    public Activity currentActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The screen under the current one. */
    public Activity lastActivity() {
        return stack.size() < 2 ? null : stack.get(stack.size() - 2);
    }

    public boolean isActivityStackEmpty() {
        return stack.isEmpty();
    }

    public boolean contains(Class<?> cls) {
        for (Activity activity : stack) {
            if (activity.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    /** Finishes the screen on top. */
    public void finishActivity() {
        finishActivity(currentActivity());
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            stack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open screen of the class. */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(stack)) {
            if (activity.getClass() == cls) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivityExcept(Class<?> cls) {
        for (Activity activity : new ArrayList<>(stack)) {
            if (activity.getClass() != cls) {
                finishActivity(activity);
            }
        }
    }

    /** Finishes every screen and ends the process. */
    public void exitApp() {
        finishAllActivityExcept(null);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
