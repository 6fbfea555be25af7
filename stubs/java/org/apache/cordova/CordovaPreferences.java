/*
 * Stand-in for Apache Cordova's CordovaPreferences (org.apache.cordova:framework), which no
 * repository here serves. It keeps the <preference name value> entries of the app's config.xml,
 * names in lower case, as Cordova's does.
 */
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;

/**
 * Unlike Cordova's, it has no getters, so a stored value cannot be read back.
 */
public class CordovaPreferences {
    private final HashMap<String, String> prefs = new HashMap<String, String>();

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }
}
