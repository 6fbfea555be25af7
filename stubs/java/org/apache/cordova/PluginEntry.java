/*
 * Stand-in for Apache Cordova's PluginEntry (org.apache.cordova:framework), which no repository
 * here serves: a <feature> of the app's config.xml, the service name and the plugin's class.
 */
package org.apache.cordova;

/**
 * Cordova's can also hold a plugin that is already made; this one has no such field.
 */
public final class PluginEntry {
    public final String service;
    public final String pluginClass;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
