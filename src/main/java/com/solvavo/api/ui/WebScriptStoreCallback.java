/*
 * Stores an evaluateJavascript result on the script request without signalling completion or
 * calling any callback.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class WebScriptStoreCallback implements ValueCallback {

	private BrowserWidget.ScriptRequest owner;
	
	WebScriptStoreCallback(BrowserWidget.ScriptRequest owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceiveValue(Object value) {
		
		String val = (String) value;
		owner.result = val;
	}
}
