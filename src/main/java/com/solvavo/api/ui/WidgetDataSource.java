package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Supplies the row context of a widget bound inside a segment or collection row: a table with the
 * section and row/item indices of the row that owns the widget, and the owning widget.
 */
public interface WidgetDataSource {
    /**
     * @param container   the row template container the widget belongs to
     * @param modifyIndex true when the looked-up row also becomes the current selection
     */
    LuaTable getRowContext(ContainerWidget container, boolean modifyIndex);
}
