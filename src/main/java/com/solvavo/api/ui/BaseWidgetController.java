package com.solvavo.api.ui;

/**
 * The property keys of the map widget that WidgetFactory's default table uses.
 */
public class BaseWidgetController {
    public static final String defaultPinImageKey = "defaultPinImage";
    public static final String mapHeightKey = "mapHeight";
    public static final String mapTypeKey = "mapType";
    public static final String providerKey = "provider";
    public static final String showCurrentLocationKey = "showCurrentLocation";
    public static final String zoomEnabledKey = "zoomEnabled";
    public static final String zoomLevelKey = "zoomLevel";
}
