/*
 * Keeps a session's elapsed-time clock. A Runnable on the main looper posts itself again every
 * second. On each tick, elapsed time is the amount banked before the last (re)start plus the
 * wall-clock time since that start, and it is passed to the registered callback. onCreate
 * registers for system time-change broadcasts and starts the loop. onPause removes the loop,
 * onResume banks the elapsed time and restarts it, and onDestroy zeroes the totals and stops
 * everything. A separate sleep counter counts ticks once armed and fires onSleepTimesUp when it
 * reaches 30.
 */
package com.fenvavo.run.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import io.chgocn.plug.util.Log2;

/**
 * 计时引擎
 */
public class TimeEngine extends BaseRunEngine {
    private static final String TAG = TimeEngine.class.getSimpleName();

    //起始时间
    private long startTimeMillis;
    //累计时间
    private long elapsedMillis;
    //暂停阶段已累计时间
    private long pausedElapsedMillis;
    //是否计时中
    private boolean ticking;
    //是否睡眠计时
    private boolean sleeping;
    //计时回调
    private TimeCallback callback;
    //时间同步广播
    BroadcastReceiver timeChangeReceiver;
    //睡眠时间计数器，30秒
    private int sleepTicks;
    //计时操作Handler
    private Handler handler;
    //计时操作Runnable
    private Runnable tickRunnable;

    public TimeEngine() {
        initFields();
    }

    public TimeEngine(Context context) {
        initFields();
        this.context = context;
    }

    private void initFields() {
        startTimeMillis = 0;
        elapsedMillis = 0;
        pausedElapsedMillis = 0;
        ticking = false;
        sleeping = false;
        // When the system clock is changed, the current elapsed time is banked and the anchor is
        // reset to now. This keeps the clock jump out of later ticks.
        timeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startTimeMillis = System.currentTimeMillis();
                pausedElapsedMillis = elapsedMillis;
            }
        };

        // The Handler is bound to the main looper, so ticks and callbacks run on the main thread
        // whichever thread built this engine.
        handler = new Handler(Looper.getMainLooper());

        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // The Runnable reschedules itself before computing the time, so the loop continues
                // until removeCallbacks is called.
                handler.postDelayed(tickRunnable, 1000L);
                tickTime();
            }
        };

    }

    /**
     * 开始计时
     */
    private void startTicking() {
        // The guard stops a repeated start from re-anchoring the start time or posting a second
        // loop.
        if (!ticking) {
            startTimeMillis = System.currentTimeMillis();
            ticking = true;

            String manufacturer = Build.MANUFACTURER;

            handler.postDelayed(tickRunnable, 1000);
        }
    }

    /**
     * 停止计时
     */
    private void stopTicking() {
        if (ticking) {
            ticking = false;
        }
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * 开始睡眠
     */
    public void beginSleepTime() {
        // The count resets only when moving from not sleeping to sleeping. Calling this again
        // while already sleeping keeps the current count.
        if (!sleeping)
            sleepTicks = 0;
        sleeping = true;
    }

    /**
     * 重置睡眠标识
     */
    public void restSleepTime() {
        sleeping = false;
        sleepTicks = 0;
    }

    /**
     * 计算时间
     */
    void tickTime() {
        if (sleeping) {
            // With a callback set, onSleepTimesUp fires on the tick that finds the count at 30,
            // the 31st tick after arming, and sleeping is turned off.
            if (sleepTicks == 30) {
                if (callback != null) {
                    sleeping = false;
                    sleepTicks = 0;
                    callback.onSleepTimesUp();
                }
            }
            sleepTicks++;
        }

        // Example: 60000 ms banked and a start 5000 ms ago gives 65000 ms elapsed.
        elapsedMillis = pausedElapsedMillis + System.currentTimeMillis() - startTimeMillis;
        if (callback != null) {
            callback.onTimeTick(elapsedMillis);
        }
    }

    /**
     * 设置继续
     *
     * @param millis
     */
    public void setResumeTime(int millis) {
        // Setting both values makes the banked base equal the resumed time, so ticks after
        // onCreate add wall time on top of it.
        this.elapsedMillis = millis;
        this.pausedElapsedMillis = millis;
    }

    /**
     * 初始化
     *
     * @param context
     */
    @Override
    public void init(Context context) {
        Log2.e(TAG, "TimeEngine init()...");
        this.context = context;
    }

    /**
     * 启动
     */
    @Override
    public void onCreate() {
        Log2.e(TAG, "TimeEngine start work...");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // context must already be set, either through the constructor or through init, before
        // onCreate runs.
        context.registerReceiver(timeChangeReceiver, filter);
        startTicking();
    }

    /**
     * 停止
     */
    @Override
    public void onDestroy() {
        Log2.e(TAG, "TimeEngine onDestroy...");
        // The totals are zeroed before the receiver and loop are removed. The receiver is
        // unregistered only while ticking, and any exception from unregistering is ignored.
        elapsedMillis = 0;
        pausedElapsedMillis = 0;
        try {
            if (ticking)
                context.unregisterReceiver(timeChangeReceiver);
        } catch (Exception ex) {
        }
        stopTicking();
    }

    public void onPause() {
        Log2.e(TAG, "onPause()");
        // This only removes the loop. ticking stays true, and elapsedMillis keeps the value from
        // the last tick.
        handler.removeCallbacks(tickRunnable);
    }

    public void onResume() {
        Log2.e(TAG, "onResume()");
        // The last ticked value is banked and the start is re-anchored, so paused wall time is not
        // counted. A zero delay ticks straight away.
        pausedElapsedMillis = elapsedMillis;
        startTimeMillis = System.currentTimeMillis();
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 0);
    }


    public void registerTimeCallBack(TimeCallback callback) {
        this.callback = callback;
    }

    public void unRegisterTimeCallBack() {
        callback = null;
    }

    /**
     * 计时回调
     */
    public interface TimeCallback {
        void onTimeTick(long millisecond);

        /**
         * 睡眠计时
         */
        void onSleepTimesUp();
    }

}
