/*
 * Posts the script result to the evaluator's stored callback when one is set, then clears it, so a
 * later result is posted only if a new callback is stored.
 */
package com.solvavo.api.ui;

final class JsCallForwardCallback implements BrowserWidget.JsReturnCallback {
    private TimedEvaluateCallTask task;

    JsCallForwardCallback(TimedEvaluateCallTask timedEvaluateCallTask) {
        this.task = timedEvaluateCallTask;
    }

    @Override
    public final void onResult(String str) {
        if (this.task.outer.value != null) {
            CordovaBrowserWidget.postCallbackMessage(this.task.outer.owner, str, null, this.task.outer.value);
        }
        this.task.outer.value = null;
    }
}
