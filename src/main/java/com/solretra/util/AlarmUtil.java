/*
 * Static helpers schedule and cancel Android alarms that fire a PendingIntent at wall-clock times
 * and wake the device. All methods share one AlarmManager, which is fetched lazily from the first
 * Context passed in and reused afterwards.
 */
package com.solretra.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * 闹钟的工具类<br>
 */

public class AlarmUtil {

	private static AlarmManager alarmManager = null;

	public static void startAlarm(Context context, PendingIntent pi,
			long triggerAtTime, long interval) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		}
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,
				interval, pi);
	}

	public static void startAlarm(Context context, PendingIntent pi,
			long interval) {
		// The first firing is one interval from now, then it repeats every interval; e.g. 60000
		// fires at now+60s, now+120s, and so on.
		startAlarm(context, pi, System.currentTimeMillis() + interval, interval);
	}

	public static void cancelAlarm(Context context, PendingIntent pi) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		}
		alarmManager.cancel(pi);
	}

	public static void startOnceAlarm(Context context, long postTime,
			PendingIntent pi) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		}
		alarmManager.set(AlarmManager.RTC_WAKEUP, postTime, pi);
	}

}
