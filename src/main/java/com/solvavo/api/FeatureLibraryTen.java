/*
 * Checks picker calls on the script's thread, so a bad call raises a LuaError there. The work is
 * deferred to the UI thread through ApiVoidRunnable, which calls invoke.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.PickerView2;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * Library for the picker view's methods (PickerViewLib, "voltmx.ui.PickerView"); args[0] is the
 * picker. A call's arguments are checked on the calling thread, then the call is posted to the UI
 * thread, where it acts on the view (ApiVoidRunnable); it hands nothing back.
 */
final class FeatureLibraryTen implements Library {

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		// setColumnData(index, rows) and setSelectedKey(key, index).
		boolean valid = args != null && args.length >= 3 && args[0] instanceof PickerView2;
		if (valid && name == "setColumnData") {
			valid = args[1] instanceof Double && args[2] instanceof LuaTable;
		} else if (valid && name == "setSelectedKey") {
			// The order differs between the two: the index comes first in setColumnData and last
			// in setSelectedKey.
			valid = args[1] instanceof String && args[2] instanceof Double;
		}
		// Another name, given a picker and three arguments, passes this check and then does
		// nothing in invoke.
		if (!valid) {
			throw new LuaError("Invalid number of arguments or invalid type of arguments to " + name + " API ", 11001);
		}
		KonyMain.postToUiThread(new ApiVoidRunnable(this, name, args));
		return null;
	}

	/** Runs one call; the name is interned. An unknown name does nothing. */
	static Object[] invoke(FeatureLibraryTen target, String name, Object[] args) {
		PickerView2 picker = (PickerView2) args[0];
		if (name == "setColumnData") {
			// intValue truncates, so a column index of 1.9 sets column 1.
			picker.setColumnData(((Double) args[1]).intValue(), (LuaTable) args[2]);
		} else if (name == "setSelectedKey") {
			picker.setSelectedKey((String) args[1], ((Double) args[2]).intValue());
		}
		return null;
	}

	@Override
	public final Object[] execute(int methodId, Object[] args) {
		return new Object[0];
	}

	@Override
	public final String[] getMethods() {
		return new String[]{"setColumnData", "setSelectedKey"};
	}

	@Override
	public final String getNameSpace() {
		return "PickerView";
	}
}
