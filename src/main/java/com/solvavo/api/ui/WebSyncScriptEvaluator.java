package com.solvavo.api.ui;

/**
 * Synchronous variant using evaluateJs; the caller waits on completion, which is signalled even
 * without a web view.
 */
final class WebSyncScriptEvaluator implements Runnable { 

	final BrowserWidget.SyncScriptRequest owner;
	
	private String script;

	WebSyncScriptEvaluator(BrowserWidget.SyncScriptRequest owner,
			String script) {
		this.owner = owner;
		this.script = script;
	}

	/**
	 * Evaluates the script; without a web view the waiting caller is released at once.
	 */
	@Override
	public final void run() { 
		if (owner.widget.webView != null) { 
			
			owner.widget.webView.evalJs(script, new WebSyncScriptCallback(this));

		} else {
			owner.completion.signalFinished();
		} 
	}
}
