/*
 * Keeps the grid's rows as a list of tables in the widget's own table under data, and mirrors them
 * onto a DataGrid view once getWidget has built it. Each change first edits the rows table and,
 * where rows are added or removed, resets rowCount and the selection through rowsChanged. Only if
 * the view exists does it then post a task that replays the change on the UI thread. A tap reads
 * the view's selection back into the table and hands onRowSelected to the message handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.media.FlexLayout;

/**
 * The DataGrid widget: a DataGrid table with a header of columns (columnHeadersConfig: columnID,
 * columnHeaderText, columnWidthInPercentage of the grid's width, columnContentAlignment 1..9) and
 * a row for each entry of data, a table keyed by columnID. A tap on a row selects it (or, with
 * multipleSelect, toggles it), sets selectedIndex / selectedIndices and selectedItem /
 * selectedItems, and runs onRowSelected. The rows change through DataGridLib's calls: the table
 * here changes at once, and the rows on screen follow on the UI thread (TableUpdateTask,
 * EntryTask, IndexTask, FlushTask, TextTask). Skins: headerSkin, rowNormalSkin, rowAlternateSkin
 * (odd rows), rowFocusSkin (selected rows); gridLineColor colours the lines.
 */
public class ActionBridge extends LuaWidget {
    public static final String flowKey = "flow";
    public static final String gridLineColorKey = "gridLineColor";
    public static final String headerSkinKey = "headerSkin";
    public static final String imageAlignKey = "imageAlign";
    public static final String multipleSelectKey = "multipleSelect";
    public static final String rowAlternateSkinKey = "rowAlternateSkin";
    public static final String rowFocusSkinKey = "rowFocusSkin";
    public static final String rowNormalSkinKey = "rowNormalSkin";
    public static final String showColumnHeadersKey = "showColumnHeaders";
    public static final String columnHeadersConfigKey = "columnHeadersConfig";
    public static final String dataKey = "data";
    public static final String onRowSelectedKey = "onRowSelected";
    public static final String selectedIndexKey = "selectedIndex";
    public static final String selectedIndicesKey = "selectedIndices";
    public static final String selectedItemKey = "selectedItem";
    public static final String selectedItemsKey = "selectedItems";
    public static final String rowCountKey = "rowCount";
    public static final String columnIdKey = "columnID";
    public static final String columnHeaderTextKey = "columnHeaderText";
    public static final String columnWidthKey = "columnWidthInPercentage";
    public static final String columnAlignmentKey = "columnContentAlignment";

    /**
     * Null until getWidget runs and again after cleanup; every change path checks it before
     * posting work to the UI thread.
     */
    DataGrid dataTable;
    /** The header: the columns every row is built from. */
    DataGrid.Header rowContext;

    public ActionBridge(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getDataGridAttributes());
        init(basic, layout, psp);
        // The rows are filtered and stored before rowsChanged, so rowCount and the cleared
        // selection are in place even if no view is ever built.
        setTableInternally(dataKey, copyRows(getTable(dataKey)));
        rowsChanged();
    }

    /** The rows of data, each a table; other entries are dropped. */
    private static LuaTable copyRows(Object data) {
        // Only the list part of data is read: keyed entries and non-table items are dropped.
        // Example: a list holding a table, a string and a table gives two rows. Anything other
        // than a LuaTable, nil included, gives an empty table.
        LuaTable rows = new LuaTable();
        if (data instanceof LuaTable) {
            for (Object row : ((LuaTable) data).list) {
                if (row instanceof LuaTable) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    LuaTable rows() {
        return (LuaTable) getTable(dataKey);
    }

    public int getRowCount() {
        return rows().list.size();
    }

    @Override
    public View getWidget() {
        if (dataTable == null) {
            dataTable = new DataGrid(KonyMain.getActContext());
            // Marking the state as restored here is what lets setTable forward later property
            // changes to onPropertyChanged.
            widgetState = KONY_WIDGET_RESTORE;
            dataTable.ensureInitialized();
            // Multiple selection is on only when toBoolean yields TRUE; nil or any other result
            // leaves single selection.
            dataTable.setSelectionMode(Boolean.TRUE.equals(CommonUtil.toBoolean(getTable(multipleSelectKey))));
            Object lineColor = getTable(gridLineColorKey);
            if (lineColor != LuaNil.nil) {
                dataTable.setHeaderColor(DrawableStyle.parseColor(lineColor));
            }
            applySkins();
            // The header must exist and hold every column before any row is inserted, because
            // fillRow builds each row from rowContext.columns.
            rowContext = dataTable.new Header();
            addColumns();
            // The header shows unless showColumnHeaders converts to FALSE, so nil means visible.
            rowContext.setVisible(!Boolean.FALSE.equals(CommonUtil.toBoolean(getTable(showColumnHeadersKey))));
            rowContext.setSkin(getSkin(getTable(headerSkinKey)));
            dataTable.setHeader(rowContext);
            for (int i = 0; i < rows().list.size(); i++) {
                insertRow((LuaTable) rows().list.get(i), i);
            }
            dataTable.clickListener = new RowSelectListener();
            widgetView = dataTable;
            applyFlexLayout();
            checkVisibility();
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(dataTable);
            }
        }
        return widgetView;
    }

    private void applySkins() {
        dataTable.setSkin2(getSkin(getTable(rowFocusSkinKey)));
        dataTable.setRowSkin(getSkin(getTable(rowNormalSkinKey)));
        dataTable.setAlternateRowSkin(getSkin(getTable(rowAlternateSkinKey)));
    }

    /** A text column for each entry of columnHeadersConfig that has a columnID. */
    private void addColumns() {
        Object config = getTable(columnHeadersConfigKey);
        if (!(config instanceof LuaTable)) {
            return;
        }
        // Column widths are percentages of this pixel width: the layout width resolved against the
        // parent's width, or against the screen width while the parent has none.
        int gridWidth = (int) FlexLayout.FlexMath.resolve(flexParams.width, FlexLayout.FlexMath.DEFAULT_UNIT, getParentWidth() > 0
                ? getParentWidth() : KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels);
        for (Object entry : ((LuaTable) config).list) {
            // Entries that are not tables, or whose columnID does not convert to text, are
            // skipped, so there can be fewer columns than config entries.
            if (!(entry instanceof LuaTable) || CommonUtil.convertToType(((LuaTable) entry).getTable(columnIdKey), 2) == null) {
                continue;
            }
            LuaTable column = (LuaTable) entry;
            DataGrid.ColumnInfo info = dataTable.new ColumnInfo(DataGrid.CellType.CELL_TYPE_TEXT);
            info.setKey((String) CommonUtil.convertToType(column.getTable(columnIdKey), 2));
            info.setCaption((String) CommonUtil.convertToType(column.getTable(columnHeaderTextKey), 2, ""));
            // A missing width gives 0 px. Example: 25 on a 1080 px grid gives Math.round(270.0) =
            // 270 px, and 33.3 gives Math.round(359.64) = 360 px.
            double percent = (Double) CommonUtil.convertToType(column.getTable(columnWidthKey), 1, Double.valueOf(0));
            info.setWidth((int) Math.round(gridWidth * percent / 100));
            info.setAlignment(toGravity(column.getTable(columnAlignmentKey)));
            rowContext.addColumn(info);
        }
    }

    /** Fills the row's cells from the table's values under the column ids. */
    void fillRow(LuaTable table, DataGrid.Row row) {
        for (DataGrid.ColumnInfo column : rowContext.columns) {
            // Each cell's text is the row table's value under the column key, converted to text; a
            // missing key gives an empty cell, and keys that name no column are ignored.
            row.setAttribute(column.getKey(), (String) CommonUtil.convertToType(table.getTable(column.getKey()), 2, ""));
        }
    }

    /** A row made from the table, at the index on screen. */
    void insertRow(LuaTable table, int index) {
        DataGrid.Row row = dataTable.new Row(rowContext);
        fillRow(table, row);
        dataTable.insertRow(row, index);
    }

    // ---- DataGridLib's calls: the table changes here, the rows on screen on the UI thread ----

    public void setData(LuaTable data) {
        // One FlushTask is posted first, then one TableUpdateTask per row with its index, in row
        // order; all of them are posted after the table already holds the new rows.
        LuaTable rows = copyRows(data);
        setTableInternally(dataKey, rows);
        rowsChanged();
        if (dataTable != null) {
            KonyMain.postToUiThread(new FlushTask(this));
            for (int i = 0; i < rows.list.size(); i++) {
                KonyMain.postToUiThread(new TableUpdateTask(this, (LuaTable) rows.list.get(i), i));
            }
        }
    }

    public void addDataAt(LuaTable row, int index) {
        // Adding a row resets the selection through rowsChanged, because the stored indices would
        // no longer point at the same rows.
        rows().list.add(index, row);
        rowsChanged();
        if (dataTable != null) {
            KonyMain.postToUiThread(new TableUpdateTask(this, row, index));
        }
    }

    public void setDataAt(LuaTable row, int index) {
        // Replacing a row keeps the row count and the selection, and only selectedItem is updated,
        // only when selectedIndex equals this index. Example: with selectedIndex 2.0,
        // setDataAt(row, 2) makes selectedItem the new row, while selectedItems still holds the
        // old one.
        rows().list.set(index, row);
        if (Double.valueOf(index).equals(getTable(selectedIndexKey))) {
            setTableInternally(selectedItemKey, row);
        }
        if (dataTable != null) {
            KonyMain.postToUiThread(new EntryTask(this, row, index));
        }
    }

    public void removeAt(int index) {
        rows().list.remove(index);
        rowsChanged();
        if (dataTable != null) {
            KonyMain.postToUiThread(new IndexTask(this, index));
        }
    }

    public void removeAll() {
        rows().list.clear();
        rowsChanged();
        if (dataTable != null) {
            KonyMain.postToUiThread(new FlushTask(this));
        }
    }

    /** args: (grid, rowIndex, columnID, value); nil empties the cell. A number shows as the rows show it. */
    public void setCellDataAt(Object[] args) {
        // The index arrives as a script number, a Double, and is truncated, so 2.7 addresses row
        // 2. The raw value is stored in the row table; args[3] is then replaced by its text, or
        // nil when it has none, for the TextTask. The table therefore keeps the number while the
        // view gets text.
        int index = ((Double) args[1]).intValue();
        String column = args[2].toString();
        ((LuaTable) rows().list.get(index)).setTable(column, args[3]);
        args[3] = CommonUtil.convertToType(args[3], 2, LuaNil.nil);
        if (dataTable != null) {
            // Row count and selection are left as they are, since no row was added or removed.
            KonyMain.postToUiThread(new TextTask(this, args, index, column));
        }
    }

    /**
     * The row count follows the rows; a change of rows takes the selection away, as the table
     * does. No selection reads as null.
     */
    private void rowsChanged() {
        setTableInternally(rowCountKey, Double.valueOf(rows().list.size()));
        setTableInternally(selectedIndexKey, JSNull.jsNull);
        setTableInternally(selectedIndicesKey, JSNull.jsNull);
        setTableInternally(selectedItemKey, JSNull.jsNull);
        setTableInternally(selectedItemsKey, JSNull.jsNull);
    }

    /** Records the selection a tap left and runs onRowSelected. */
    private final class RowSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tap has already changed the view's selection; this reads it back. The indices
            // list every selected row in the view's order. selectedIndex and selectedItem follow
            // the view's single selected index and become null when that index is negative or past
            // the table's rows.
            LuaTable rows = rows();
            int[] indices = dataTable.getSelectedRowIndices();
            if (indices != null) {
                LuaTable selected = new LuaTable(indices.length, 0);
                LuaTable items = new LuaTable(indices.length, 0);
                for (int index : indices) {
                    selected.add(Double.valueOf(index));
                    items.add(rows.list.get(index));
                }
                setTableInternally(selectedIndicesKey, selected);
                setTableInternally(selectedItemsKey, items);
            } else {
                setTableInternally(selectedIndicesKey, JSNull.jsNull);
                setTableInternally(selectedItemsKey, JSNull.jsNull);
            }
            int index = dataTable.getSelectedRowIndex();
            boolean selected = index >= 0 && index < rows.list.size();
            setTableInternally(selectedIndexKey, selected ? Double.valueOf(index) : JSNull.jsNull);
            setTableInternally(selectedItemKey, selected ? rows.list.get(index) : JSNull.jsNull);
            Object callback = getTable(onRowSelectedKey);
            if (callback instanceof Function) {
                reportUIEvent("Touch", "onRowSelected");
                // The callback is not run here: a message with what 1, the Function as obj and
                // this widget under key0 goes to the message handler for it to run.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = callback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", ActionBridge.this);
                message.setData(bundle);
                KonyMain.getMessageHandler().sendMessage(message);
            }
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        // Keys are compared by identity, so they must be interned strings such as these literals;
        // onPropertyChanged gets the interned key for that reason. Setting data runs the whole
        // setData, and a value that is not a table empties the grid.
        if (key == dataKey) {
            setData(value instanceof LuaTable ? (LuaTable) value : new LuaTable());
            return;
        }
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            onPropertyChanged(((String) key).intern(), value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        if (dataTable == null) {
            return;
        }
        // Any row skin key reapplies all three row skins, reading them back from the table, where
        // super.setTable has already stored the new value.
        if (key == rowNormalSkinKey || key == rowAlternateSkinKey || key == rowFocusSkinKey) {
            applySkins();
        } else if (key == headerSkinKey) {
            rowContext.setSkin(getSkin(value));
        } else if (key == showColumnHeadersKey) {
            rowContext.setVisible(!Boolean.FALSE.equals(CommonUtil.toBoolean(value)));
        } else {
            // Other keys, gridLineColor, multipleSelect and columnHeadersConfig among them, go to
            // LuaWidget's handling.
            super.updateWidgetProperty(key, value);
        }
    }

    @Override
    public String getType() {
        return "DataGrid";
    }

    @Override
    public String getWidgetDefaultProperty() {
        return dataKey;
    }

    @Override
    public LuaWidget createClone() {
        // The clone is built from an empty table with no layout, so it starts with no rows and no
        // columns before copyProperties copies the properties over.
        ActionBridge clone = new ActionBridge(new LuaTable(), null, null);
        copyProperties(clone);
        return clone;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (dataTable != null) {
            // The header is dropped with the view, so the next getWidget builds the header, the
            // columns and the rows afresh from the table.
            dataTable.release();
            dataTable = null;
            rowContext = null;
        }
    }
}
