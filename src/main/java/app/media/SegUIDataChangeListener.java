/*
 * Implemented by segment and collection widgets so that row data keeps up with changes their row
 * widgets make.
 */
package app.media;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Told when a widget inside a segment or collection row changes its data, so the row's data
 * table can be updated.
 */
public interface SegUIDataChangeListener {
    void onDataChanged(LuaWidget widget, SegUIDataChangeHolder holder, LuaTable data);

    /** A property of a row widget of this type was set, so that it is reset when the row is reused. */
    void onPropertyChanged(LuaWidget.SegUIWidgetType type, String key);
}
