package com.solvavo.api.ui;

/**
 * The property keys of the tab pane widget that WidgetFactory's default table uses.
 */
public class WidgetBridge {
    public static final String activeSkinKey = "activeSkin";
    public static final String inactiveSkinKey = "inactiveSkin";
    public static final String retainPositionKey = "retainPosition";
    public static final String tabHeaderHeightKey = "tabHeaderHeight";
    public static final String viewTypeKey = "viewType";
}
