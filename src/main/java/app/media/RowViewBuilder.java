/*
 * Subclasses build the table that identifies a row view and its widget; the row's widget events
 * receive this table.
 */
package app.media;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

/**
 * Tells a row's widgets which row they are in: the table (sectionIndex, rowIndex, widgetInfo) that
 * a segment's row view gives to the events of its widgets.
 */
public abstract class RowViewBuilder {
    protected abstract LuaTable buildTable(View view, ContainerWidget widget);
}
