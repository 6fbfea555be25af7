/*
 * Picks the segment class from viewType in the Lua table: 1 builds a PageViewSegment, 2 a
 * CoverflowSegment, and any other value or a missing one an AnimationEvent. The four-argument
 * constructors are used only when both extra tables are non-null; otherwise the one-table
 * constructors are used.
 */
package app.media;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class WidgetFactory {
    private static String SCREEN_LEVEL_WIDGET_KEY = "screenLevelWidget";
    private static String VIEW_TYPE_KEY = "viewType";
    private static String AUTOGROW_MODE_KEY = "autogrowMode";

    public static LuaTable createSegment(LuaTable luaTable, long l) {
        // Passing nulls for the extra tables always selects the one-table constructors.
        return WidgetFactory.build(luaTable, null, null, l);
    }

    public static LuaTable createSegment(LuaTable luaTable, LuaTable luaTable2, LuaTable luaTable3, long l) {
        return WidgetFactory.build(luaTable, luaTable2, luaTable3, l);
    }

    /**
     * True when screenLevelWidget is true or autogrowMode converts to a number other than -1, so
     * an autogrowMode of 0 gives true.
     */
    private static boolean needsFullScreenLayout(LuaTable luaTable) {
        int autogrowMode;
        Object object = luaTable.getTable(SCREEN_LEVEL_WIDGET_KEY);
        boolean bl = object != null && object != LuaNil.nil ? (Boolean) object : false;
        Object object2 = luaTable.getTable(AUTOGROW_MODE_KEY);
        if (object2 != LuaNil.nil && (object = CommonUtil.convertToType(object2, 1)) != null) {
            autogrowMode = ((Double) object).intValue();
        } else {
            autogrowMode = -1;
        }
        return bl || autogrowMode != -1;
    }

    private static LuaTable build(LuaTable luaTable, LuaTable luaTable2, LuaTable luaTable3, long l) {
        int viewType;
        Object object = luaTable.getTable(VIEW_TYPE_KEY);
        if (object != LuaNil.nil && object != null) {
            // Lua numbers arrive as Double and are truncated, so 2.0 selects the coverflow
            // segment.
            viewType = ((Double) object).intValue();
            WidgetFactory.needsFullScreenLayout(luaTable);
            object = luaTable.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
            if ((object == null || object == LuaNil.nil) && luaTable2 != null) {
                object = luaTable2.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
            }
            if (object != null && object != LuaNil.nil) {
                ((Double) object).floatValue();
            }
            Object height = luaTable.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
            if (height != null && height != LuaNil.nil) {
                FlexLayout.FlexMath.parseDimension(height);
            }
        } else {
            WidgetFactory.needsFullScreenLayout(luaTable);
            viewType = 0;
        }
        // Both extra tables must be present for the four-argument constructors; if either is null,
        // the one-table forms are used.
        return luaTable2 != null && luaTable3 != null ? (viewType == 1 ? new PageViewSegment(luaTable, luaTable2, luaTable3, l) : viewType == 2 ? new CoverflowSegment(luaTable, luaTable2, luaTable3, l) : new AnimationEvent(luaTable, luaTable2, luaTable3, l)) : (viewType == 1 ? new PageViewSegment(luaTable, l) : viewType == 2 ? new CoverflowSegment(luaTable, l) : new AnimationEvent(luaTable, l));
    }
}
