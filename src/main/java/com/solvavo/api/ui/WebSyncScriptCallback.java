/*
 * Stores the evalJs result on the sync request, then signals completion, so the waiter sees the
 * result once released.
 */
package com.solvavo.api.ui;

final class WebSyncScriptCallback implements BrowserWidget.JsReturnCallback {

	private WebSyncScriptEvaluator parent;
	
	WebSyncScriptCallback(WebSyncScriptEvaluator parent) {
		this.parent = parent;
	}

	@Override
	public final void onResult(String val) {
		parent.owner.result = val;
		
		parent.owner.completion.signalFinished();
	}
}
