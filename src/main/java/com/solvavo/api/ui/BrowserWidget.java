package com.solvavo.api.ui;

/**
 * The property keys of the browser widget that WidgetFactory's default table uses.
 */
public class BrowserWidget {
    public static final String detectTelNumberKey = "detectTelNumber";
    public static final String enableCacheKey = "enableCache";
    public static final String enableZoomKey = "enableZoom";
    public static final String idKey = "id";
    public static final String javaScriptEnabledKey = "javaScriptEnabled";
}
