/*
 * Reads named app properties on every call, without caching, and turns them into switches and
 * numbers for the HTTP client. Each setting falls back to a fixed default when the property gives
 * no value.
 */
package com.solvavo.api.util;

import com.solvavo.android.KonyMain;

/**
 * The HTTP settings of service calls, from the app's application.properties. Timeouts are in
 * seconds, with -1 for unset.
 */
public final class HttpSettings {
	private HttpSettings() {
	}

	public static boolean isKeepAliveEnabled() {
		return flag("HttpKeepAlive", true);
	}

	public static boolean isConnectionPoolEnabled() {
		return flag("HttpConnectionPool", true);
	}

	/** Connections kept per host when pooling is on; 5, the platform's default, when unset. */
	public static int getMaxConnections() {
		return number("HttpMaxConnections", 5);
	}

	public static boolean isExpectContinueEnabled() {
		return flag("HttpExpectContinue", false);
	}

	/** The size of the HTTP response cache in MB; 10 when unset. */
	public static long getCacheSizeMb() {
		return number("HttpCacheSizeMB", 10);
	}

	public static int getConnectTimeout() {
		return number("HttpConnectTimeout", -1);
	}

	public static int getReadTimeout() {
		return number("HttpReadTimeout", -1);
	}

	public static boolean isGzipEnabled() {
		return flag("HttpGzip", true);
	}

	/**
	 * Falls back to unset whenever the conversion gives null.
	 */
	private static boolean flag(String name, boolean unset) {
		Boolean value = CommonUtil.toBoolean(KonyMain.getAppProperty(name));
		return value != null ? value : unset;
	}

	private static int number(String name, int unset) {
		Object value = CommonUtil.convertToType(KonyMain.getAppProperty(name), 1);
		// The converted value is cast to Double and truncated by intValue, so 7.9 gives 7.
		// getCacheSizeMb then widens the int to long.
		return value != null ? ((Double) value).intValue() : unset;
	}
}
