/*
 * Takes the web view's evaluation result as a String, stores it as the evaluator's result and then
 * signals that the task has finished.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class JsResultCallback implements ValueCallback {
    private EvaluateTask task;

    JsResultCallback(EvaluateTask evaluateTask) {
        this.task = evaluateTask;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        this.task.outer.result = str;
        this.task.outer.task.signalFinished();
    }
}
