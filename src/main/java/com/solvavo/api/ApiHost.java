package com.solvavo.api;

import com.solvavo.vm.Function;

/**
 * State of the "application" library that native code reads.
 */
public final class ApiHost {
	/** The script callback that library (headless) mode hands its input to. */
	public static Function libraryHeadlessModeCallback = null;

	private ApiHost() {
	}
}
