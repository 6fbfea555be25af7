/*
 * Stand-in for Apache Cordova's SystemWebView (org.apache.cordova:framework), which no repository
 * here serves: the engine's view, Android's WebView itself. When its engine readies it, it takes
 * the engine's clients where none is set yet, as Cordova's does.
 */
package org.apache.cordova.engine;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaInterface;

/**
 * Cordova's also has a constructor taking an AttributeSet and overrides dispatchKeyEvent; neither
 * is here.
 */
public class SystemWebView extends WebView {
    private SystemWebViewEngine parentEngine;
    private CordovaInterface cordova;
    private WebViewClient viewClient;
    private WebChromeClient chromeClient;

    public SystemWebView(Context context) {
        super(context);
    }

    void init(SystemWebViewEngine parentEngine, CordovaInterface cordova) {
        this.parentEngine = parentEngine;
        this.cordova = cordova;
        if (viewClient == null) {
            setWebViewClient(new SystemWebViewClient(parentEngine));
        }
        if (chromeClient == null) {
            setWebChromeClient(new SystemWebChromeClient(parentEngine));
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        viewClient = client;
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
        super.setWebChromeClient(client);
    }
}
