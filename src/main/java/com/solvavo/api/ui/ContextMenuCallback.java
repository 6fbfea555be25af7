/*
 * Holds the property key string under which a context menu widget's clickable flag is read.
 */
package com.solvavo.api.ui;

/**
 * The property keys of the button context menu widget that WidgetFactory's default table uses.
 */
public class ContextMenuCallback {
    public static final String clickableKey = "clickable";
}
