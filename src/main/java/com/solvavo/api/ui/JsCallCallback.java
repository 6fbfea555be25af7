/*
 * Stores the script result on the timed evaluator and then signals that its task has finished.
 */
package com.solvavo.api.ui;

final class JsCallCallback implements BrowserWidget.JsReturnCallback {
    private TimedEvaluateTask task;

    JsCallCallback(TimedEvaluateTask timedEvaluateTask) {
        this.task = timedEvaluateTask;
    }

    @Override
    public final void onResult(String str) {
        this.task.outer.result = str;
        this.task.outer.task.signalFinished();
    }
}
