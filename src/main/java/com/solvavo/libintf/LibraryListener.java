/*
 * Single callback that receives an error code, message and throwable.
 */
package com.solvavo.libintf;

/**
 * Told of script errors: compile errors and errors thrown while scripts run.
 */
public interface LibraryListener {
	void onError(int errCode, String errMsg, Throwable exp);
}
