/*
 * Takes an evaluateJavascript result as a String and passes it, with null as the third argument,
 * to deliverScriptResult for the request's widget and callback.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class WebScriptCallbackForward implements ValueCallback {

	private WebScriptEvaluatorRunner parent;
	
	WebScriptCallbackForward(WebScriptEvaluatorRunner parent) {
		this.parent = parent;
	}

	@Override
	public final void onReceiveValue(Object value) {
		String val = (String) value;
		BrowserWidget.deliverScriptResult(parent.owner.widget, val, null, parent.owner.callback);
	}
}
