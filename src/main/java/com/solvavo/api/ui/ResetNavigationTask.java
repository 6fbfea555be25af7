/*
 * Runnable that clears the back and forward history of the owner's web view; it does nothing when
 * there is no web view.
 */
package com.solvavo.api.ui;

final class ResetNavigationTask implements Runnable {
    private CordovaBrowserWidget owner;

    ResetNavigationTask(CordovaBrowserWidget cordovaBrowserWidget) {
        this.owner = cordovaBrowserWidget;
    }

    @Override
    public final void run() {
        if (this.owner.webView != null) {
            this.owner.webView.clearHistory();
        }
    }
}
