/*
 * Maps the script calls save, retrieve and remove onto KeyChainManager, reading "identifier" and,
 * for save, "securedata" from a table passed as the first argument. Each handled method returns a
 * one-element array holding either the manager's result or the status -50 for bad input. An empty
 * argument array returns {-50} for any method name, and an unrecognised name returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public final class KeyChainLib extends JSLibrary {
	public final String getNameSpace() {
		return "keychain";
	}

	public final Object[] execute(String methodName, Object[] args) {
		
		KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
		
		if(args.length <= 0){
			KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName + " via invalid args");
			return new Object[] {-50};
		}
		
		Object secData = null;
		
		Object[] ret = null;
		String methodName_intern = methodName.intern();
		
		if ( methodName_intern == "save") {
			ret = new Object[1];
			Object params = args[0];
			Object identifier = null;			
			// Preset to -50, so a non-table argument, non-string securedata or non-string
			// identifier all leave this status in place.
			ret[0] = -50;
			if (params instanceof LuaTable ) {
				LuaTable table = (LuaTable)params;
				secData=table.getTable("securedata");
				// Securedata is checked before identifier; the manager is called only when both
				// are strings.
				if (secData instanceof String) {
					identifier = table.getTable("identifier");
					ret[0] = (!(identifier instanceof String))?-50:KeyChainManager.saveSecureData((String)identifier, (String)secData);
				}
			}
			KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
		}
		
		else if ( methodName_intern == "retrieve") {
			ret = new Object[1];
			Object params = args[0];
			Object identifier = null;			
			if (!(params instanceof LuaTable )) {
				ret[0] = -50;
			} else {
				LuaTable table = (LuaTable)params;
				identifier = table.getTable("identifier");
				// A missing or non-string identifier yields -50; otherwise the script receives
				// whatever getSecureData returns.
				ret[0] = (!(identifier instanceof String))?Integer.valueOf(-50):(KeyChainManager.getSecureData((String) identifier));
			}
			KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
			
		} else if ( methodName_intern == "remove") {
			ret = new Object[1];
			Object params = args[0];
			Object identifier = null;			
			if (params instanceof LuaTable ) {
				LuaTable table = (LuaTable)params;
				identifier = table.getTable("identifier");
				// Same rule as retrieve: the manager's removal result for a string identifier,
				// else -50.
				ret[0] = (identifier instanceof String)?KeyChainManager.removeSecureData((String) identifier):(-50);
				
			} else {
				ret[0] = -50;		
			}
			KonyApplication.getLogger().log(1, "JSKeyChainLib", " EXIT kony.keychain." + methodName);
		}
		return ret;
	}
}
