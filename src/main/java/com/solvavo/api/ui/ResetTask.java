/*
 * A Runnable that clears a WebView in place: stop the current load, load a blank page, then drop
 * the back/forward history. Nothing happens to the view until run is called.
 */
package com.solvavo.api.ui;

import android.webkit.WebView;

/**
 * Empties a web view whose widget has let it go: the page stops and gives way to a blank one, and
 * the history goes.
 */
final class ResetTask implements Runnable {
    private final WebView web;

    ResetTask(WebView web) {
        this.web = web;
    }

    @Override
    public final void run() {
        web.stopLoading();
        web.loadUrl("about:blank");
        web.clearHistory();
    }
}
