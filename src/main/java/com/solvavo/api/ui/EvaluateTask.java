/*
 * Runnable that evaluates a script in the owner's web view, and JsResultCallback stores the result
 * and signals that the task has finished. When there is no web view, it signals finished at once
 * without setting a result.
 */
package com.solvavo.api.ui;

final class EvaluateTask implements Runnable {
    private String script;
    final CordovaBrowserWidget.UiThreadEvaluator outer;

    EvaluateTask(CordovaBrowserWidget.UiThreadEvaluator uiThreadEvaluator, String str) {
        this.outer = uiThreadEvaluator;
        this.script = str;
    }

    @Override
    public final void run() {
        if (this.outer.owner.webView != null) {
            this.outer.owner.webView.evaluateJavascript(this.script, new JsResultCallback(this));
        } else {
            this.outer.task.signalFinished();
        }
    }
}
