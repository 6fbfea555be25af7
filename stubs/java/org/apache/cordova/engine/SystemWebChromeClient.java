/*
 * Stand-in for Apache Cordova's SystemWebChromeClient (org.apache.cordova:framework), which no
 * repository here serves: the chrome client of its engine, with WebChromeClient's behaviour.
 */
package org.apache.cordova.engine;

import android.webkit.WebChromeClient;

/**
 * Cordova's handles dialogs, file choosing and more; none of WebChromeClient's callbacks is
 * overridden here.
 */
public class SystemWebChromeClient extends WebChromeClient {
    protected final SystemWebViewEngine parentEngine;

    public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
