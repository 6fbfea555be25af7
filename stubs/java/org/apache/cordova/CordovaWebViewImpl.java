/*
 * Stand-in for Apache Cordova's CordovaWebViewImpl (org.apache.cordova:framework), which no
 * repository here serves. init keeps the app's plugin entries and preferences and readies its
 * engine's web view, once, as Cordova's does; the plugins themselves are not run.
 */
package org.apache.cordova;

import org.apache.cordova.engine.SystemWebViewEngine;

import java.util.List;

public class CordovaWebViewImpl implements CordovaWebView {
    private final SystemWebViewEngine engine;
    private CordovaInterface cordova;
    private List<PluginEntry> pluginEntries;
    private CordovaPreferences preferences;

    /**
     * Cordova's takes any CordovaWebViewEngine; this one takes only a SystemWebViewEngine.
     */
    public CordovaWebViewImpl(SystemWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        if (this.cordova != null) {
            throw new IllegalStateException("Already initialized!");
        }
        this.cordova = cordova;
        this.pluginEntries = pluginEntries;
        this.preferences = preferences;
        engine.init(this, cordova);
    }
}
