/*
 * String keys under which the camera widget's overlay, photo-crop and source properties are read
 * and written.
 */
package com.solvavo.api.ui;

/**
 * The property keys of the camera widget that WidgetFactory's default table uses.
 */
public class FormHost {
    public static final String enableOverlayKey = "enableOverlay";
    public static final String enablePhotoCropKey = "enablePhotoCrop";
    public static final String sourceKey = "source";
}
