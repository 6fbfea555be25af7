/*
 * Stand-in for Apache Cordova's SystemWebViewClient (org.apache.cordova:framework), which no
 * repository here serves: the web view client of its engine, with WebViewClient's behaviour.
 */
package org.apache.cordova.engine;

import android.webkit.WebViewClient;

/**
 * Cordova's handles page loading, errors and URL loading; none of WebViewClient's callbacks is
 * overridden here.
 */
public class SystemWebViewClient extends WebViewClient {
    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
