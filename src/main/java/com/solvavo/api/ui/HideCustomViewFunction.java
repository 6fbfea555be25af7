/*
 * Wraps WebChromeClient.onHideCustomView as a script Function, so running it with any arguments
 * leaves the full-screen view and returns no values.
 */
package com.solvavo.api.ui;

import android.webkit.WebChromeClient;

import com.solvavo.vm.Function;

/**
 * The back key's handler while a web view shows a page's full-screen view: the view hides.
 */
final class HideCustomViewFunction extends Function {
    private final WebChromeClient client;

    HideCustomViewFunction(WebChromeClient client) {
        this.client = client;
    }

    @Override
    public Object[] execute(Object[] args) {
        client.onHideCustomView();
        return null;
    }
}
