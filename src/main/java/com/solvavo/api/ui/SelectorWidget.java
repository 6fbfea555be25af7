package com.solvavo.api.ui;

/**
 * The property keys of the radio button group widget that WidgetFactory's default table uses.
 */
public class SelectorWidget extends LuaWidget {
    public static final String itemOrientationKey = "itemOrientation";
    /** Items laid out one below another. */
    public static final Double defaultItemOrientation = Double.valueOf(1);
}
