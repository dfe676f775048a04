/*
 * Turns step events into a filtered total. countStep measures the gap since the previous event and
 * holds back a streak until ten events arrive close together. It then adds the whole streak at
 * once and counts each later step singly, notifying the listener after every change. setSteps
 * resets the total and the streak timing.
 */
package com.fenvavo.run.step;

import io.chgocn.plug.util.Log2;

public class StepCounter implements StepCountable{

    private int stepStreak = 0;
    private int steps = 0;
    private long previousTime = 0L;
    private long lastTime = 0L;

    private StepChangeListener listener;

    @Override
    public void countStep() {
        // lastTime starts at 0, so the first call sees a huge gap and starts a streak at 1.
        previousTime = lastTime;

        lastTime = System.currentTimeMillis();
        // steps are only counted once ten of them came with no gap over 3 s
        if (lastTime - previousTime <= 3000L) {
            if (stepStreak < 9) {
                stepStreak++;
            } else if (stepStreak == 9) {
                stepStreak++;
                // For example, ten events 0.5 s apart lift steps from 0 to 10 on the tenth event,
                // not one by one.
                steps += stepStreak;
                notifyListener();
            } else {
                steps++;
                notifyListener();
            }
        } else {
            // A gap over 3 s discards the pending streak; steps already added stay.
            stepStreak = 1;
        }

        Log2.e("StepCount","步数："+steps);
    }


    public void initListener(StepChangeListener listener) {
        this.listener = listener;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.stepChanged(steps);
        }
    }


    /**
     * Zeroing both times makes the next countStep begin a new streak; the listener hears the new
     * total at once.
     */
    public void setSteps(int steps) {
        this.steps = steps;
        stepStreak = 0;
        previousTime = 0L;
        lastTime = 0L;
        notifyListener();
    }
}
