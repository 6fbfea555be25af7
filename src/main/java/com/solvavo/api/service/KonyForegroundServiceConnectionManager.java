/*
 * Lets script code start, stop and update a foreground notification service, and drives
 * KonyForegroundService through start intents. Each call checks its arguments, parseConfig turns
 * the script's table into a localized config plus a map from action titles to script callbacks,
 * and startOrStopService sends that config with an action type. As an activity lifecycle listener,
 * the singleton sends type 2 when the app starts and type 1 when it stops, so with auto-hide on
 * the notification appears only in the background. Button presses return through the receiver or
 * dispatchNotificationAction and reach the main handler as messages.
 */
package com.solvavo.api.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solvavo.android.ActivityLifeCycleDispatcher;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

import app.media.AppSettings;
import app.media.RuntimePermissions;

public final class KonyForegroundServiceConnectionManager
        extends KonyActivityLifeCycleListener {

	static String KEY_TITLE = "title";
	static String KEY_BODY = "body";
	static String KEY_AUTO_HIDE = "autoHideNotificationInForeground";
	static String KEY_ACTIONS = "actions";
	private String KEY_ACTION_TYPE = "actionType";
	private String KEY_ACTION_TEXT = "actionText";
	private String KEY_ACTION_CALLBACK = "actionCallback";
	private String KEY_ON_NOTIFICATION_CLICK = "onNotificationClick";
	/**
	 * Rebuilt by each successful parseConfig and sent with every type 1 or 3 command, including
	 * those from onStop.
	 */
	private LuaTable config;
	/**
	 * Keyed by button title, or by ACTION_NOTIFICATION_CLICK and ACTION_LAUNCH_ACTIVITY for the
	 * tap and launch cases; sendActionMessage reads it from any thread.
	 */
	private LinkedHashMap<String, Object> actionCallbacks;

	/**
	 * The holder class creates the singleton lazily on first use, with thread safety coming from
	 * class initialization.
	 */
	private static final class InstanceHolder {
		private static final KonyForegroundServiceConnectionManager INSTANCE = new KonyForegroundServiceConnectionManager();
	}

	private KonyForegroundServiceConnectionManager() {
	}

	public static KonyForegroundServiceConnectionManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	public final void onStart() {
        startOrStopService(true, 2);// leave foreground
	}

	@Override
	public final void onStop() {
        startOrStopService(true, 1);// start service
	}

	public final synchronized void startForegroundService(final Object[] params) {
		if ((params == null) || (params.length < 2)) {
			throw new LuaError(100, "Error",
					"Insufficient number of parameters passed to voltmx.application.startForegroundService()");
		}
		// The type must convert to a number whose integer part is 1001; for example 1001.7
		// truncates to 1001 and passes, while 1002 is rejected.
		Object serviceType = CommonUtil.convertToType(params[0], 1);
		if ((serviceType == null)
				|| (((Double) serviceType).intValue() != 1001)) {
			throw new LuaError(100, "Error",
					"Invalid type of foregroundServiceType passed to voltmx.application.startForegroundService()");
		}
		Object notificationObject = params[1];
		if (!(notificationObject instanceof LuaTable)) {
			throw new LuaError(100, "Error",
					"Invalid type of notification config passed to voltmx.application.startForegroundService()");
		}
        // Notification permission is requested only when both the target and the device SDK are 33
        // or higher.
        if (KonyMain.targetSdkVersion >= 33 && KonyMain.deviceSdkVersion >= 33) {
            RuntimePermissions.requestNotificationPermission();
        }
        // The config must be parsed before the start command because the intent carries it.
        parseConfig((LuaTable) notificationObject);
        startOrStopService(true, 1);// start service
        // Registering after the start means later app start and stop events toggle the
        // notification.
        ActivityLifeCycleDispatcher.addActivityLifeCycleListener(this);
	}

	public final synchronized void stopForegroundService(final Object[] params) {
		if ((params == null) || (params.length <= 0)) {
			throw new LuaError(100, "Error",
					"Insufficient number of parameters passed to voltmx.application.stopForegroundService()");
		}
		Object serviceType = CommonUtil.convertToType(params[0], 1);
		if ((serviceType == null)
				|| (((Double) serviceType).intValue() != 1001)) {
			throw new LuaError(100, "Error",
					"Invalid type of foregroundServiceType passed to voltmx.application.stopForegroundService()");
		}
        // Only the first argument is checked, and passing no action type sends a plain stop.
        startOrStopService(false, null);// stop service
        ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(this);
	}

	public final synchronized void updateForegroundNotification(
			final Object[] params) {
		if ((params == null) || (params.length < 2)) {
			throw new LuaError(100, "Error",
					"Insufficient number of parameters passed to voltmx.application.updateForegroundNotification()");
		}
		Object serviceType = CommonUtil.convertToType(params[0], 1);
		if ((serviceType == null)
				|| (((Double) serviceType).intValue() != 1001)) {
			throw new LuaError(100, "Error",
					"Invalid type of foregroundServiceType passed to voltmx.application.updateForegroundNotification()");
		}
		Object notificationObject = params[1];
		if (!(notificationObject instanceof LuaTable)) {
			throw new LuaError(
					100,
					"Error",
					"Invalid type of foregroundService notificationCofig passed to voltmx.application.updateForegroundNotification()");
		}
        parseConfig((LuaTable) notificationObject);
        startOrStopService(true, 3);// update notification
	}

    /**
     * Types 1 and 3 carry the config and whether appState is 1, which the service treats as the
     * activity being in foreground; type 2 and a null type send no further extras.
     */
    private void startOrStopService(boolean start, Integer serviceType) {
        Intent intent = new Intent(KonyMain.getAppContext(),
                KonyForegroundService.class);
        if (serviceType != null) {
            intent.putExtra("ForegroundServiceActionType", serviceType.intValue());
            if (serviceType == 1 || serviceType == 3) {
                intent.putExtra("fgNotificationObject",
                        config);
                intent.putExtra("isActivityInForeground", KonyMain.appState == 1);
            }
        }
        if (start) {
            KonyMain.getAppContext().startService(intent);
        } else {
            KonyMain.getAppContext().stopService(intent);
        }
    }

	/**
	 * Receives broadcasts from the non-launch notification buttons and forwards only those with
	 * action type 4, by their title.
	 */
	public static class KonyForegroundServiceBroadcastReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int actionType = intent.getIntExtra("ForegroundServiceActionType", 0);
                if (actionType == 4) {
                    String actionTitle = intent.getStringExtra("ForegroundServiceNotificationActionTitle");
                    sendActionMessage(actionTitle);
                }
            }
		}
	}

	/**
	 * Maps 5 to the launch action and every other value to the notification click.
	 */
	public static void dispatchNotificationAction(int actionType) {
		if (actionType == 5) {
			sendActionMessage(KonyForegroundService.ACTION_LAUNCH_ACTIVITY);
		} else {
			sendActionMessage(KonyForegroundService.ACTION_NOTIFICATION_CLICK);
		}
	}

	/**
	 * Looks up the callback stored for the title and posts it with what set to 1 to the main
	 * handler; an unknown title, a missing map or a null handler drops the event.
	 */
	public static void sendActionMessage(String actionTitle) {
		KonyForegroundServiceConnectionManager instance = InstanceHolder.INSTANCE;
		if (instance.actionCallbacks != null) {
            Object actionCallbacks = instance.actionCallbacks.get(actionTitle);
            if (actionCallbacks != null) {
                Message message = Message.obtain();
                message.what = 1;
				message.obj = actionCallbacks;
				KonyMain.getActContext();
				Handler h = KonyMain.getMainHandler();
				if (h != null) {
					h.sendMessage(message);
				}
			}
		}
	}

	private void parseConfig(LuaTable notificationObject) {
		if (notificationObject == null) {
			return;
		}
		// Title is mandatory, and the check runs before config is replaced, so a failed call keeps
		// the previous config.
		Object title = CommonUtil.convertToType(notificationObject.getTable(KEY_TITLE), 2);
		if (title == null) {
			throw new LuaError(100, "Error",
					"Mandatory property notification title is missing or Invalid for to start Foreground Service");
		}
		config = new LuaTable();
		String appSetting = (String) AppSettings
                .getInstance(KonyMain.getAppContext())
                .getLocalizedValue(new Object[] { title });
        // A localized value is used when AppSettings finds one; otherwise the raw title is used.
        config.setTable(KEY_TITLE, appSetting == null ? (String) title : appSetting);

        Object body = CommonUtil.convertToType(notificationObject.getTable(KEY_BODY), 2);
        // A missing body becomes an empty string, so the service can still read it.
        String bodyStr = "";
        if (body != null) {
            appSetting = (String) AppSettings
                    .getInstance(KonyMain.getAppContext())
                    .getLocalizedValue(new Object[] { body });
            bodyStr = appSetting == null ? (String) body : appSetting;
        }

		config.setTable(KEY_BODY, bodyStr);

        Object autoHide = CommonUtil.convertToType(notificationObject.getTable(KEY_AUTO_HIDE), 0);
        boolean autoHideNotification = true;
        if (autoHide != null) {
            autoHideNotification = (boolean) autoHide;
        }
        config.setTable(KEY_AUTO_HIDE, autoHideNotification);

        // Callbacks from earlier calls are discarded, so an update with fewer actions leaves no
        // stale handlers.
        actionCallbacks = new LinkedHashMap<>();
        Object clickCallback = notificationObject.getTable(KEY_ON_NOTIFICATION_CLICK);
        if (clickCallback != null && clickCallback != LuaNil.nil) {
            actionCallbacks.put(KonyForegroundService.ACTION_NOTIFICATION_CLICK, clickCallback);
            config.setTable(KEY_ON_NOTIFICATION_CLICK, KonyForegroundService.ACTION_NOTIFICATION_CLICK);
        }

		Object actions = notificationObject.getTable(KEY_ACTIONS);
		if (actions != LuaNil.nil) {
			if (!(actions instanceof LuaTable)) {
				KonyApplication
						.getInstance()
						.log( 1,
								"KonyForegroundService",
								"Invalid notification actions provided for Foreground Service");
				// An invalid actions value ends parsing early, leaving the config without actions
				// but keeping title, body, auto-hide and any click callback.
				return;
			}
			LuaTable table = (LuaTable) actions;
			if (table != null) {
				Vector list = table.list;
				LuaTable actionsTable = new LuaTable();
				config.setTable(KEY_ACTIONS, actionsTable);

				for (Object obj : list) {
					// Each list entry must be a table; entries without usable text are logged and
					// skipped.
					LuaTable currentEntry = (LuaTable) obj;
					Object actionTextObj = CommonUtil.convertToType(currentEntry
							.getTable(KEY_ACTION_TEXT), 2);

					if (actionTextObj == null) {
						KonyApplication
								.getInstance()
								.log( 1,
										"KonyForegroundService",
										"Mandatory property notification action text is missing or Invalid for to start Foreground Service");
						continue;
					}

					appSetting = (String) AppSettings
                            .getInstance(KonyMain.getAppContext())
                            .getLocalizedValue(new Object[] { actionTextObj });
                    actionTextObj = appSetting == null ? (String) actionTextObj : appSetting;

					Object actionTypeObj = CommonUtil.convertToType(currentEntry
							.getTable(KEY_ACTION_TYPE), 1);
					// Types default to 11002, which keeps the localized text as the button title.
					int actionType = 11002;
					if (actionTypeObj != null) {
						actionType = ((Double) actionTypeObj).intValue();
					}

					Object actionCallback = currentEntry
							.getTable(KEY_ACTION_CALLBACK);
					// Type 11001 replaces the text with ACTION_LAUNCH_ACTIVITY, so the service
					// builds an activity launch button for it.
					if (actionType == 11001) {
						// if there are multiple actions defined with LAUNCH
						// APP type then actionCallbacks will have only last one
						actionTextObj = KonyForegroundService.ACTION_LAUNCH_ACTIVITY;
					}
					actionsTable.add(actionTextObj);
					// A repeated title overwrites the earlier callback, so with two actions titled
					// OK both buttons run the second one's callback.
					actionCallbacks.put(actionTextObj.toString(),
							actionCallback);
				}
			}
		}
	}
}
