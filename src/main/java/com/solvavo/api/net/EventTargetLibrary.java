/*
 * Dispatches addEventListener and removeEventListener from script to the EventTarget in params[0].
 * params[1] is the event type and params[2] the listener, and both methods return null.
 * createInstance wraps the VM pointer in a new EventTarget, which makes it persistent.
 */
package com.solvavo.api.net;

import com.solvavo.libintf.JSLibrary;

public final class EventTargetLibrary extends JSLibrary {
	private static String[] methods = new String[] { "addEventListener",
			"removeEventListener" };

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public Object[] execute(String method, Object[] params) {
		EventTarget target = (EventTarget) params[0];
		String method_s = ((String) method).intern();
		if (method_s == "addEventListener") {
			target.addListener((String)params[1],params[2]);
		} else if (method_s == "removeEventListener") {
			target.removeListener((String)params[1],params[2]);
		}
		return null;
	}

	@Override
	public Object createInstance(Object[] params, long ptr) {
		return new EventTarget(ptr);
	}

	@Override
	public String getNameSpace() {
		return null;
	}
}
