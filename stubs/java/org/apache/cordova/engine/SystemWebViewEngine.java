/*
 * Stand-in for Apache Cordova's SystemWebViewEngine (org.apache.cordova:framework), which no
 * repository here serves: it drives a SystemWebView. Readied by its CordovaWebView, it turns on
 * JavaScript and DOM storage as Cordova's does and readies the view.
 */
package org.apache.cordova.engine;

import android.webkit.WebSettings;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;

public class SystemWebViewEngine {
    protected final SystemWebView webView;
    protected final CordovaPreferences preferences;
    protected CordovaWebView parentWebView;
    protected CordovaInterface cordova;

    public SystemWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
    }

    /**
     * Cordova's also adds its JavaScript bridge and sets more settings; here only JavaScript and
     * DOM storage are turned on.
     */
    public void init(CordovaWebView parentWebView, CordovaInterface cordova) {
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.init(this, cordova);
    }
}
