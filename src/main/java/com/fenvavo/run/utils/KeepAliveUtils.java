/*
 * Keeps the app's background work restarting. keepAlive registers a periodic JobScheduler job with
 * id 100 that targets JobSchedulerService, plus a repeating alarm that broadcasts the
 * "KS_ALARM_WAKE_LOCK_MAIN_SERVICE" action. close cancels both, using the same job id and a
 * PendingIntent built the same way. awake sends that broadcast directly and starts one of three
 * services chosen by an action code. The alarm intent must be built identically in both alarm
 * helpers, because AlarmManager cancels only a PendingIntent that matches the scheduled one.
 */
package com.fenvavo.run.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.fenvavo.run.service.JobSchedulerService;
import com.fenvavo.run.service.base.KIService;
import com.fenvavo.run.service.base.KoService;
import com.fenvavo.run.service.base.KsService;

public class KeepAliveUtils
{
	/**
	 * 取消
	 */
	private static void cancelWakeAlarm(Context context)
	{
		final AlarmManager am = (AlarmManager) context.getSystemService((Context.ALARM_SERVICE));
		final Intent intent = new Intent("KS_ALARM_WAKE_LOCK_MAIN_SERVICE");
		// The action, request code 0 and broadcast type are the same as in setRepeatingWakeAlarm,
		// so this PendingIntent matches the scheduled one and cancel removes it.
		final PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);
	}

	/**
	 * 设置唤醒命令
	 *
	 * @param context
	 */
	public static void awake(Context context, String jumpAction)
	{
		try
		{
			// Only an Application context sends the wake broadcast at once; any other context goes
			// straight to starting a service.
			if (context instanceof Application)
			{
				final Intent intent = new Intent("KS_ALARM_WAKE_LOCK_MAIN_SERVICE");
				context.sendBroadcast(intent);
			}

			// "2" starts KIService and "6" starts KsService; any other value, null included,
			// starts KoService.
			if ("2".equals(jumpAction))
				context.startService(new Intent(context, KIService.class));
			else if ("6".equals(jumpAction))
				context.startService(new Intent(context, KsService.class));
			else
				context.startService(new Intent(context, KoService.class));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 设置唤醒广播
	 *
	 * @param context
	 */
	private static void setRepeatingWakeAlarm(Context context)
	{
		final AlarmManager am = (AlarmManager) context.getSystemService((Context.ALARM_SERVICE));
		final Intent intent = new Intent("KS_ALARM_WAKE_LOCK_MAIN_SERVICE");
		final PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The alarm first fires now and then every 60 000 ms. ELAPSED_REALTIME alarms do not wake
		// a sleeping device and are delivered when it next wakes.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 60 * 1000, sender);
	}

	public static void close(Context context)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
				jobScheduler.cancel(100);
			}
			cancelWakeAlarm(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void keepAlive(Context context)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
				JobInfo.Builder builder = new JobInfo.Builder(100,
						new ComponentName(context.getPackageName(), JobSchedulerService.class.getName()));
				builder.setPeriodic(3000);                                     //设置时间间隔
				JobInfo info = builder.build();
				jobScheduler.schedule(info);
			}
			setRepeatingWakeAlarm(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
