/*
 * Keeps one static Hashtable shared by every instance and thread. Keys are made with
 * String.valueOf, so a number key 1.0 is stored under "1.0" and does not match the string "1".
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

/**
 * The voltmx.global namespace: values kept by the runtime for the app's whole run, by name.
 * set(name, value) keeps one (nil drops it) and get(name) gives it back.
 */
public final class GlobalLib extends JSLibrary {
	private static final Hashtable<String, Object> values = new Hashtable<String, Object>();

	@Override
	public final String getNameSpace() {
		return "voltmx.global";
	}

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		// With no arguments, both get and set return nothing.
		if (args.length < 1) {
			return null;
		}
		String key = String.valueOf(args[0]);
		if (name == "get") {
			// A name that was never set gives a single null value.
			return new Object[]{values.get(key)};
		} else if (name == "set") {
			if (args.length < 2 || args[1] == LuaNil.nil) {
				values.remove(key);
			} else {
				values.put(key, args[1]);
			}
		}
		return null;
	}

	/** Forgets every value, as when the app's run ends. */
	public static void clear() {
		values.clear();
	}
}
