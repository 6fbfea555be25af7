package app.media;

import com.solvavo.api.ui.LuaWidget;

/**
 * The property keys of the segment widget that WidgetFactory's default table uses.
 */
public class DataWidget extends LuaWidget {
    public static final String downloadModeKey = "downloadMode";
    public static final String groupCellsKey = "groupCells";
    public static final String needPageIndicatorKey = "needPageIndicator";
    public static final String pageOffDotImageKey = "pageOffDotImage";
    public static final String pageOnDotImageKey = "pageOnDotImage";
    public static final String rowFocusSkinKey = "rowFocusSkin";
    public static final String rowSkinKey = "rowSkin";
    public static final String screenLevelWidgetKey = "screenLevelWidget";
    public static final String sectionHeaderSkinKey = "sectionHeaderSkin";
    public static final String separatorColorKey = "separatorColor";
    public static final String separatorRequiredKey = "separatorRequired";
    public static final String separatorThicknessKey = "separatorThickness";
    public static final String showScrollbarsKey = "showScrollbars";
    public static final String viewTypeKey = "viewType";
}
