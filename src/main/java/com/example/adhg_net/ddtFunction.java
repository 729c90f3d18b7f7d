/*
 * Static helpers for three jobs: a repeating alarm that keeps restarting a service with a command,
 * the short time label shown in chat lists, and reading a friend's stored head image from app
 * storage.
 */
package com.example.adhg_net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ddtFunction {

	/** Starts the service with action and iCmd every intervalMs, by a repeating alarm. */
	public static void startPollingService(Context context, int intervalMs, Class<?> cls, String action, int iCmd) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, so a poll that falls due during sleep fires
		// when the device next wakes; the first run comes one interval from now.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMs, intervalMs,
				pollingIntent(context, cls, action, iCmd));
	}

	/** Cancels the polling alarm and stops the service. */
	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Alarms match on the intent's component and action and ignore extras, so iCmd 0 here
		// cancels the alarm whatever command it was set with.
		manager.cancel(pollingIntent(context, cls, action, 0));
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		context.stopService(intent);
	}

	private static PendingIntent pollingIntent(Context context, Class<?> cls, String action, int iCmd) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		intent.putExtra("iCmd", iCmd);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent per service and action;
		// starting again replaces its iCmd extra.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** "HH:mm" for today, "MM-dd" for earlier this year, else "yyyy-MM-dd". */
	public static String FormatChatTime(String add_time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(add_time);
		} catch (ParseException ex) {
			// A string not in the yyyy-MM-dd HH:mm:ss form is returned unchanged.
			return add_time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String pattern = "yyyy-MM-dd";
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Same year and same day of the year gives hours and minutes, same year on another day
			// gives month and day, and any other year keeps the full date.
			pattern = then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/** The friend's head image kept in the app's files, or null when there is none. */
	public static byte[] ReadFriendLocalHeadImg(Context context, String user) {
		File file = new File(context.getFilesDir(), "head_" + user + ".png");
		if (!file.isFile()) {
			return null;
		}
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				int n = 0;
				// read may return fewer bytes than asked, so it loops until the buffer is full; if
				// the stream ends early, the remaining bytes stay zero.
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			return null;
		}
		return data;
	}
}
