/*
 * Answers voltmx.os calls by name from the application context, so none of them needs an activity.
 * Calls that give a value build it fresh and return it as a one-element array; calls that only act
 * return null. The only state kept is the battery receiver: registerBatteryService replaces any
 * earlier one, and each battery broadcast then becomes a message to the main handler that carries
 * the callback and a level and state table. getBatteryLevel and getBatteryState do not use that
 * receiver, because they read the broadcast the system keeps.
 */
package com.solvavo.api;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.text.NumberFormat;
import java.util.UUID;

/**
 * The device and its state for the voltmx.os namespace: numbers and currency in the device's
 * locale, the device's model, features, orientation, memory and battery, and the app's device id.
 */
public final class OSLib implements Library {
	private static final String TAG = "OSLib";
	/**
	 * Indexed by BatteryManager's status values 1..5, so index 0 is never read; for example,
	 * status 2 (charging) gives "charging".
	 */
	private static final String[] BATTERY_STATES = {"unknown", "unknown", "charging", "discharging", "not charging", "full"};

	/** The receiver of battery changes that registerBatteryService set up, or null, and its context. */
	private BroadcastReceiver batteryReceiver;
	/**
	 * Kept so the receiver is unregistered from the same context it was registered with.
	 */
	private Context batteryContext;

	public OSLib() {
	}

	/** Element 0: the Android release the device runs. */
	public Object[] getVersionInfo() {
		return new Object[] { Build.VERSION.RELEASE };
	}

	@Override
	public final Object[] execute(String method, Object[] args) {
		// Interned so the == comparisons below match the literals.
		String name = method.intern();
		Context context = KonyMain.getAppContext();
		if (name == "toNumber") {
			// The converted value may be null; toNumber hands that null back, while toCurrency
			// raises.
			return new Object[] { CommonUtil.convertToType(argument(args, 0, name), 1) };
		} else if (name == "toCurrency") {
			Object number = CommonUtil.convertToType(argument(args, 0, name), 1);
			if (number == null) {
				throw new LuaError(100, "Error", "Invalid argument for voltmx.os.toCurrency");
			}
			// Formatted in the default locale's currency, for example 12.5 as "$12.50" in US
			// English.
			return new Object[] { NumberFormat.getCurrencyInstance().format(number) };
		} else if (name == "freeMemory") {
			ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
			((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
			// availMem is a long count of bytes and goes to the script as a Double.
			return new Object[] { Double.valueOf(memory.availMem) };
		} else if (name == "userAgent") {
			return new Object[] { WebSettings.getDefaultUserAgent(context) };
		} else if (name == "deviceInfo") {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			LuaTable info = new LuaTable();
			info.setTable("name", "android");
			info.setTable("manufacturer", Build.MANUFACTURER);
			info.setTable("model", Build.MODEL);
			info.setTable("version", Build.VERSION.RELEASE);
			// Numbers go to the script as Double; width and height are in pixels.
			info.setTable("APILevel", Double.valueOf(Build.VERSION.SDK_INT));
			info.setTable("deviceWidth", Double.valueOf(metrics.widthPixels));
			info.setTable("deviceHeight", Double.valueOf(metrics.heightPixels));
			return new Object[] { info };
		} else if (name == "platform") {
			PackageManager pm = context.getPackageManager();
			LuaTable platform = new LuaTable();
			platform.setTable("hasgps", pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
			platform.setTable("hascamera", pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
			platform.setTable("hastouchsupport", pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
			// True only when the device supports both portrait and landscape.
			platform.setTable("hasorientationsupport", pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT)
					&& pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE));
			platform.setTable("hasaccelerometer", pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER));
			platform.setTable("hasnfcsupport", pm.hasSystemFeature(PackageManager.FEATURE_NFC));
			return new Object[] { platform };
		} else if (name == "getDeviceCurrentOrientation") {
			int orientation = context.getResources().getConfiguration().orientation;
			// Anything other than landscape, undefined included, reports "portrait".
			return new Object[] { orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait" };
		} else if (name == "loadLibrary") {
			Object library = argument(args, 0, name);
			if (!(library instanceof String)) {
				throw new LuaError(100, "Error", "Invalid argument for voltmx.os.loadLibrary");
			}
			try {
				// Takes the bare name, so "foo" loads libfoo.so; if that fails, the system's
				// message goes into the LuaError.
				System.loadLibrary((String) library);
			} catch (UnsatisfiedLinkError e) {
				throw new LuaError(100, "Error", "voltmx.os.loadLibrary: " + e.getMessage());
			}
		} else if (name == "gc") {
			System.gc();
		} else if (name == "getBatteryLevel") {
			return new Object[] { Double.valueOf(batteryLevel(batteryStatus(context))) };
		} else if (name == "getBatteryState") {
			return new Object[] { batteryState(batteryStatus(context)) };
		} else if (name == "registerBatteryService") {
			final Object callback = argument(args, 0, name);
			if (!(callback instanceof Function)) {
				throw new LuaError(100, "Error", "Invalid argument for voltmx.os.registerBatteryService");
			}
			// Any earlier receiver goes first, so only the latest callback gets battery changes.
			unregisterBattery();
			batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					// Builds the same level and state that the two getters report.
					LuaTable battery = new LuaTable();
					battery.setTable("batteryLevel", Double.valueOf(batteryLevel(intent)));
					battery.setTable("batteryState", batteryState(intent));
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = callback;
					Bundle data = new Bundle();
					// putSerializable needs a Serializable, so the table travels in the message's
					// data under "key0".
					data.putSerializable("key0", battery);
					msg.setData(data);
					KonyMain.getMainHandler().sendMessage(msg);
				}
			};
			batteryContext = context;
			// Battery changes are a sticky broadcast, so the receiver also gets the last state
			// right after registering.
			context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} else if (name == "unregisterBatteryService") {
			unregisterBattery();
		} else if (name == "createUUID") {
			// A new random id on every call.
			return new Object[] { UUID.randomUUID().toString() };
		} else if (name == "getDeviceId") {
			return new Object[] { new VoltmxDeviceIDManager().getDeviceId() };
		} else if (name == "getOpenGlESVersion") {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			return new Object[] { am.getDeviceConfigurationInfo().getGlEsVersion() };
		} else {
			// An unknown name is logged and returns null; it does not raise.
			KonyApplication.getLogger().log(2, TAG, "No such method: voltmx.os." + method);
		}
		return null;
	}

	/** The argument at index; a call without it is a wrong call. */
	private static Object argument(Object[] args, int index, String method) {
		// Checks only the count; each caller checks the type.
		if (args == null || args.length <= index) {
			throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.os." + method);
		}
		return args[index];
	}

	/** The last battery broadcast, which the system keeps; null where there has been none. */
	private static Intent batteryStatus(Context context) {
		// A null receiver registers nothing and only fetches the kept intent, so nothing needs
		// unregistering.
		return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/** The charge in percent, or -1 when it is unknown. */
	private static int batteryLevel(Intent status) {
		int level = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// For example, level 45 on scale 50 gives 90; integer division rounds down, so 1 on 3
		// gives 33.
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

	private static String batteryState(Intent status) {
		int state = status == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
				: status.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		// A status outside 1..5, and the unknown status that stands in for a null intent, both
		// give "unknown".
		return state > 0 && state < BATTERY_STATES.length ? BATTERY_STATES[state] : "unknown";
	}

	private void unregisterBattery() {
		if (batteryReceiver != null) {
			// batteryContext is always set when batteryReceiver is, so it is not null here.
			batteryContext.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
	}

	@Override
	public final Object[] execute(int methodId, Object[] args) {
		// Calls by id return null here, not an empty array.
		return null;
	}

	@Override
	public final String[] getMethods() {
		return null;
	}

	@Override
	public final String getNameSpace() {
		// No namespace name is given.
		return null;
	}
}
