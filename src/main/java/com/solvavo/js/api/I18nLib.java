/*
 * Checks argument counts and types, then forwards each of four calls to the AppSettings instance
 * obtained for the context at construction. Only the two getters return a value; any other name
 * returns nothing.
 */
package com.solvavo.js.api;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.media.AppSettings;

/**
 * The voltmx.i18n namespace over AppSettings, which holds the app's strings per locale:
 * getLocalizedString(key) in the current locale (null when the key has none),
 * getCurrentLocale(), setCurrentLocale(locale), and setResourceBundle(strings, locale), which gives
 * a locale its strings from a script.
 */
public final class I18nLib extends JSLibrary {
	private static final String TAG = "JSI18nLib";
	private final AppSettings settings;

	public I18nLib(Context context) {
		this.settings = AppSettings.getInstance(context);
	}

	@Override
	public final String getNameSpace() {
		return "voltmx.i18n";
	}

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		KonyApplication.getLogger().log(1, TAG, "ENTER voltmx.i18n." + name);
		if (name == "getLocalizedString") {
			if (args.length < 1) {
				throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.i18n.getLocalizedString()");
			}
			// The whole argument array is passed to AppSettings, so any arguments after the key
			// reach it as well.
			return new Object[]{settings.getLocalizedValue(args)};
		} else if (name == "getCurrentLocale") {
			return new Object[]{settings.getCurrentLocale()};
		} else if (name == "setCurrentLocale") {
			// Only a string locale is accepted; a missing one fails with code 101, the same as a
			// wrong type.
			if (args.length < 1 || !(args[0] instanceof String)) {
				throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.i18n.setCurrentLocale()");
			}
			settings.setCurrentLocale((String) args[0]);
		} else if (name == "setResourceBundle") {
			if (args.length < 2 || !(args[0] instanceof LuaTable) || !(args[1] instanceof String)) {
				throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.i18n.setResourceBundle()");
			}
			// The script passes the table first and the locale second, but AppSettings takes the
			// locale first, with the table's hash part.
			settings.setResourceBundle((String) args[1], ((LuaTable) args[0]).map);
		}
		return null;
	}
}
