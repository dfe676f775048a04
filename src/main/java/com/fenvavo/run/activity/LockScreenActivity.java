/*
 * Shows a lock-screen overlay with the current run's distance, time and pace, and returns to the
 * running screen when the user swipes right across it. onCreate reads the run type and a snapshot
 * of the running data from the service connector held by AppContext. onResume registers a Binder
 * callback whose onKsNormal and onKsTime post updates to the UI thread into the two refresh
 * overloads, and onPause unregisters it. The run type is read at creation and overwritten by each
 * GPS update. openRunningScreen uses it to choose which running activity to start once the touch
 * handler sees a long enough swipe.
 */
package com.fenvavo.run.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.InRunning;
import com.fenvavo.run.activity.run.OutRunning;
import com.fenvavo.run.activity.run.SensorRunning;
import com.fenvavo.run.entity.KsGpsSender;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.service.base.BaseServiceCallBack;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.KeepAliveUtils;
import com.fenvavo.run.utils.CommonUtils;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;

public class LockScreenActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.lock_screen_activity;
    }

    private TextView distanceText, timeText, paceText, unlockText;
    private RelativeLayout lockContainer;
    private SeekBar seekBar;
    /**
     * Public static flag set to true at the end of onCreate and never reset in this class, so
     * other code can check whether this screen has been created at least once in the process.
     */
    public static boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unlockText = findViewById(R.id.unlock);
        distanceText = findViewById(R.id.distance);
        timeText = findViewById(R.id.time);
        paceText = findViewById(R.id.pace);
        lockContainer = findViewById(R.id.lock_container);
        seekBar = findViewById(R.id.seekbar);
        // The bar is disabled and unfocusable so the user cannot drag it; it only mirrors the
        // progress that onTouchEvent computes from the swipe.
        seekBar.setFocusable(false);
        seekBar.setEnabled(false);
        // The bold condensed font is loaded from assets on each creation and shared by the three
        // number views.
        Typeface tf = Typeface.createFromAsset(getAssets(), "DINCond-Bold.otf");
        distanceText.setTypeface(tf);
        timeText.setTypeface(tf);
        paceText.setTypeface(tf);

        // These two flags let the window appear above the keyguard and dismiss a non-secure
        // keyguard, so the stats show without unlocking the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On Lollipop and later the translucent flag set just above is cleared again and replaced
        // by a transparent status bar that the window draws itself, with the layout extending
        // beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Immersive sticky mode can be lost when the window loses focus, so onWindowFocusChanged
        // applies the same flags again each time focus returns.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        // hide nav bar
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        // keep immersive mode after swipes
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        // hide nav bar
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Without a connector, runType keeps its default "1", so an unlock then opens the outdoor
        // running screen.
        if (AppContext.getInstance().getServiceConnector() != null) {
            runType = AppContext.getInstance().getServiceConnector().getRunType();
        }

        /**
         * 在机器处于锁定状态下 初始化数据
         */
        if (AppContext.getInstance().getServiceConnector() != null && AppContext.getInstance().getServiceConnector().getRunningData() != null) {
            SportData data = AppContext.getInstance().getServiceConnector().getRunningData();
            timeText.setText(FormatUtils.formatEnglishTimeAndBold(data.getSummary().getTime().intValue(),
                    CommonUtils.getInstance().dip2px(LockScreenActivity.this, 28f)));
            distanceText.setText(FormatUtils.toBold(FormatUtils.numberFormat(data.getSummary().getDist().floatValue(), 2), CommonUtils.getInstance().dip2px(LockScreenActivity.this, 28f)));

            // Pace is total time divided by total distance; for example, a time of 600 and a
            // distance of 2.0 give 300, which paceFormatByTime formats. All three texts use a 28dp
            // size converted to pixels.
            paceText.setText(FormatUtils.toBold(FormatUtils.paceFormatByTime(data.getSummary().getTime().intValue() / data.getSummary().getDist().floatValue()), CommonUtils.getInstance().dip2px(LockScreenActivity.this, 28f)));
        }
        initialized = true;
        // Called after the flag is set, with the run type resolved above, which is either the
        // service's value or the default.
        KeepAliveUtils.awake(LockScreenActivity.this, runType);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            // hide nav bar
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |

                            // keep immersive mode after swipes
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            // hide nav bar
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    /**
     * X and Y of the last ACTION_DOWN; the move and up branches measure horizontal travel from
     * downX.
     */
    private float downX;
    private float downY;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // swiping right by more than half the screen width unlocks
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.e("TAG", "down..");
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.e("TAG", "move..");
                // Only rightward travel of more than 10px moves the bar. Progress is 2 * travel /
                // screenWidth, clamped to 0..1 and scaled to 100. On a 1080px screen, 270px gives
                // 50 and 540px or more gives 100, so the bar is full at the unlock threshold.
                if (event.getX() - downX > 10) {
                    float alpha = 2 * (event.getX() - downX) / AppContext.screenWidth;
                    if (alpha <= 0) {
                        alpha = 0f;
                    }
                    if (alpha >= 1) {
                        alpha = 1f;
                    }
                    seekBar.setProgress((int) (alpha * 100));
                }
                break;
            case MotionEvent.ACTION_UP:
                Logger.e("TAG", "up..");

                // Releasing more than half the screen width to the right (over 540px on a 1080px
                // screen) opens the running screen; a shorter swipe snaps the bar back to 0.
                if (event.getX() - downX > AppContext.screenWidth / 2) {
                    openRunningScreen();
                } else {
                    seekBar.setProgress(0);
                }

                break;
        }
        // The event is not marked as consumed here; the result comes from the superclass.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {

            // Back and Menu are swallowed by returning true, so neither key leaves or acts on this
            // screen.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The callback is registered only while visible and only if the service reports a running
     * session; onPause unregisters whenever it was registered. A RemoteException is logged and ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // isRunning is a remote call that can throw RemoteException. callbackRegistered
            // records whether registration succeeded, so onPause only unregisters a callback that
            // was actually registered.
            if (AppContext.getInstance().getServiceConnector() != null && AppContext.getInstance().getServiceConnector().getBaseService().isRunning()) {
                AppContext.getInstance().getServiceConnector().registerCallback(callback);
                callbackRegistered = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callbackRegistered && AppContext.getInstance().getServiceConnector() != null) {
            AppContext.getInstance().getServiceConnector().unRegisterCallback();
            callbackRegistered = false;
        }
    }

    /**
     * Run type code from the service: "1" is the default, and the value is replaced in onCreate
     * and in refresh(KsGpsSender).
     */
    private String runType = "1";

    private boolean callbackRegistered = false;

    private void openRunningScreen() {
        Class runningScreenClass;
        if ("1".equals(runType)) {//室外跑
            runningScreenClass = OutRunning.class;
        } else if ("2".equals(runType)) {//场馆跑
            runningScreenClass = InRunning.class;
        } else if ("6".equals(runType)) {//传感器跑
            runningScreenClass = SensorRunning.class;
        } else {
            runningScreenClass = OutRunning.class;
        }
        //启动
        AppManager.getAppManager().finishActivity(LockScreenActivity.class);
        startActivity(new Intent(LockScreenActivity.this, runningScreenClass));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e("LockScreenActivity", "被唤醒");

    }


    /**
     * Binder stub, so its methods run off the main thread, and the two that update views post
     * their work with runOnUiThread. Only normal GPS updates and time ticks change the display;
     * the other events are ignored.
     */
    private BaseServiceCallBack callback = new BaseServiceCallBack.Stub() {

        @Override
        public void onKsStateChanged(int state) throws RemoteException {

        }

        @Override
        public void onKsStop(final SportData data) throws RemoteException {

        }

        @Override
        public void onKsNormal(final KsGpsSender data) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh(data);
                }
            });
        }

        @Override
        public void onKsResume(SportData data) throws RemoteException {

        }

        @Override
        public void onKsLocation(double latitude, double longitude) throws RemoteException {

        }

        @Override
        public void onKsGpsSignalChanged(int signal) throws RemoteException {

        }

        @Override
        public void onKsTime(final String time, final int steps, final int heartRate) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // time must be a plain integer string. Anything else makes
                    // Integer.valueOf throw NumberFormatException on the UI thread.
                    refresh(Integer.valueOf(time));
                }
            });
        }


    };

    /**
     * Adopts the type sent by the service, so a later unlock opens the matching screen. The time
     * text is set here only for type "2"; the other types get their time from onKsTime. Distance
     * is shown with two decimals and pace is taken directly from currentPace.
     */
    public void refresh(KsGpsSender data) {
        runType = data.type;
        if ("2".equals(runType)) {
            timeText.setText(FormatUtils.formatEnglishTimeAndBold(data.totalTime, CommonUtils.getInstance().dip2px(LockScreenActivity.this, 28f)));
        }
        distanceText.setText(FormatUtils.toBold(FormatUtils.numberFormat(data.totalDistance, 2), CommonUtils.getInstance().dip2px(LockScreenActivity.this, 28f)));

        paceText.setText(FormatUtils.toBold(FormatUtils.paceFormatByTime(data.currentPace), CommonUtils.getInstance().dip2px(LockScreenActivity.this, 28f)));
    }

    /**
     * Updates only the time text from the integer parsed in onKsTime, at the same 28dp size as the
     * other values.
     */
    public void refresh(int data) {
        Logger.e("TAG", "translate it");
        timeText.setText(FormatUtils.formatEnglishTimeAndBold(data, CommonUtils.getInstance().dip2px(LockScreenActivity.this, 28f)));
    }



}
