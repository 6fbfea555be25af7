/*
 * Delivers an evalJs result to the request callback at most once: after the first result the
 * callback is cleared, so later results are dropped.
 */
package com.solvavo.api.ui;

final class WebSyncScriptReturn implements BrowserWidget.JsReturnCallback {

	private WebSyncScriptForwarder parent;
	
	WebSyncScriptReturn(WebSyncScriptForwarder parent) {
		this.parent = parent;
	}

	@Override
	public final void onResult(String val) {
		if (parent.owner.callback != null) {
			BrowserWidget.deliverScriptResult(parent.owner.widget, val, null, parent.owner.callback);
		}
		parent.owner.callback = null;
	}
}
