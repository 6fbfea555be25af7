/*
 * execute checks every call, then either posts an ApiCallRunnable to the main thread or runs one
 * inline. invokeMethod is the one place that acts on the widget. Its answer reaches execute only
 * through the shared result field, and only for inline calls; posted calls always hand back null.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * Library for the browser widget's methods (BrowserWidgetLibrary, "voltmx.ui.WebWidget"); args[0]
 * is the widget. reload, goBack, goForward and setResponse act on the web view, so they are
 * posted to the UI thread and hand nothing back. The others run on the calling thread through
 * ApiCallRunnable, which keeps their result here for execute to hand back: the navigation state
 * the web view last reported, or the value a script gives (the widget waits for the UI thread).
 */
final class ApiCallHandler implements Library {
	/**
	 * Read by execute right after an inline run has returned.
	 */
	Object[] result = null;

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		// Interned so that == against the string literals here and in invokeMethod matches.
		String name = methodName.intern();
		if (args == null || args.length < 1 || !(args[0] instanceof BrowserWidget)) {
			throw new LuaError("Invalid number of arguments or invalid type of arguments to " + name + " API ", 11001);
		}
		// For example, goBack returns null before the web view has moved, while canGoBack, run
		// inline, sees the state the view last reported.
		if (name == "reload" || name == "goBack" || name == "goForward" || name == "setResponse") {
			KonyMain.runOnMainThread(new ApiCallRunnable(this, name, args));
			return null;
		}
		// Synchronous, so evaluateJavaScript's value is already in result when run returns.
		new ApiCallRunnable(this, name, args).run();
		return result;
	}

	/** Runs one call; the name is interned. An unknown name does nothing. */
	final Object[] invokeMethod(String name, Object[] args) {
		BrowserWidget browser = (BrowserWidget) args[0];
		if (name == "reload") {
			browser.reload();
		} else if (name == "goBack") {
			browser.goBack();
		} else if (name == "goForward") {
			browser.goForward();
		} else if (name == "canGoBack") {
			return new Object[]{browser.canGoBack()};
		} else if (name == "canGoForward") {
			return new Object[]{browser.canGoForward()};
		} else if (name == "clearHistory") {
			browser.clearHistory();
		} else if (name == "loadData") {
			// (widget, data[, options]): data a string, options a table.
			if (args.length < 2) {
				throw new LuaError(101, "Error", "Invalid number of arguments");
			}
			// For example, loadData(w, "<p/>") passes null options, and loadData(w, "<p/>", 5)
			// fails with code 100.
			if (!(args[1] instanceof String) || (args.length > 2 && !(args[2] instanceof LuaTable))) {
				throw new LuaError(100, "Error", "Invalid type of parameters");
			}
			browser.loadData((String) args[1], args.length > 2 ? (LuaTable) args[2] : null);
		} else if (name == "evaluateJavaScript" || name == "evaluateJavaScriptAsync") {
			// The async form needs args[2], which goes to the widget unchecked.
			if (args.length < 2 || (name == "evaluateJavaScriptAsync" && args.length < 3)) {
				throw new LuaError(101, "Error", "Invalid number of arguments");
			}
			if (!(args[1] instanceof String)) {
				throw new LuaError(100, "Error", "Invalid type of parameters");
			}
			if (name == "evaluateJavaScript") {
				return new Object[]{browser.evaluateJavaScript((String) args[1])};
			}
			// The async call hands nothing back here.
			browser.evaluateJavaScriptAsync((String) args[1], args[2]);
		} else if (name == "setResponse") {
			// The widget gets the whole array, with itself still at args[0].
			browser.setResponse(args);
		}
		return null;
	}

	@Override
	public final Object[] execute(int methodId, Object[] args) {
		// Calls by id are not served; they get an empty array, not null.
		return new Object[0];
	}

	@Override
	public final String[] getMethods() {
		return new String[]{"reload", "goBack", "goForward", "canGoBack", "canGoForward", "clearHistory", "loadData",
				"evaluateJavaScript", "evaluateJavaScriptAsync", "setResponse"};
	}

	@Override
	public final String getNameSpace() {
		return "Browser";
	}
}
