/*
 * Robolectric tests that start an outdoor run with the RunSteps helpers and then act as the system
 * would: they send the screen-off broadcast, fire the notification's and the alarm's
 * PendingIntents, and start a service by hand. What the app launches in reply is read from the
 * shadow application's queues of started services and activities. Both nextService and
 * startedScreens take entries off those queues, so each test first empties them and then expects
 * only the starts caused by the next event.
 */
package com.fenvavo.run.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import com.afollestad.materialdialogs.DialogAction;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.LockScreenActivity;
import com.fenvavo.run.activity.run.OutRunning;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.service.JobSchedulerService;
import com.fenvavo.run.service.base.KeepLuckService;
import com.fenvavo.run.service.base.KoService;
import com.fenvavo.run.testing.Screens;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** While a run is on: the screen turned off, the run's notification, and what keeps the run's service alive. */
public class LockScreenTest extends RunSteps {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the next service start off the shadow application's queue and returns its class name,
     * or null once the queue is empty; each call consumes one entry, so repeated calls follow the
     * order of starts.
     */
    private static String nextService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void screenOffShowsTheLockScreenWhoseSwipeReturnsToTheRun() {
        OutRunning run = startOutdoorRun(HomeScreens.logIn("13800000001"));
        runNorth(10, 200);
        // Called only to empty the queue of started activities, so that after the swipe its first
        // entry is the screen the swipe opened.
        startedScreens();
        // The body is empty because nextService itself removes an entry on each call; once it
        // returns null, the next assertion sees only what the screen-off broadcast starts.
        while (nextService() != null) {
            // the services started so far
        }

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.idle();
        assertEquals(KeepLuckService.class.getName(), nextService());
        Activity lock = Screens.next();
        assertEquals(LockScreenActivity.class, lock.getClass());
        // The runner reached 200 m, yet 0.15 km is shown: the counted distance trails the last
        // position reached.
        assertEquals("0.15", text(lock, R.id.distance));
        String time = text(lock, R.id.time);
        Screens.idleFor(3000);
        // Three seconds of Robolectric's clock must change the time text, so the lock screen's
        // clock keeps running.
        assertNotEquals(time, text(lock, R.id.time));

        // a swipe over half the screen's width
        swipe(lock.getWindow().getDecorView(), 50, 700, 900);
        assertTrue(lock.isFinishing());
        // The first screen started after the swipe is the outdoor running screen.
        assertEquals(OutRunning.class.getName(), startedScreens().get(0));
    }

    @Test
    public void theRunNotificationOpensTheRunningScreenOrHomeOnceTheRunIsOver() throws Exception {
        OutRunning run = startOutdoorRun(HomeScreens.logIn("13800000001"));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 110 is the id under which the app posts its notification while running; the shadow
        // manager looks it up by that id.
        Notification running = shadowOf(notifications).getNotification(110);
        assertEquals(app().getString(R.string.app_running_warning), shadowOf(running).getContentText());
        startedScreens();
        // Sending the content intent does what tapping the notification would.
        running.contentIntent.send();
        Screens.idle();
        assertEquals(OutRunning.class.getName(), startedScreens().get(0));

        runNorth(10, 50);
        Screens.view(run, R.id.btn_finish).performClick();
        press(DialogAction.POSITIVE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // Confirming the finish removes every notification, yet the PendingIntent kept from before
        // can still be sent; now it opens the home screen instead.
        running.contentIntent.send();
        Screens.idle();
        assertEquals(HomeActivity.class.getName(), startedScreens().get(0));
    }

    @Test
    public void aMinuteAlarmAndTheScreenOffServiceWakeTheRunService() throws Exception {
        OutRunning run = startOutdoorRun(HomeScreens.logIn("13800000001"));
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(JobSchedulerService.class.getName(), jobs.getPendingJob(100).getService().getClassName());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        PendingIntent wake = shadowOf(alarms).peekNextScheduledAlarm().operation;
        // The next alarm repeats every 60 000 ms; its PendingIntent is kept so the test can fire
        // it without waiting for the clock.
        assertEquals(60_000, shadowOf(alarms).peekNextScheduledAlarm().interval);
        while (nextService() != null) {
            // the services started so far
        }
        wake.send();
        Screens.idle();
        assertEquals(KoService.class.getName(), nextService());

        // with the screen off, a service wakes the run's service every minute
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.idle();
        // Robolectric only records a started service, so the KeepLuckService intent queued by the
        // screen-off broadcast is taken, and the service is created and given onStartCommand
        // (flags 0, start id 1) by hand.
        Intent keepLuck = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(KeepLuckService.class, keepLuck).create().startCommand(0, 1);
        Screens.idleFor(1000);
        // One second of clock later, KeepLuckService has started KoService; after a further 60 s
        // it starts it again.
        assertEquals(KoService.class.getName(), nextService());
        Screens.idleFor(60_000);
        assertEquals(KoService.class.getName(), nextService());

        runNorth(10, 50);
        Screens.view(run, R.id.btn_finish).performClick();
        press(DialogAction.POSITIVE);
        // Finishing cancels both: no job remains under id 100 and no alarm is scheduled.
        assertEquals(null, jobs.getPendingJob(100));
        assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());
    }
}
