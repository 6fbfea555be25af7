package com.solvavo.api.ui;

/**
 * The property keys of the check box group widget that WidgetFactory's default table uses.
 */
public class LuaContainer {
    public static final String itemOrientationKey = "itemOrientation";
    /** Items laid out one below another. */
    public static final Double defaultItemOrientation = Double.valueOf(1);
}
