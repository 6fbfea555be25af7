/*
 * Lets scripts set, clear or read the uncaught exception handler held by KonyMain. The setter
 * stores a script Function, or null for a nil argument, and the getter returns the stored handler
 * in a one-element array.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public final class LanguageLib extends JSLibrary {
	public String getNameSpace() {
		return "voltmx.lang";
	}

	public Object[] execute(String methodName, Object[] args) {
		KonyApplication.getLogger().log(1, "JSLanguageLib", " ENTER kony.lang." + methodName);
		
		String methodName_intern = methodName.intern();
		
		Function f = null;

		if (methodName_intern == "setUncaughtExceptionHandler") {
			// Both Java null and the script nil value clear the handler. A first argument of any
			// other non-function type, or no arguments at all, leaves the current handler
			// unchanged.
			if (args != null && args.length > 0
					&& (args[0] == null || args[0] == LuaNil.nil)) {
				KonyMain.setUncaughtExceptionHandler((Function)null);
			} else if (args != null && args.length > 0 && (args[0] instanceof Function)) {
				f = (Function) args[0];
				KonyMain.setUncaughtExceptionHandler((Function) f);

			}
			KonyApplication.getLogger().log(1, "JSLanguageLib", " EXIT kony.lang." + methodName);
		} else if (methodName_intern == "getUncaughtExceptionHandler") {
			// With no handler set, execution falls through to return null instead of an array.
			if ((f = KonyMain.getUncaughtExceptionHandler()) != null) {
				KonyApplication.getLogger().log(1, "JSLanguageLib", " EXIT kony.lang." + methodName);
				return new Object[] { f };
			}
			KonyApplication.getLogger().log(1, "JSLanguageLib", " EXIT kony.lang." + methodName);
		}
		return null;
	}
}
