/*
 * Runnable that sendResultToReactNative starts on its own thread: it converts the result table
 * with LuaTableConverter and passes the value to the JavaScript callback.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.bridge.Callback;
import com.solvavo.vm.LuaTable;

final class ResultCallbackTask implements Runnable {

	private LuaTable table;
	private Callback callback;

	ResultCallbackTask(LuaTable table, Callback callback) {

		this.table = table;
		this.callback = callback;

	}

	@Override
	public final void run() {
		Object value = LuaTableConverter.toReactValue(table);
		this.callback.invoke(value);
	}

}
