/*
 * Holds strong references to every callback passed to track; nothing here removes them.
 */
package com.solvavo.android;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps the listeners that services outside the app call back (the wearable capability listeners)
 * reachable for the app's run, whatever else still refers to them.
 */
public final class CallbackRegistry {
	/**
	 * Membership is by identity, ignoring equals, and the set is synchronised, so track can be
	 * called from any thread.
	 */
	private static final Set<Object> tracked = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	private CallbackRegistry() {
	}

	public static void track(Object callback) {
		tracked.add(callback);
	}
}
