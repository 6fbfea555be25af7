/*
 * Exposes browser-widget operations to the script runtime under the voltmx.ui.CordovaWebWidget
 * namespace and picks the operation by method name. execute runs the query, load and evaluate
 * methods directly on the calling thread. It posts reload, navigation and safe-browsing calls to
 * KonyMain as an ExecuteTask. Both paths end in the static invoke, which casts the first argument
 * to the widget and calls the matching widget method. Each path stores what invoke returns in the
 * shared lastResult field, and execute returns that field.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.CordovaBrowserWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class CordovaWebWidgetLib extends JSLibrary {
	/**
	 * Written by execute on the direct path and by ExecuteTask.run on the posted path; only
	 * canGoBack, canGoForward and evaluateJavaScript leave a non-null array here.
	 */
	Object[] lastResult = null;

	public final Object[] execute(String methodName, Object[] args) {
		// Interning is needed because invoke and the check below compare names with ==, which
		// works only against the interned string literals.
		methodName = methodName.intern();
		// These methods run on the calling thread; all others are posted through KonyMain
		if (methodName == "canGoBack" || methodName == "canGoForward" || methodName == "clearHistory" || methodName == "loadData" || methodName == "evaluateJavaScript" || methodName == "evaluateJavaScriptAsync") {
			this.lastResult = invoke(methodName, args);
		} else {
			KonyMain.runOnMainThread(new ExecuteTask(this, methodName, args));
		}

		return this.lastResult;
	}

	static Object[] invoke(String methodName, Object[] args) {
		KonyApplication.getInstance().log(0, "JSCordovaWebWidgetLib", "Executing the method  : " + methodName);
		Object[] result = null;
		// If the arguments are null, empty or start with LuaNil.nil, invoke does nothing for any
		// method and returns null.
		if (args != null && args.length != 0 && args[0] != LuaNil.nil) {
			if (methodName == "reload") {
				((CordovaBrowserWidget)args[0]).reloadPage();
			} else if (methodName == "goBack") {
				((CordovaBrowserWidget)args[0]).goBackIfPossible();
			} else if (methodName == "goForward") {
				((CordovaBrowserWidget)args[0]).goForward();
			} else if (methodName == "canGoBack") {
				result = new Object[]{((CordovaBrowserWidget)args[0]).getCanGoBackward()};
			} else if (methodName == "canGoForward") {
				result = new Object[]{((CordovaBrowserWidget)args[0]).getCanGoForward()};
			} else if (methodName == "clearHistory") {
				((CordovaBrowserWidget)args[0]).resetNavigationState();
			} else if (methodName == "loadData") {
				LuaTable options = null;
				// The data argument is required: loadData(widget) alone throws error 101.
				if (args != null && args.length > 1) {
					Object data = args[1];
					if (data instanceof String || data instanceof RawBytes) {
						// Options are optional, but a third argument must be a LuaTable;
						// loadData(widget, "<p>", 5) throws error 100, as does non-String,
						// non-RawBytes data.
						if (args.length > 2) {
							Object optionsArg = args[2];
							if (optionsArg instanceof LuaTable) {
								options = (LuaTable)optionsArg;
							} else {
								throw new LuaError(100, "Error", "Invalid type of parameters");
							}
						}

						CordovaBrowserWidget widget = (CordovaBrowserWidget)args[0];
						widget.loadHtml(data, options);
					} else {
						throw new LuaError(100, "Error", "Invalid type of parameters");
					}
				} else {
					throw new LuaError(101, "Error", "Invalid number of arguments");
				}
			} else if (methodName == "evaluateJavaScript") {
				// Assumes a second argument holding the script, converted with toString.
				String script = args[1].toString();
				result = new Object[]{((CordovaBrowserWidget)args[0]).evaluateSync(script)};
			} else if (methodName == "evaluateJavaScriptAsync") {
				String script = args[1].toString();
				((CordovaBrowserWidget)args[0]).evaluateAsync(script, args[2]);
			} else if (methodName == "setSafeBrowsingResponse") {
				// The Boolean is worked out before the count check, so a wrong count leaves
				// proceed null. The checks then run in order (count, url String, threat Double,
				// proceed non-null), and each one throws the same error 11001.
				Object proceed = args.length == 4 ? CommonUtil.toBoolean(args[3]) : null;
				if (args == null || args.length != 4) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method", 11001);
				}

				Object urlArg = args[1];
				if (!(urlArg instanceof String)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method", 11001);
				}

				Object threatArg = args[2];
				if (!(threatArg instanceof Double)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method", 11001);
				}

				if (proceed == null) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method", 11001);
				}

				CordovaBrowserWidget widget = (CordovaBrowserWidget)args[0];
				String url = (String)urlArg;
				// Script numbers arrive as Double; intValue truncates, so 2.0 becomes 2 and 2.7
				// also becomes 2.
				int threatType = ((Double)threatArg).intValue();
				widget.executeJs(url, threatType, (Boolean)proceed);
			}
		}

		return result;
	}

	/** Listed so that a widget's methods win over its table's entries of the same name (canGoForward). */
	public final String[] getMethods() {
		return new String[]{"reload", "goBack", "goForward", "canGoBack", "canGoForward", "clearHistory", "loadData",
				"evaluateJavaScript", "evaluateJavaScriptAsync", "setSafeBrowsingResponse"};
	}

	public final String getNameSpace() {
		return "voltmx.ui.CordovaWebWidget";
	}
}
