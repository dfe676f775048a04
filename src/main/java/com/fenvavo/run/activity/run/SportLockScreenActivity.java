/*
 * Shows a lock screen above the keyguard during a workout. The lock icon needs a double tap within
 * 200 ms. The first tap records the time and schedules a single-click runnable 300 ms later, and a
 * quick second tap cancels it, marks the lock dismissed, posts the double-click runnable and
 * finishes. The cancel icon finishes without dismissing. A receiver for
 * "finish_lock_screen_activity" is registered in onCreate and unregistered in onDestroy.
 */
package com.fenvavo.run.activity.run;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavo.run.R;

import io.chgocn.plug.activity.BaseActivity;

public class SportLockScreenActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG                = SportLockScreenActivity.class.getSimpleName();

    /**
     * Static, so it outlives the instance. It is set true only by a double tap and reset to false
     * by the cancel icon and by onDestroy.
     */
    public static boolean lockDismissed = false;
    private TextView hourText;
    private TextView dateText;
    private TextView weekText;
    private View unlockView;
    private TextView statusText;
    private RelativeLayout lockLayout;

    private IntentFilter filter;
    private ScreenReceiver screenReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport_lock_screen;
    }

    private Context context;
    private int dragOffsetX = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int dragOffsetY = ViewGroup.LayoutParams.WRAP_CONTENT;

    //单双击
    long lastClickTime = 0;
    boolean firstClick = true;
    Handler handler = new Handler();
    Runnable singleClickRunnable = new SingleClickRunnable(this);
    private Runnable doubleClickRunnable = new DoubleClickRunnable(this);

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.slideLockIcon:
                firstClick = true;
                // The first tap records its time and schedules the single-click action. A second
                // tap can still cancel that action before it runs.
                if (lastClickTime == 0) {
                    Log.d(TAG, "si_click");
                    lastClickTime = System.currentTimeMillis();
                    handler.postDelayed(singleClickRunnable,300);
                    break;
                } else {
                    long now = System.currentTimeMillis();
                    // For example, taps at 1000 and 1150 ms are 150 apart and count as a double
                    // tap. Taps at 1000 and 1250 do not, and the single-click action still runs at
                    // 300 ms.
                    if (now - lastClickTime <= 200) {//db_click
                        Log.d(TAG, "db_click");
                        handler.removeCallbacks(singleClickRunnable);
                        firstClick = false;
                        lockDismissed = true;
                        handler.post(doubleClickRunnable);
                        finish();
                    }
                    // The time is reset whether or not the pair matched, so the next tap always
                    // starts a new pair.
                    lastClickTime = 0;
                }
                // a second tap does not fall through to the cancel case
                break;
            case R.id.slideCancelIcon:
                lockDismissed =false;
                finish();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this window appear over the keyguard without unlocking the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.context = this;


        unlockView = findViewById(R.id.slideLockIcon);
        unlockView.setOnClickListener(this);

        findViewById(R.id.slideCancelIcon).setOnClickListener(this);
        lockLayout = findViewById(R.id.lockLayout);



        dateText = findViewById(R.id.date);
        weekText = findViewById(R.id.week);
        hourText = findViewById(R.id.hour);
        statusText = findViewById(R.id.lock_screen_status);

        // Registration here is paired with unregisterReceiver in onDestroy.
        screenReceiver = new ScreenReceiver(this);
        filter = new IntentFilter();
        filter.addAction("finish_lock_screen_activity");
        registerReceiver(screenReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
        // Reset after super.onDestroy, so a double-tap dismissal is visible only until this
        // activity is destroyed.
        lockDismissed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
