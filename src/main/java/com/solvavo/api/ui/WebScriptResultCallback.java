/*
 * Stores the evaluated script's result on its request, then signals completion, so the released
 * waiter reads a result that is already set.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class WebScriptResultCallback implements ValueCallback {

	private WebScriptEvaluator parent;
	
	WebScriptResultCallback(WebScriptEvaluator parent) {
		this.parent = parent;
	}

	@Override
	public final void onReceiveValue(Object value) {
		
		String val = (String) value;
		parent.owner.result = val;
		
		parent.owner.completion.signalFinished();
	}

}
