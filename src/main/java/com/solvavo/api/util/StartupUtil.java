/*
 * Holds a start-up hook, prepare, whose empty body means calling it changes nothing.
 */
package com.solvavo.api.util;

/**
 * Start-up work that runs once the properties are read and before the VM starts.
 */
public final class StartupUtil {
	private StartupUtil() {
	}

	/** This runtime needs nothing prepared before its VM starts. */
	public static void prepare() {
	}
}
