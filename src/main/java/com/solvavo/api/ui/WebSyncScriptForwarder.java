/*
 * Evaluates a script in the sync request's web view and hands the result to WebSyncScriptReturn.
 * Without a web view nothing runs and no result is delivered.
 */
package com.solvavo.api.ui;

final class WebSyncScriptForwarder implements Runnable {

	final BrowserWidget.SyncScriptRequest owner;
	
	private String script;

	WebSyncScriptForwarder(BrowserWidget.SyncScriptRequest owner,
			String script) {
		this.owner = owner;
		this.script = script;
	}

	@Override
	public final void run() {
		if (owner.widget.webView != null) {
			
			owner.widget.webView.evalJs(script, new WebSyncScriptReturn(this));
			
		}
	}
}
