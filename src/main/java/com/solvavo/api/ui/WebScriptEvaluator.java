package com.solvavo.api.ui;

/**
 * Runs a script for a caller that blocks on the request's completion until the result arrives.
 */
final class WebScriptEvaluator implements Runnable {

	final BrowserWidget.ScriptRequest owner;
	
	private String script;

	WebScriptEvaluator(BrowserWidget.ScriptRequest owner, String script) {
		this.owner = owner;
		this.script = script;
	}

	/**
	 * Evaluates the script; without a web view the waiting caller is released at once.
	 */
	@Override
	public final void run() { 
		if (owner.widget.webView != null) { 
			
			// The result callback signals completion, so the waiting caller is released only after
			// the value is stored.
			owner.widget.webView.evaluateJavascript(script, new WebScriptResultCallback(this));				
			
		} else {
			owner.completion.signalFinished();
		}
	}
}
