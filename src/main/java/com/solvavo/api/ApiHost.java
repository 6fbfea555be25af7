/*
 * Routes each voltmx.application call by its interned name to the helper that owns it. Window
 * calls go to one WindowsLibrary per instance, permissions go to PermissionLib, and widget
 * registration goes to a fresh MvcLib or WidgetLib. Library-mode calls go to KonyLibrary, and each
 * update call goes to a new KonyAppUpdateManager. Only the window calls, checkPermission and
 * setAppLevelWidget hand a value back; all other calls return null. The headless callback is
 * static, so it outlives any one instance.
 */
package com.solvavo.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.service.KonyForegroundServiceConnectionManager;
import com.solvavo.js.api.MvcLib;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.wellato.library.KonyLibrary;

import java.util.Hashtable;

import app.media.KonyAppUpdateManager;
import app.media.PermissionLib;

/**
 * The "application" library (voltmx.application): URLs and the loading screen (handed on to
 * WindowsLibrary), runtime permissions, the app-level widget, user-widget masters, the headless
 * mode callback, the foreground service, the app's settings screen, exit and the in-app update
 * (handed on to KonyAppUpdateManager). Also the state of the library that native code reads.
 */
public final class ApiHost extends JSLibrary {
	private static final String TAG = "ApplicationLib";
	/** The request code of the app's settings screen, started by openApplicationSettings. */
	private static final int SETTINGS_REQUEST_CODE = 8100;
	/** The script callback that library (headless) mode hands its input to. */
	public static Function libraryHeadlessModeCallback = null;
	/** The status an activity started for the script reports when the user comes back from it. */
	public static final Double statusOk = Double.valueOf(0);

	/**
	 * The application context, taken at construction; it supplies the package name and starts
	 * settings when no activity is shown.
	 */
	Context context;
	/**
	 * Made once per ApiHost, so all five window calls share one WindowsLibrary.
	 */
	private final Library windows;

	public ApiHost() {
		this.context = KonyMain.getAppContext();
		this.windows = new WindowsLibrary();
	}

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		// Interned so the == comparisons below match the literals.
		String name = methodName.intern();
		if (name == "openURL" || name == "openURLAsync" || name == "openMediaURL" || name == "showLoadingScreen"
				|| name == "dismissLoadingScreen") {
			// The window library's answer is handed back unchanged.
			return windows.execute(name, args);
		} else if (name == "checkPermission") {
			return PermissionLib.checkPermission(args);
		} else if (name == "requestPermission") {
			// A table of permission names is requested as one set, with a status for each.
			if (args != null && args.length > 0 && args[0] instanceof LuaTable) {
				// For example, requestPermission({a, b}) takes this branch, and
				// requestPermission(a) takes the other.
				PermissionLib.requestPermissionSet(args);
			} else {
				PermissionLib.requestPermission(args);
			}
		} else if (name == "setAppLevelWidget") {
			return new MvcLib().execute(name, args);
		} else if (name == "registerMaster") {
			new WidgetLib().registerMaster(args);
		} else if (name == "setLibraryHeadlessModeCallback") {
			// No argument, or anything other than a Function, clears the callback to null.
			libraryHeadlessModeCallback = args != null && args.length > 0 && args[0] instanceof Function ? (Function) args[0] : null;
		} else if (name == "sendLibraryResult") {
			// Library mode: the table goes back to the host app's result listener.
			KonyLibrary.sendLibraryResult(args != null && args.length > 0 && args[0] instanceof LuaTable
					? toMap((LuaTable) args[0]) : new Hashtable<String, Object>());
		} else if (name == "exitLibrary") {
			KonyLibrary.exitLibrary();
		} else if (name == "startForegroundService") {
			KonyForegroundServiceConnectionManager.getInstance().startForegroundService(args);
		} else if (name == "updateForegroundNotification") {
			KonyForegroundServiceConnectionManager.getInstance().updateForegroundNotification(args);
		} else if (name == "stopForegroundService") {
			KonyForegroundServiceConnectionManager.getInstance().stopForegroundService(args);
		} else if (name == "openApplicationSettings") {
			// Only the first argument goes on, of any type and possibly null; it becomes the
			// result handler's callback as it is.
			openApplicationSettings(args != null && args.length > 0 ? args[0] : null);
		} else if (name == "checkForAppUpdate") {
			// ApiHost keeps no manager between calls; every update call builds a new one.
			new KonyAppUpdateManager().checkForAppUpdate(args);
		} else if (name == "requestForAppUpdate") {
			new KonyAppUpdateManager().requestForAppUpdate(args);
		} else if (name == "completeAppUpdate") {
			new KonyAppUpdateManager().completeAppUpdate(args);
		} else if (name == "registerAppUpdateListener") {
			new KonyAppUpdateManager().registerAppUpdateListener(args);
		} else if (name == "exit") {
			KonyApplication.getLogger().log(1, TAG, "ENTER exit");
			// Posted ahead of the callback's runnable, so the callback runs after
			// FinishTasksRunnable.
			KonyMain.runOnMainThread(new FinishTasksRunnable(this));
			// The callback, if given, learns the exit status once the app's tasks are finished.
			if (args != null && args.length > 0 && args[0] instanceof Function) {
				KonyMain.runOnMainThread(new CallbackMessageRunnable(this, (Function) args[0]));
			}
		}
		return null;
	}

	/** A script's table as the Hashtable a host app gets; nested tables become Hashtables too. */
	private static Hashtable<String, Object> toMap(LuaTable table) {
		// Every key becomes a string, and the array part is counted from 1. For example, list [x,
		// y] and map {k: table with list [z]} becomes {"1": x, "2": y, "k": {"1": z}}. When
		// sendLibraryResult gets no table, it sends an empty Hashtable instead.
		Hashtable<String, Object> map = new Hashtable<String, Object>();
		for (int i = 0; i < table.list.size(); i++) {
			Object value = table.list.get(i);
			map.put(String.valueOf(i + 1), value instanceof LuaTable ? toMap((LuaTable) value) : value);
		}
		// Map entries come after the list, so a map key whose string equals a list position
		// replaces that entry.
		for (Object key : table.map.keySet()) {
			Object value = table.map.get(key);
			map.put(String.valueOf(key), value instanceof LuaTable ? toMap((LuaTable) value) : value);
		}
		return map;
	}

	/**
	 * Opens the app's page of the system settings; the callback gets {statusCode} when the user
	 * comes back from it.
	 */
	private void openApplicationSettings(final Object callback) {
		// The shown activity, or null when there is none.
		final KonyMain main = KonyMain.getActContext();
		final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// With no activity there is no result to wait for: settings start as a new task and the
		// callback is never called.
		if (main == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		// Registered before the activity starts, so request code 8100 already has a handler when
		// the user comes back.
		main.registerActivityResultListener(SETTINGS_REQUEST_CODE,
				new ActivityResultHandler(this, main, new LuaTable(), callback));
		// Only the start is posted to the main thread; the listener is already in place.
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				main.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
			}
		});
	}

	@Override
	public final String getNameSpace() {
		return "voltmx.application";
	}
}
