/*
 * Implements voltmx.io.unzip. Only the "unzip" method does work: it requires two string arguments
 * naming an existing archive and an existing destination, then hands the source File and the
 * destination path string to AppEnvironment.unzip. Other method names only log and return null.
 */
package com.solvavo.js.api;

import com.solvavo.android.AppEnvironment;
import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public final class IoUnzipLib extends JSLibrary {
	public String getNameSpace() {
		return "voltmx.io";
	}

	public Object[] execute(String methodName, Object[] args) {
		
		KonyApplication.getLogger().log(1, "JSIoLib", " ENTRY  voltmx.io.unzip");

		java.io.File source = null;
		java.io.File destination = null;
		Object src = null;
		Object dest = null;

		if (methodName.intern() == "unzip") {
			int lNum = args.length;
			// Fewer than two arguments raise error 100 before any type check.
			if(lNum < 2){
				throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.io.unzip()");
			}
			
			// get source path
			if (args.length > 0 && ((src = args[0]) instanceof String)) {
				source = new File((String) src);
				
			} else {
				src = null;
			}

			// get destination path
			if (args.length > 1 && ((dest = args[1]) instanceof String)) {
				destination = new File((String) dest);
			} else {
				dest = null;
			}

			// A non-string argument in either position raises error 101; because this check runs
			// first, both File objects are non-null at the existence checks.
			if (src == null || dest == null) {
				throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.io.unzip()");
			}
			if(!source.exists()){
				throw new LuaError(100, "Error", "Source file missing for voltmx.io.unzip()");
			}
			// The destination folder must already exist; this method does not create it.
			if(!destination.exists()){
				throw new LuaError(100, "Error", "Destination folder missing for voltmx.io.unzip()");
			}
			// No result is returned to the script, even on success.
			AppEnvironment.unzip((File) source, (String) dest);			
		}

		KonyApplication.getLogger().log(1, "JSIoLib", " EXIT  voltmx.io.unzip");
		return null;
	}
}
