package com.solvavo.api.ui;

/**
 * The property keys of the list box widget that WidgetFactory's default table uses.
 */
public class ItemWidget extends LuaWidget {
    public static final String listBoxKindKey = "listBoxKind";
    public static final String selectionEnabledKey = "selectionEnabled";
}
