/*
 * Loads a script module by listing an assets folder, keeping its .js files sorted by path, and
 * handing them to KonyJavaScriptVM.loadBundle in one call. A listener given to loadBundle records
 * any file reported with status 1, and that becomes error 605 once the load returns.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The voltmx.modules namespace: load(name) runs a module of the app, the .js files of its assets
 * folder NAME in name order (as the app's own scripts run from the top of the assets), through the
 * VM's bundle loader. It gives true when every file ran; a file that does not compile, or a module
 * with no files, throws error 605.
 */
public final class ModulesLib extends JSLibrary {
	@Override
	public final String getNameSpace() {
		return "voltmx.modules";
	}

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		if (methodName.intern() != "load") {
			return null;
		}
		if (args.length < 1 || !(args[0] instanceof String)) {
			throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.modules.load()");
		}
		String module = (String) args[0];
		KonyApplication.getLogger().log(1, "JSModulesLib", "ENTER voltmx.modules.load " + module);
		List<String> files = new ArrayList<String>();
		try {
			String[] names = KonyMain.getAppContext().getAssets().list(module);
			for (String file : names == null ? new String[0] : names) {
				if (file.endsWith(".js")) {
					files.add(module + "/" + file);
				}
			}
		} catch (IOException e) {
			// A folder that cannot be listed is only logged; it then counts as empty and throws
			// 605 below.
			KonyApplication.getLogger().log(2, "JSModulesLib", "Cannot list " + module + ": " + e);
		}
		if (files.isEmpty()) {
			throw new LuaError(605, "Error", "No scripts in module " + module);
		}
		// This is plain string order, so m/10.js runs before m/2.js.
		Collections.sort(files);
		// A one-element array, so the lambda can write to it; only the last status-1 message is
		// kept.
		final String[] failed = new String[1];
		boolean ran = KonyJavaScriptVM.loadBundle(module, files.toArray(new String[0]), (message, status, error) -> {
			if (status == 1) {
				failed[0] = message;
			}
		});
		if (failed[0] != null) {
			throw new LuaError(605, "Error", "Compilation Error in module " + module + ": " + failed[0]);
		}
		// If loadBundle returns false and no file reported status 1, the false is returned rather
		// than thrown.
		return new Object[]{ran};
	}
}
