/*
 * Drops the values scripts kept for the app's run when the app shuts down, so a later run starts
 * without them.
 */
package com.solvavo.android;

import com.solvavo.js.api.GlobalLib;

/** What the runtime keeps for one run of the app and lets go of when the app shuts down. */
final class ShutdownHelper {
	private ShutdownHelper() {
	}

	/** The values that scripts kept for the app's run (voltmx.global) go; the next run starts without them. */
	static void reset() {
		GlobalLib.clear();
	}
}
