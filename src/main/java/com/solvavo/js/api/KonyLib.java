/*
 * Joins print's arguments with single spaces, each converted to text by CommonUtil.convertToType,
 * and logs the resulting line at level 4 under the tag JSKonyLib.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;

/**
 * The calls at the top of the voltmx namespace (kony being its other name): print(...) writes its
 * arguments, separated by spaces, to the app's log.
 */
public final class KonyLib extends JSLibrary {
	private static final String[] methodNames = {"print"};

	@Override
	public final String getNameSpace() {
		return "voltmx";
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		if (methodName.intern() == "print") {
			StringBuilder text = new StringBuilder();
			for (Object arg : args) {
				Object shown = CommonUtil.convertToType(arg, 2);
				// When conversion yields null, the argument's own string form is used instead. A
				// separator goes only before the second and later items, so the line never starts
				// with a space.
				text.append(text.length() > 0 ? " " : "").append(shown != null ? shown : arg);
			}
			KonyApplication.getLogger().log(4, "JSKonyLib", text.toString());
		}
		return null;
	}
}
