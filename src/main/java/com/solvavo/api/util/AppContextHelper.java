/*
 * Reads and writes boolean settings in a private preferences file named after the app package plus
 * "_settings".
 */
package com.solvavo.api.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in its shared preferences.
 */
public final class AppContextHelper {
	private final SharedPreferences prefs;

	public AppContextHelper(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName() + "_settings", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		// apply() writes to disk in the background, but reads through the same preferences see the
		// new value at once.
		prefs.edit().putBoolean(key, value).apply();
	}
}
