/*
 * Implements the local notification calls that scripts use. createNotification validates a table
 * and stores its fields in ScheduledNotifications as a positional array keyed by id. It then sets
 * an AlarmManager alarm through scheduleNotification, and cancelNotification and getNotifications
 * read that same store by position. setCallbacks records two script functions in static fields and
 * registers tapListener. deliverTap turns a tap intent into a table for handleNotificationTap,
 * which removes the stored entry and posts the chosen callback to the main handler.
 */
package com.solvavo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.core.app.NotificationManagerCompat;

import com.solvavo.android.ActivityLifeCycleDispatcher;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.media.PushManager;

/**
 * voltmx.localnotifications: a notification created for a time is kept in ScheduledNotifications
 * and set as an alarm; when the alarm fires, KonyLocalNotificationBroadcastReceiver hands it to
 * the script (app in the foreground) or shows it. A notification reaches the script's
 * onlinenotification callback while the app is in the foreground, and its offlinenotification
 * callback when the user taps it.
 */
public final class LocalNotificationManager {
	private static final String TAG = "LocalNotificationManager";
	/** The pattern of create's dateTime, for example "05 Jan 2031 10:00:00 +0000". */
	static final String DATE_FORMAT = "dd MMM yyyy HH:mm:ss Z";

	/**
	 * Written by setCallbacks and read by handleNotificationTap. When the callback it would choose
	 * is null, a notification is only logged.
	 */
	private static Function onlineNotification;
	private static Function offlineNotification;

	/** Takes the taps on shown local notifications, which open the main activity. */
	private static final KonyActivityLifeCycleListener tapListener = new KonyActivityLifeCycleListener() {
		@Override
		public void onNewIntent(Intent intent) {
			deliverTap(intent);
		}
	};

	private LocalNotificationManager() {
	}

	/**
	 * args[0]: {id, dateTime, message, title, categoryId, pspConfig: {backgroundColor, priority,
	 * vibrate, visibility, action, sound}}. A notification with the id of a scheduled one replaces
	 * it.
	 */
	public static void createNotification(Object[] args) {
		if (args == null || args.length != 1) {
			throw new LuaError("Invalid number of arguments for voltmx.localnotifications API's", 101);
		}
		if (!(args[0] instanceof LuaTable)) {
			throw new LuaError("Illegal arguments for voltmx.localnotifications API's", 102);
		}
		LuaTable table = (LuaTable) args[0];
		// id and dateTime are both required. If either is missing, or dateTime does not parse, the
		// call raises error 102.
		String id = (String) CommonUtil.convertToType(table.getTable("id"), 2);
		String dateTime = (String) CommonUtil.convertToType(table.getTable("dateTime"), 2);
		Date date = null;
		if (dateTime != null) {
			try {
				// Locale.US makes month abbreviations parse the same whatever the device language,
				// and the zone offset fixes the instant.
				date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dateTime);
			} catch (ParseException e) {
				date = null;
			}
		}
		if (id == null || date == null) {
			throw new LuaError("Illegal arguments for voltmx.localnotifications API's", 102);
		}
		String backgroundColor = null;
		String action = null;
		String sound = null;
		JSONObject settings = new JSONObject();
		Object psp = table.getTable("pspConfig");
		// pspConfig is optional. Without it, backgroundColor, action and sound stay null and
		// settings is an empty JSON object.
		if (psp instanceof LuaTable) {
			LuaTable pspConfig = (LuaTable) psp;
			backgroundColor = (String) CommonUtil.convertToType(pspConfig.getTable("backgroundColor"), 2);
			action = (String) CommonUtil.convertToType(pspConfig.getTable("action"), 2);
			sound = (String) CommonUtil.convertToType(pspConfig.getTable("sound"), 2);
			try {
				for (String key : new String[]{"priority", "visibility"}) {
					Object value = CommonUtil.convertToType(pspConfig.getTable(key), 1);
					if (value != null) {
						// Numbers arrive as Doubles and are stored truncated to int, so 2.7
						// becomes 2.
						settings.put(key, ((Double) value).intValue());
					}
				}
				Object vibrate = CommonUtil.convertToType(pspConfig.getTable("vibrate"), 0);
				if (vibrate != null) {
					settings.put("vibrate", vibrate);
				}
			} catch (JSONException e) {
				// Only numbers and booleans are put.
			}
		}
		String message = (String) CommonUtil.convertToType(table.getTable("message"), 2);
		String title = (String) CommonUtil.convertToType(table.getTable("title"), 2);
		String categoryId = (String) CommonUtil.convertToType(table.getTable("categoryId"), 2);

		ScheduledNotifications sn = new ScheduledNotifications();
		String[] old = sn.getScheduledInfo(id);
		// A known id reuses its stored request code, so the new alarm's PendingIntent matches the
		// old one and FLAG_UPDATE_CURRENT replaces it instead of adding a second alarm. A new id
		// gets a fresh code.
		int requestCode = old != null ? Integer.parseInt(old[5]) : sn.nextRequestCode();
		// Positions matter: this class reads 0 as message, 3 as dateTime, 5 as request code, 6 as
		// title and 7 as categoryId.
		sn.save(id, new String[]{message, action, sound, dateTime, DATE_FORMAT, String.valueOf(requestCode), title,
				categoryId, backgroundColor, settings.toString()});
		sn.close();
		scheduleNotification(id, message, action, sound, date.getTime(), requestCode, title, categoryId,
				backgroundColor, settings.toString());
		KonyApplication.getLogger().log(1, TAG, "scheduled " + id + " at " + date.getTime());
	}

	/**
	 * Sets the alarm that hands the notification to KonyLocalNotificationBroadcastReceiver at the
	 * time; the request code tells the alarms of the notifications apart.
	 */
	public static void scheduleNotification(String id, String message, String action, String sound, long time,
			int requestCode, String title, String categoryId, String backgroundColor, String settings) {
		Context context = KonyMain.getAppContext();
		// Extras play no part in PendingIntent matching, so only the request code and this fixed
		// intent identify the alarm.
		Intent intent = alarmIntent(context);
		intent.putExtra("notificationId", id);
		intent.putExtra("message", message);
		intent.putExtra("action", action);
		intent.putExtra("sound", sound);
		intent.putExtra("title", title);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("backgroundColor", backgroundColor);
		if (settings != null) {
			try {
				// The settings string is parsed back into typed extras. If it cannot be read, this
				// is logged and the alarm is still set, without those extras.
				JSONObject json = new JSONObject(settings);
				if (json.has("priority")) {
					intent.putExtra("priority", json.getInt("priority"));
				}
				if (json.has("visibility")) {
					intent.putExtra("visibility", json.getInt("visibility"));
				}
				if (json.has("vibrate")) {
					intent.putExtra("vibrate", json.getBoolean("vibrate"));
				}
			} catch (JSONException e) {
				KonyApplication.getLogger().log(0, TAG, "unreadable settings of " + id);
			}
		}
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device when the alarm
		// fires.
		alarms.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	/** args[0]: the ids to cancel, a list (or one id); their alarms and schedules go. */
	public static void cancelNotification(Object[] args) {
		if (args == null || args.length != 1) {
			throw new LuaError("Invalid number of arguments for voltmx.localnotifications API's", 101);
		}
		LuaTable ids;
		// A single id string is wrapped in a table so that both forms go through one loop. Only
		// the table's list part is read, so keyed entries are ignored.
		if (args[0] instanceof LuaTable) {
			ids = (LuaTable) args[0];
		} else if (args[0] instanceof String) {
			ids = new LuaTable();
			ids.add(args[0]);
		} else {
			throw new LuaError("Illegal arguments for voltmx.localnotifications API's", 102);
		}
		Context context = KonyMain.getAppContext();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ScheduledNotifications sn = new ScheduledNotifications();
		for (Object value : ids.list) {
			String id = (String) CommonUtil.convertToType(value, 2);
			// Ids with no stored entry are skipped without error.
			String[] info = id == null ? null : sn.getScheduledInfo(id);
			if (info != null) {
				// The cancel intent must match the alarm's intent: the same request code and an
				// intent equal apart from extras, which alarmIntent provides.
				alarms.cancel(PendingIntent.getBroadcast(context, Integer.parseInt(info[5]), alarmIntent(context),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				sn.remove(id);
			}
		}
		sn.close();
	}

	/** The notifications scheduled, as a list of {id, dateTime, message, title, categoryId}. */
	public static Object[] getNotifications() {
		LuaTable list = new LuaTable();
		ScheduledNotifications sn = new ScheduledNotifications();
		String[] ids = sn.getScheduledIds();
		if (ids != null) {
			// Entries appear in the order getScheduledIds returns them.
			for (String id : ids) {
				String[] info = sn.getScheduledInfo(id);
				LuaTable entry = new LuaTable();
				entry.setTable("id", id);
				entry.setTable("dateTime", info[3]);
				entry.setTable("message", info[0]);
				entry.setTable("title", info[6]);
				entry.setTable("categoryId", info[7]);
				list.add(entry);
			}
		}
		sn.close();
		// A one-element array with the list at index 0.
		return new Object[]{list};
	}

	/**
	 * args[0]: {onlinenotification, offlinenotification}. 1400: not exactly one argument; 1401: no
	 * table, or a callback that is not a function. A tap that opened the app is delivered once the
	 * callbacks are set.
	 */
	public static int setCallbacks(Object[] args) {
		if (args == null || args.length != 1) {
			return 1400;
		}
		if (!(args[0] instanceof LuaTable)) {
			return 1401;
		}
		Object online = ((LuaTable) args[0]).getTable("onlinenotification");
		Object offline = ((LuaTable) args[0]).getTable("offlinenotification");
		// nil clears a callback. Any other value that is not a function rejects the whole call and
		// leaves both previous callbacks in place.
		if ((online != LuaNil.nil && !(online instanceof Function)) || (offline != LuaNil.nil && !(offline instanceof Function))) {
			return 1401;
		}
		onlineNotification = online instanceof Function ? (Function) online : null;
		offlineNotification = offline instanceof Function ? (Function) offline : null;
		// Registration and the read of the activity's intent happen on the main thread. Reading
		// getIntent delivers a tap that launched the activity before any callbacks were set.
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ActivityLifeCycleDispatcher.addActivityLifeCycleListener(tapListener);
				KonyMain activity = KonyMain.getActContext();
				if (activity != null) {
					deliverTap(activity.getIntent());
				}
			}
		});
		return 0;
	}

	/**
	 * A notification has reached the app ({notificationId, categoryId[, actionId]}): it is done
	 * with, and goes to onlinenotification while the app is in the foreground, else to
	 * offlinenotification.
	 */
	public static void handleNotificationTap(LuaTable notification) {
		ScheduledNotifications sn = new ScheduledNotifications();
		// The entry is removed before the callback check, so a notification that reaches here
		// clears its stored schedule even when no callback is set.
		sn.remove((String) CommonUtil.convertToType(notification.getTable("notificationId"), 2));
		sn.close();
		// App state 1 selects onlinenotification; any other state selects offlinenotification.
		Function callback = PushManager.getAppState() == 1 ? onlineNotification : offlineNotification;
		if (callback == null) {
			KonyApplication.getLogger().log(1, TAG, "no callback for the local notification");
			return;
		}
		Bundle data = new Bundle();
		// The main handler receives the callback as obj and the table under key0 in the message
		// data, with what set to 1.
		data.putSerializable("key0", notification);
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		msg.setData(data);
		KonyMain.getMainHandler().sendMessage(msg);
	}

	/** The intent of a notification's alarms; alarms of one request code are the same alarm. */
	private static Intent alarmIntent(Context context) {
		// The action comes from the package name and no extras are set, so all of the app's alarms
		// share one intent and only the request code tells them apart.
		return new Intent(context.getPackageName() + ".localnotifications").setClass(context,
				KonyLocalNotificationBroadcastReceiver.class);
	}

	/** A tap on a shown notification, or on one of its actions, opens the activity once with it. */
	private static void deliverTap(Intent intent) {
		// Only intents carrying this package's LOCAL_MSG_VIEW action count as taps.
		if (intent == null || !(KonyMain.getAppContext().getPackageName() + ".LOCAL_MSG_VIEW").equals(intent.getAction())) {
			return;
		}
		// Clearing the action consumes the intent, so a later read of the same intent, as
		// setCallbacks does through getIntent, does not deliver the tap twice.
		intent.setAction(null);
		LuaTable notification = new LuaTable();
		notification.setTable("notificationId", intent.getStringExtra("notificationId"));
		notification.setTable("categoryId", intent.getStringExtra("categoryId"));
		String actionId = intent.getStringExtra("actionId");
		if (actionId != null) {
			notification.setTable("actionId", actionId);
			// An action leaves its notification up; the intent names it by its request code.
			NotificationManagerCompat.from(KonyMain.getAppContext()).cancel(intent.getIntExtra("requestCode", 0));
		}
		handleNotificationTap(notification);
	}
}
