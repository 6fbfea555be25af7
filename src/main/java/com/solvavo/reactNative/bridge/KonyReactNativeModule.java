/*
 * Connects JavaScript code to a registered script function and returns its results through React
 * Native callbacks. invokeKonyCallback copies a JS map into a LuaTable and posts a LuaCallbackTask
 * to the KonyMain handler. setCallback stores a JS Callback under an id. sendResultToReactNative
 * later removes that callback and runs a ResultCallbackTask on a new thread, so a callback must be
 * stored before its result arrives.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.ReactNativeLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public class KonyReactNativeModule extends ReactContextBaseJavaModule {

	/**
	 * Static, so the static sendResultToReactNative sees ids stored through any module instance;
	 * every access locks this table.
	 */
	private static Hashtable<String, Callback> callbacks = new Hashtable<String, Callback>();
	public static String TAG = "KonyReactNativeModule";

	public KonyReactNativeModule(ReactApplicationContext reactContext) {

		super(reactContext);

	}

	@Override
	public String getName() {
		return "reactNative";
	}

	@ReactMethod
	public void invokeKonyCallback(String id, ReadableMap map) {

		KonyApplication.getInstance().log(0, KonyReactNativeModule.TAG, "invokeKonyCallback() is called");
		if (id == null) {
			KonyApplication.getInstance().log(2, KonyReactNativeModule.TAG, "id parameter is null");
			return;
		}

		// Read from a static field on each call, so a function registered after this module was
		// built is still found.
		Function callback = ReactNativeLib.callback;
		if (callback == null) {
			KonyApplication.getInstance().log(2, KonyReactNativeModule.TAG, "Volt MX callback is not registered");
			return;
		}
		LuaTable args = new LuaTable();
		if (map != null) {
			HashMap<String, Object> argMap = map.toHashMap();
			Set<String> keys = argMap.keySet();
			for (String key : keys) {
				Object arg = argMap.get(key);
				args.setTable(key, arg);
			}
		}

		LuaCallbackTask callbackTask = new LuaCallbackTask(this, callback, id, args);
		// The script function runs later on the handler's thread; this method returns first.
		KonyMain.getHandler().post(callbackTask);

	}

	@ReactMethod
	public void setCallback(String id, Callback callback) {

		KonyApplication.getInstance().log(0, KonyReactNativeModule.TAG, "setCallback() is called");
		if (id == null) {
			KonyApplication.getInstance().log(2, KonyReactNativeModule.TAG, "id parameter is null");
			return;
		}
		if (callback == null) {
			KonyApplication.getInstance().log(2, KonyReactNativeModule.TAG, "callback parameter is null");
			return;
		}
		synchronized (callbacks) {
			// A second call with the same id replaces the earlier callback.
			callbacks.put(id, callback);
		}
	}

	// Hands the result to the React Native callback registered for the id; each callback is used once.
	public static void sendResultToReactNative(String id, LuaTable table) {

		if (id == null) {
			return;
		}
		Callback callback = null;
		synchronized (callbacks) {
			// Removing the entry means each callback fires at most once; a later result for the
			// same id is only logged.
			callback = callbacks.remove(id);
		}
		if (callback != null) {
			ResultCallbackTask callbackTask = new ResultCallbackTask(table, callback);
			// Conversion and invoke happen off the caller's thread.
			Thread t = new Thread(callbackTask);
			t.start();
		} else {
			KonyApplication.getInstance().log(2, KonyReactNativeModule.TAG, "no callback set for the id = " + id);
		}

	}

}
