/*
 * A Runnable that, when run, loads the HTML string it holds into the web view as UTF-8 text/html.
 */
package com.solvavo.api.ui;

import android.webkit.WebView;

/**
 * Loads a page's HTML into a web view (KonyWeb's content, KonyCordovaWeb's page), with no base URL
 * and no history URL; posted so that it runs after the view's earlier work.
 */
final class LoadContentTask implements Runnable {
    private final WebView web;
    private final String content;

    LoadContentTask(WebView web, String content) {
        this.web = web;
        this.content = content;
    }

    @Override
    public final void run() {
        // With a null base URL the page loads as about:blank, so relative links and resources in
        // the HTML do not resolve against any site.
        web.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }
}
