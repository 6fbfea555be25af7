/*
 * Backs the voltmx.store API by forwarding each recognised method name to one LocalStorageStore
 * shared by all instances of this class. key, getItem and length return the store's result, while
 * setItem, removeItem and clear return null to the script. Unrecognised names also return null.
 */
package com.solvavo.js.api;

import app.media.LocalStorageStore;
import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public final class LocalStorageLib extends JSLibrary  {
	
	/**
	 * Static and public, so every instance and any other class sees the same store; it stays null
	 * until the first execute call.
	 */
	public static LocalStorageStore storageDelegate;

	public String getNameSpace() {
		return "voltmx.store";
	}
	
	public Object[] execute(String methodName, Object[] args) {
		
		Object[] returnValue = null;
		//If storageDelegate was not initialized, initialize it
		if (storageDelegate == null) {
			storageDelegate = new LocalStorageStore();
		}
		
		String method = methodName.intern();
		if (method == "key") {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY voltmx.store.");
			returnValue = storageDelegate.execute("key", args);
		} else if (method == "getItem") {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY voltmx.store.");
			returnValue = storageDelegate.execute("getItem", args);
		} else if (method == "setItem") {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY voltmx.store.");
			storageDelegate.execute("setItem", args);
		} else if (method == "removeItem") {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY voltmx.store.");
			storageDelegate.execute("removeItem", args);
		} else if (method == "clear") {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY voltmx.store.");
			storageDelegate.execute("clear", args);
		} else if (method == "length") {
			KonyApplication.getLogger().log(1, "LocalStorageNative", " ENTRY voltmx.store.");
			// Returns the store's result directly; the result is the same as assigning
			// returnValue.
			return storageDelegate.execute("length", args);
		}
		
		return returnValue;
	}
}
