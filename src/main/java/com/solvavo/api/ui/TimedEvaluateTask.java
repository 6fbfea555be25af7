/*
 * Runnable that runs a script through the owner's web view evaluateJs, and JsCallCallback stores
 * the result and signals completion. When there is no web view, it signals finished at once
 * without setting a result.
 */
package com.solvavo.api.ui;

final class TimedEvaluateTask implements Runnable {
    private String script;
    final CordovaBrowserWidget.TimedEvaluator outer;

    TimedEvaluateTask(CordovaBrowserWidget.TimedEvaluator timedEvaluator, String str) {
        this.outer = timedEvaluator;
        this.script = str;
    }

    @Override
    public final void run() {
        if (this.outer.owner.webView != null) {
            this.outer.owner.webView.evaluateJs(this.script, new JsCallCallback(this));
        } else {
            this.outer.task.signalFinished();
        }
    }
}
