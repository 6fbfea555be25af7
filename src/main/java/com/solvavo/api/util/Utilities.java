/*
 * Reads network settings from the app's properties.
 */
package com.solvavo.api.util;

import com.solvavo.android.KonyMain;

/**
 * Network values that the app's application.properties may set.
 */
public final class Utilities {
	private Utilities() {
	}

	/**
	 * The version (0 or 1) given to cookies taken over from the WebView: property CookieVersion;
	 * -1 when it is unset, and then the cookies keep their own.
	 */
	public static int getCookieVersion() {
		Object version = CommonUtil.convertToType(KonyMain.getAppProperty("CookieVersion"), 1);
		// A converted value is taken as a Double and truncated to int; when the property is
		// missing or does not convert, -1 results.
		return version != null ? ((Double) version).intValue() : -1;
	}
}
