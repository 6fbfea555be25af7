/*
 * Keeps the script's push callbacks in static fields, which setCallbacks sets and reset clears,
 * and routes each registration, deregistration and message event to one of them. post wraps every
 * event as a main-thread handler message that holds the callback and a Bundle of arguments.
 * Subclasses do the platform registration through the two abstract methods, and getInstance
 * creates the single concrete manager on first use. Notification taps reach the main activity as
 * intents. A lifecycle listener added by setCallbacks catches new intents, and setCallbacks also
 * checks the current activity's intent once. An event that arrives while its callback is unset is
 * logged and dropped, not queued.
 */
package app.media;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.core.app.NotificationManagerCompat;

import com.solvavo.android.ActivityLifeCycleDispatcher;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.fcm.KonyFCMManager;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * voltmx.push: registers the app for remote notifications and hands registrations and messages to
 * the script's callbacks. A message that arrives while the app is in the foreground goes to
 * onlinenotification; one that arrives in the background, or whose notification the user taps,
 * goes to offlinenotification.
 */
public abstract class PushManager {
	private static final String TAG = "KonyPushManager";

	/**
	 * getInstance reads and writes this field under the class lock, and reset clears it under the
	 * same lock.
	 */
	private static PushManager instance;
	/**
	 * These six callbacks are shared by every instance and stay null until setCallbacks assigns
	 * them.
	 */
	private static Function registrationSuccess;
	private static Function registrationFailure;
	private static Function onlineNotification;
	private static Function offlineNotification;
	private static Function deregistrationSuccess;
	private static Function deregistrationFailure;

	/** Takes the taps on push notifications, which open the main activity with the message. */
	private static final KonyActivityLifeCycleListener tapListener = new KonyActivityLifeCycleListener() {
		@Override
		public void onNewIntent(Intent intent) {
			// A tap while the activity already exists arrives here as a new intent, not as the
			// intent setCallbacks reads.
			deliverTap(intent);
		}
	};

	public abstract void registerForRemoteNotifications(String senderId);

	public abstract void deregisterRemoteNotifications();

	/**
	 * The instance is created on first call and then returned unchanged until reset clears it.
	 */
	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new KonyFCMManager();
		}
		return instance;
	}

	public void register(String senderId) {
		registerForRemoteNotifications(senderId);
	}

	public void deRegister() {
		deregisterRemoteNotifications();
	}

	/**
	 * args[0] is a table of callbacks. 1400: not exactly one argument; 1401: no table, or a
	 * callback that is not a function. A tap on a push notification that opened the app is
	 * delivered once the callbacks are set.
	 */
	public static int setCallbacks(Object[] args) {
		if (args == null || args.length != 1) {
			return 1400;
		}
		if (!(args[0] instanceof LuaTable)) {
			return 1401;
		}
		LuaTable table = (LuaTable) args[0];
		String[] keys = {"onsuccessfulregistration", "onfailureregistration", "onlinenotification",
				"offlinenotification", "onsuccessfulderegistration", "onfailurederegistration"};
		Function[] callbacks = new Function[keys.length];
		// Every key is optional: nil or absent leaves that callback null. Any other non-function
		// value rejects the whole table with 1401 before any field is assigned, so the earlier
		// callbacks stay in place.
		for (int i = 0; i < keys.length; i++) {
			Object value = table.getTable(keys[i]);
			if (value instanceof Function) {
				callbacks[i] = (Function) value;
			} else if (value != LuaNil.nil && value != null) {
				return 1401;
			}
		}
		// All six callbacks are replaced together, so a key left out of this table clears a
		// callback set by an earlier call.
		registrationSuccess = callbacks[0];
		registrationFailure = callbacks[1];
		onlineNotification = callbacks[2];
		offlineNotification = callbacks[3];
		deregistrationSuccess = callbacks[4];
		deregistrationFailure = callbacks[5];
		// Runs on the main thread. deliverTap strips the message extra it reads, so a second
		// setCallbacks does not deliver the same launch intent again.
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

	/** 0 when the app is not open, 1 while its activity is in the foreground, 2 in the background. */
	public static int getAppState() {
		if (KonyMain.getActContext() == null) {
			return 0;
		}
		return KonyMain.appState == 1 ? 1 : 2;
	}

	public static void onRegistrationSuccess(String token) {
		KonyApplication.getLogger().log(0, TAG, "registered for remote notifications");
		// The token becomes the callback's single string argument.
		post(registrationSuccess, token);
	}

	public static void onRegistrationFailure(String message) {
		post(registrationFailure, message);
	}

	public static void onDeregistrationSuccess() {
		post(deregistrationSuccess);
	}

	public static void onDeregistrationFailure(String message) {
		post(deregistrationFailure, message);
	}

	/** A message that came while the app is in the foreground. */
	public static void notifyMessageReceived(String[] keys, String[] values, String actionId) {
		// Both message paths build the same payload; only the callback that receives it differs.
		post(onlineNotification, payload(keys, values, actionId));
	}

	/** A message that came while the app is in the background, or whose notification was tapped. */
	public static void notifyBackgroundMessageReceived(String[] keys, String[] values, String actionId) {
		post(offlineNotification, payload(keys, values, actionId));
	}

	/** The channel importance for a notification priority (NotificationCompat.PRIORITY_MIN..MAX). */
	public static int toChannelImportance(int priority) {
		// -2 and below give MIN, -1 gives LOW, 0 gives DEFAULT, and any positive priority gives
		// HIGH. For example, priority 2 (PRIORITY_MAX) gives IMPORTANCE_HIGH.
		if (priority <= -2) {
			return NotificationManager.IMPORTANCE_MIN;
		} else if (priority == -1) {
			return NotificationManager.IMPORTANCE_LOW;
		} else if (priority == 0) {
			return NotificationManager.IMPORTANCE_DEFAULT;
		}
		return NotificationManager.IMPORTANCE_HIGH;
	}

	/** Forgets the callbacks and the registration manager, as the app shuts down. */
	public static void reset() {
		// After this, events are dropped until setCallbacks runs again, and the next getInstance
		// builds a new manager.
		registrationSuccess = null;
		registrationFailure = null;
		onlineNotification = null;
		offlineNotification = null;
		deregistrationSuccess = null;
		deregistrationFailure = null;
		ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(tapListener);
		synchronized (PushManager.class) {
			instance = null;
		}
	}

	/**
	 * A tap on a push notification (or one of its actions) opens the main activity with the
	 * message under "push-notification-msg"; each such intent is delivered once.
	 */
	private static void deliverTap(Intent intent) {
		// Intents without a push message are ignored.
		if (intent == null || !intent.hasExtra("push-notification-msg")) {
			return;
		}
		Bundle pushData = intent.getBundleExtra("push-notification-msg");
		String actionId = intent.getStringExtra("actionId");
		// Removing the extra before delivery is what makes delivery happen once. The same Intent
		// object can be read again through the activity's getIntent.
		intent.removeExtra("push-notification-msg");
		// An action button leaves its notification up; the intent names it by its id.
		if (actionId != null && intent.hasExtra("requestCode")) {
			// requestCode serves as the notification id. The default 0 is never used, because
			// hasExtra is checked first.
			NotificationManagerCompat.from(KonyMain.getAppContext()).cancel(intent.getIntExtra("requestCode", 0));
		}
		// A tapped message always goes to the offline callback, together with the action id when
		// an action button was used.
		notifyBackgroundMessageReceived(pushData.getStringArray("push-msg-keys"),
				pushData.getStringArray("push-msg-values"), actionId);
	}

	private static LuaTable payload(String[] keys, String[] values, String actionId) {
		LuaTable table = new LuaTable();
		// values must be at least as long as keys. Null keys are skipped, and null keys produce a
		// table with only actionId, if given. For example, keys ["a", null] with values ["1", "2"]
		// give {a = "1"}.
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] != null) {
					table.setTable(keys[i], values[i]);
				}
			}
		}
		if (actionId != null) {
			table.setTable("actionId", actionId);
		}
		return table;
	}

	private static void post(Function callback, Object... args) {
		// Nothing is kept for later: an event without its callback is lost.
		if (callback == null) {
			KonyApplication.getLogger().log(1, TAG, "no callback set for this push event");
			return;
		}
		Bundle data = new Bundle();
		// Arguments are stored in order as key0, key1 and so on. A LuaTable is stored as a
		// Serializable; anything else must be a String, or null, for the cast.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof LuaTable) {
				data.putSerializable("key" + i, (LuaTable) args[i]);
			} else {
				data.putString("key" + i, (String) args[i]);
			}
		}
		// The main handler gets the callback in obj and its arguments in the data bundle.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		msg.setData(data);
		KonyMain.getMainHandler().sendMessage(msg);
	}
}
