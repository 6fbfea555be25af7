package com.solvavo.js.api;

import com.solvavo.api.WindowsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

/**
 * Forwards only addOverlayWidgets and removeOverlayWidgets to a delegate shared by all instances;
 * other names return null.
 */
public final class ImageOverlayLib extends JSLibrary {
	
	private static Library libraryDelegate;
	/**
	 * Obtains the shared delegate library once; the overlay calls
	 * received in execute are passed on to it.
	 */
	public ImageOverlayLib() {
		// The delegate is static, so only the first constructed instance creates it.
		if(libraryDelegate != null) {
			return;
		}	
		libraryDelegate = WindowsLibrary.createImage2Library();
	}
	
	/**
	 * Return the namespace
	 */
	public String getNameSpace() {
		return "voltmx.ui.Image2";
	}

	/**
	 * pass on the call to wrapped library
	 */
	public Object[] execute(String methodName, Object[] args) {
		Object val[] = null;
		String methodName_intern = methodName.intern();
		//analyze the call to check if the call is for overlay module
		if (methodName_intern == "addOverlayWidgets") {
			val = libraryDelegate.execute("addOverlayWidgets", args);
		} else if (methodName_intern == "removeOverlayWidgets") {
			val = libraryDelegate.execute("removeOverlayWidgets", args);
		}
		return val;		
	}
}
