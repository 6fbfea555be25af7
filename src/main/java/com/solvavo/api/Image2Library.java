/*
 * Routes Image2 calls by name: overlay add and remove run on the calling thread, while other names
 * go through an Image2CallRunnable posted to the main thread.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

final class Image2Library implements Library {
	Object[] result = null;
	static Object[] dispatch(final String methodName, Object[] args) {
		// Compares by reference, so names must be interned, as execute does; the first argument
		// must be an Image2Widget, else LuaError 11001 is thrown.
		if(methodName == "addOverlayWidgets") {
			if(args != null && args[0] instanceof Image2Widget) {
				((Image2Widget)(args[0])).addOverlayWidgets(args);	
			} else {
				throw new LuaError("Invalid number of arguments or invalid type of arguments to addOverlayWidgets API ", 11001);
			}
		} else if(methodName == "removeOverlayWidgets") {
			if(args != null && args[0] instanceof Image2Widget) {
				((Image2Widget)(args[0])).removeOverlayWidgets(args);
			} else {
				throw new LuaError("Invalid number of arguments or invalid type of arguments to removeOverlayWidgets API ", 11001);
			}
		}
		// Every path that does not throw returns null, unknown names included.
		return null;
	}
	@Override
	public Object[] execute(String methodName, Object[] args) {
        methodName = methodName.intern();
        
        if(methodName == "addOverlayWidgets" || methodName == "removeOverlayWidgets") {
			result = dispatch(methodName, args);
			return result;
		}
		
		KonyMain.runOnMainThread(new Image2CallRunnable(this, methodName,
				args));
		// Returns result as it stands now; the posted runnable updates it only when it runs.
		return result;
	}
	@Override
	public String[] getMethods() {
		return null;
	}
	@Override
	public String getNameSpace() {
		return "Image2";
	}
	@Override
	public Object[] execute(final int methodId, Object[] args) {
		return new Object[0];
	}
}
