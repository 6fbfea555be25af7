/*
 * Dispatches voltmx.theme calls to static ThemeManager methods. The four calls that take no string
 * arguments return at once. The rest share one check that their leading arguments are strings,
 * then take the theme name from the last argument checked.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.IOException;

/**
 * The voltmx.theme namespace over ThemeManager: the app's themes are its NAME.theme files (and
 * those loaded from a string or a URL); a skin named by a widget is looked up in the current one.
 */
public final class ThemeLib extends JSLibrary {
	private static final String TAG = "JSThemeLib";

	@Override
	public final String getNameSpace() {
		return "voltmx.theme";
	}

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		KonyApplication.getLogger().log(1, TAG, "ENTER voltmx.theme." + name);
		if (name == "getCurrentTheme") {
			return new Object[]{ThemeManager.getCurrentTheme()};
		} else if (name == "getAvailableThemes") {
			LuaTable themes = new LuaTable();
			// The manager's themes are added to a fresh LuaTable for the script.
			themes.addAll(ThemeManager.getAvailableThemes());
			return new Object[]{themes};
		} else if (name == "getMetadata") {
			return new Object[]{ThemeManager.getMetadata()};
		} else if (name == "setSkinsProperties") {
			// The arguments go to the manager unchecked, and the script gets no result.
			ThemeManager.setSkinsProperties(args);
			return null;
		}
		// The other calls take strings: a theme's name, or (loadThemeFromString, downloadTheme) its
		// JSON or URL and then its name.
		int count = name == "loadThemeFromString" || name == "downloadTheme" ? 2 : 1;
		// For downloadTheme, args[0] (the URL) and args[1] (the name) must both be strings, and
		// theme becomes args[1]; for hasTheme only args[0] is checked and used. A name not listed
		// here also passes this check and returns null.
		for (int i = 0; i < count; i++) {
			if (args.length <= i || !(args[i] instanceof String)) {
				throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.theme." + name + "()");
			}
		}
		String theme = (String) args[count - 1];
		if (name == "setCurrentTheme") {
			return new Object[]{ThemeManager.setCurrentTheme(theme)};
		} else if (name == "hasTheme") {
			return new Object[]{ThemeManager.hasTheme(theme)};
		} else if (name == "removeTheme") {
			return new Object[]{ThemeManager.removeTheme(theme)};
		} else if (name == "loadThemeFromString") {
			return new Object[]{ThemeManager.loadThemeFromString((String) args[0], theme)};
		} else if (name == "downloadTheme") {
			try {
				return new Object[]{ThemeManager.downloadTheme((String) args[0], theme)};
			} catch (IOException e) {
				// A failed download reaches the script as error 102 with the exception's message.
				throw new LuaError(102, "Error", "voltmx.theme.downloadTheme(): " + e.getMessage());
			}
		}
		return null;
	}
}
