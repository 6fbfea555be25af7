/*
 * Queues every calendar call for the UI thread after checking only that args[0] is a calendar.
 * There, ApiCallRunnable2 calls invoke, and clear is the only method it acts on.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.WidgetState;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

/**
 * Library for the calendar widget's methods (CalendarLib, "voltmx.ui.Calendar"); args[0] is the
 * calendar. A call is checked on the calling thread, then posted to the UI thread, where it acts
 * on the view (ApiCallRunnable2); it hands nothing back.
 */
final class FeatureLibraryOne implements Library {

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		if (args == null || args.length < 1 || !(args[0] instanceof WidgetState)) {
			throw new LuaError("Invalid number of arguments or invalid type of arguments to " + name + " API ", 11001);
		}
		// Returns before clear has run, so a script that reads the calendar at once may still see
		// the old state.
		KonyMain.postToUiThread(new ApiCallRunnable2(this, name, args));
		return null;
	}

	/** Runs one call; the name is interned. An unknown name does nothing. */
	static Object[] invoke(FeatureLibraryOne target, String name, Object[] args) {
		// Any other name passes execute's check and is skipped here.
		if (name == "clear") {
			((WidgetState) args[0]).clear();
		}
		return null;
	}

	@Override
	public final Object[] execute(int methodId, Object[] args) {
		return new Object[0];
	}

	@Override
	public final String[] getMethods() {
		return new String[]{"clear"};
	}

	@Override
	public final String getNameSpace() {
		return "Calendar";
	}
}
