/*
 * Runnable that runs a script through the owner's web view evaluateJs, and JsCallForwardCallback
 * posts the result. When there is no web view, nothing runs and no callback is posted.
 */
package com.solvavo.api.ui;

final class TimedEvaluateCallTask implements Runnable {
    private String script;
    final CordovaBrowserWidget.TimedEvaluator outer;

    TimedEvaluateCallTask(CordovaBrowserWidget.TimedEvaluator timedEvaluator, String str) {
        this.outer = timedEvaluator;
        this.script = str;
    }

    @Override
    public final void run() {
        if (this.outer.owner.webView != null) {
            this.outer.owner.webView.evaluateJs(this.script, new JsCallForwardCallback(this));
        }
    }
}
