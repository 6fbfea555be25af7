/*
 * Checks that the first argument is a string key, then reads from or writes to a DataStore that is
 * created once per library instance from the given context.
 */
package com.solvavo.js.api;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import persistence.DataStore;

/**
 * The voltmx.ds namespace: the app's persistent data store (persistence.DataStore, which the
 * geofences are kept in too) for scripts. write(key, value) keeps a value (nil removes it) and
 * read(key) gives it back, after the app restarts as well.
 */
public final class DsLib extends JSLibrary {
	private final DataStore store;

	public DsLib(Context context) {
		this.store = new DataStore(context);
	}

	@Override
	public final String getNameSpace() {
		return "voltmx.ds";
	}

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		KonyApplication.getLogger().log(1, "JSDsLib", "ENTER voltmx.ds." + name);
		// Any other method name returns no values without checking the arguments.
		if (name != "read" && name != "write") {
			return null;
		}
		// A missing key or a non-string key fails with code 101 for both read and write.
		if (args.length < 1 || !(args[0] instanceof String)) {
			throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.ds." + name + "()");
		}
		if (name == "read") {
			return new Object[]{store.read((String) args[0])};
		}
		// A missing or nil second argument becomes null, which is how a key is removed.
		store.write((String) args[0], args.length < 2 || args[1] == LuaNil.nil ? null : args[1]);
		return null;
	}
}
