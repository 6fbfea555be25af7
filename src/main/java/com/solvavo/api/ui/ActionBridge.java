package com.solvavo.api.ui;

/**
 * The property keys of the data grid widget that WidgetFactory's default table uses.
 */
public class ActionBridge {
    public static final String flowKey = "flow";
    public static final String gridLineColorKey = "gridLineColor";
    public static final String headerSkinKey = "headerSkin";
    public static final String imageAlignKey = "imageAlign";
    public static final String multipleSelectKey = "multipleSelect";
    public static final String rowAlternateSkinKey = "rowAlternateSkin";
    public static final String rowFocusSkinKey = "rowFocusSkin";
    public static final String rowNormalSkinKey = "rowNormalSkin";
    public static final String showColumnHeadersKey = "showColumnHeaders";
}
