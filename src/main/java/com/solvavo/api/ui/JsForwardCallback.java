/*
 * Takes the web view's evaluation result as a String and posts it to the evaluator's stored
 * callback through CordovaBrowserWidget.postCallbackMessage.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class JsForwardCallback implements ValueCallback {
    private EvaluateCallTask task;

    JsForwardCallback(EvaluateCallTask evaluateCallTask) {
        this.task = evaluateCallTask;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        CordovaBrowserWidget.postCallbackMessage(this.task.outer.owner, str, null, this.task.outer.value);
    }
}
