/*
 * Runnable that evaluates a script in the owner's web view. JsForwardCallback posts the result to
 * the stored callback, and when there is no web view nothing is evaluated and no callback is
 * posted.
 */
package com.solvavo.api.ui;

final class EvaluateCallTask implements Runnable {
    private String script;
    final CordovaBrowserWidget.UiThreadEvaluator outer;

    EvaluateCallTask(CordovaBrowserWidget.UiThreadEvaluator uiThreadEvaluator, String str) {
        this.outer = uiThreadEvaluator;
        this.script = str;
    }

    @Override
    public final void run() {
        if (this.outer.owner.webView != null) {
            this.outer.owner.webView.evaluateJavascript(this.script, new JsForwardCallback(this));
        }
    }
}
