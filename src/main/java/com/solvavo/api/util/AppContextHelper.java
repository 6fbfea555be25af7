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
}
