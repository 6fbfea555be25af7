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
        // Unlike EvaluateTask, nothing is completed here. With no web view, the script is skipped.
        if (this.outer.this$0.webView != null) {
            this.outer.this$0.webView.evaluateJavascript(this.script, new JsForwardCallback(this));
        }
    }
}
