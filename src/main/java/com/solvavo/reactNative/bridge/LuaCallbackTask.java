/*
 * Runnable that invokeKonyCallback posts to the KonyMain handler; when run, it calls the
 * registered script function with the callback id and the argument table.
 */
package com.solvavo.reactNative.bridge;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class LuaCallbackTask implements Runnable {

	private KonyReactNativeModule reactModule;
	private Function function;
	private String callbackId;
	private LuaTable table;

	LuaCallbackTask(KonyReactNativeModule module, Function function, String id, LuaTable table) {

		this.reactModule = module;
		this.function = function;
		this.callbackId = id;
		this.table = table;

	}

	@Override
	public final void run() {

		try {
			KonyApplication.getInstance().log(0, KonyReactNativeModule.TAG, "Calling registered Volt MX callback from reactnative ");
			this.function.execute(new Object[] { this.callbackId, this.table });
		} catch (Exception e) {
			// Any exception from the script is caught and its stack trace logged, so it does not
			// escape onto the handler's thread.
			KonyApplication.getInstance().log(2, KonyReactNativeModule.TAG, Log.getStackTraceString(e));
		}

	}

}
