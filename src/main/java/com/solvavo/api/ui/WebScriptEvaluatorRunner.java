/*
 * Evaluates a script in the request's web view and delivers the result asynchronously to the
 * request callback through WebScriptCallbackForward. Without a web view nothing is evaluated and
 * the callback is never called.
 */
package com.solvavo.api.ui;

final class WebScriptEvaluatorRunner implements Runnable {

	final BrowserWidget.ScriptRequest owner;
	
	private String script;

	WebScriptEvaluatorRunner(BrowserWidget.ScriptRequest owner,
			String script) {
		this.owner = owner;
		this.script = script;
	}

	@Override
	public final void run() {
		if (owner.widget.webView != null) {
				owner.widget.webView.evaluateJavascript(script, new WebScriptCallbackForward(this));			
		}
	}

}
