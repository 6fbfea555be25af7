/*
 * Stand-in for Apache Cordova's CordovaWebView (org.apache.cordova:framework), which no
 * repository here serves: the web view of a Cordova app, readied by init.
 */
package org.apache.cordova;

import java.util.List;

/**
 * Cordova's declares many more members, such as loadUrl; only init is here.
 */
public interface CordovaWebView {
    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);
}
