/*
 * Backs a Lua-scripted picker widget: property values live in the widget's table, and column data
 * arrives either as `masterData` (rows of key, value and optional accessibility, with a trailing
 * width) or as `masterDataMap` (rows looked up by named key and value fields). Either form is
 * parsed into `componentData`, one ordered key-to-`PickerItem` map per column, and `selectedItems`
 * tracks the chosen key and value per column index. The `PickerView` is built lazily in
 * `getWidget`, which moves `widgetState` from backup to restore; until then most setters only
 * store values, and view updates happen only once restored. `setColumnData` edits one column in
 * place and also writes the new rows back into whichever master table is stored, so the Lua-side
 * data matches the parsed columns.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.media.TouchListener;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.PickerColumn.ColumnAdapter;
import com.solvavo.api.ui.PickerView.PickerItem;
import com.solvavo.api.ui.PickerView.PickerListener;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class PickerView2 extends LuaWidget {
    /**
     * One map per wheel, from key text to item. Insertion order is row order, which `indexOfKey`,
     * `populatePicker` and `setSelectedKeys` rely on to turn keys into row positions.
     */
    private LinkedHashMap<String, PickerItem>[] componentData;
    /**
     * Column index to current selection. It is allocated only when a parse creates a new column
     * array, and `recordSelection` does nothing while it is null.
     */
    private LinkedHashMap<Integer, SelectedItem> selectedItems = null;
    private PickerView pickerView;
    /**
     * Created once with this widget and handed to the view in both `populatePicker` and
     * `getWidget`.
     */
    private PickerListener selectionListener = new IndexSelectListener(this);
    /**
     * Stays null until `setTouchListener` creates a `DragListener`; `cleanup` resets it so a
     * rebuilt view gets a fresh one.
     */
    private TouchListener touchListener = null;
    /**
     * These key constants are compared with `==` after `intern()` in `getTable`, `setTable` and
     * `updateWidgetProperty`; that works because string literals are interned, so any new key must
     * also be a literal or interned.
     */
    private static String masterDataKey = "masterData";
    private static String masterDataMapKey = "masterDataMap";
    public static String onSelectionKey = "onSelection";
    private static String selectedKeyValuesKey = "selectedKeyValues";
    private static String selectedKeysKey = "selectedKeys";
    private static String viewTypeKey = "viewType";
    /**
     * Set by every `setWeight` call; `getWidget` calls `setWeight` again after the view exists so
     * a weight stored while in backup still reaches the view.
     */
    private boolean weightPending;
    /**
     * The three tables given to the three-table constructor, kept as given.
     */
    private LuaTable basicProps, layoutProps, typeProps;

    /**
     * Used only by `createClone`: the property list and map are copied into new containers, so the
     * clone can add or replace properties without touching this widget, though the stored values
     * themselves are shared.
     */
    private PickerView2(PickerView2 viewToBeCloned) {
        list = new Vector<>(viewToBeCloned.list);
        map = new Hashtable<>(viewToBeCloned.map);
    }

    /**
     * Builds the widget from a single raw Lua table, passing the picker's attribute set to the
     * superclass.
     */
    public PickerView2(LuaTable rawTbl) {
        super(rawTbl, WidgetFactory.getPickerViewAttributes());
    }

    /**
     * `basicProps` must be non-null because it is read without a check; `layoutProps` and
     * `typeProps` may be null and then count as zero towards the capacity and contribute nothing.
     * Only the listed keys are copied, and nil values are skipped so defaults set by `init` stay.
     */
    public PickerView2(LuaTable basicProps, LuaTable layoutProps, LuaTable typeProps) {
        // set default values
        super(0, ((basicProps != null) ? basicProps.map.size() : 0) + ((layoutProps != null) ? layoutProps.map.size() : 0) + ((typeProps != null) ? typeProps.map.size() : 0), 1.0F, true);
        this.basicProps = basicProps;
        this.layoutProps = layoutProps;
        this.typeProps = typeProps;
        //.get the widget id
        Object tValue = basicProps.getTable(LuaWidget.ATTR_WIDGET_ID);
        // The ID is stored before `init` runs with all three tables.
        super.setTable(LuaWidget.ATTR_WIDGET_ID, tValue);
        super.init(basicProps, layoutProps, typeProps);
        tValue = basicProps.getTable(LuaWidget.ATTR_WIDGET_SKIN);
        if (tValue != LuaNil.nil) {
            // set the value
            super.setTable(LuaWidget.ATTR_WIDGET_SKIN, tValue);
        }
        tValue = basicProps.getTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN);
        if (tValue != LuaNil.nil) {
            // set the value
            super.setTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN, tValue);
        }

        // Stored through `super.setTable`, so no parse happens here; `getWidget` parses it when
        // `componentData` is still null.
        tValue = basicProps.getTable(PickerView2.masterDataKey);
        if (tValue != LuaNil.nil) {
            // set the value
            super.setTable(PickerView2.masterDataKey, tValue);
        }

        tValue = basicProps.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        if (tValue != LuaNil.nil) {
            // set the value
            super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, tValue);
        }

        // Only stored; the selection listener is attached when `getWidget` finds this key set.
        tValue = basicProps.getTable(PickerView2.onSelectionKey);
        if (tValue != LuaNil.nil) {
            // set the value
            super.setTable(PickerView2.onSelectionKey, tValue);
        }

        tValue = basicProps.getTable(PickerView2.selectedKeyValuesKey);
        if (tValue != LuaNil.nil) {
            // set the value
            super.setTable(PickerView2.selectedKeyValuesKey, tValue);
        }

        // Stored without calling `setSelectedKeys`, since no columns are parsed yet; `getWidget`
        // applies it after populating the wheels.
        tValue = basicProps.getTable(PickerView2.selectedKeysKey);
        if (tValue != LuaNil.nil) {
            // set the value
            super.setTable(PickerView2.selectedKeysKey, tValue);
        }

        tValue = basicProps.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (tValue != LuaNil.nil) {
            // set the value
            super.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, tValue);
        }

        tValue = basicProps.getTable("enableHapticFeedback");
        if (tValue != LuaNil.nil) {
            super.setTable("enableHapticFeedback", tValue);
        }

        tValue = basicProps.getTable(LuaWidget.ATTR_WIDGET_ENABLE);
        if (tValue != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_ENABLE, tValue);
        }

        //layout properties
        if (layoutProps != null) {
            // Layout keys are copied only when `layoutProps` was given.
            tValue = layoutProps.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
            if (tValue != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_MARGIN, tValue);
            }
            tValue = layoutProps.getTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (tValue != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, tValue);
            }
            tValue = layoutProps.getTable(LuaWidget.ATTR_WIDGET_ALIGNMENT);
            if (tValue != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_ALIGNMENT, tValue);
            }
            tValue = layoutProps.getTable(LuaWidget.ATTR_WIDGET_HEXPAND);
            if (tValue != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_HEXPAND, tValue);
            }

            // Read later by `getWidget`, which honours `hExpand` only for a nonzero weight, and by
            // `setWeight`.
            tValue = layoutProps.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            if (tValue != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, tValue);
            }
        }

        // type specific properties
        if (typeProps != null) {
            // Read by `getWidget` as a number and passed to `setStyleMode` as an int.
            tValue = typeProps.getTable(PickerView2.viewTypeKey);
            if (tValue != LuaNil.nil) {
                super.setTable(PickerView2.viewTypeKey, tValue);
            }
        }
    }

    /**
     * Each entry of `masterData.list` is one column, whose list holds rows `{key, value[,
     * accessibilityTable]}` followed by one number, the column width. For example,
     * `{{"a","Apple"},{"b","Ball"},40}` gives items a and b, each 40 wide. A null table clears the
     * columns.
     */
    private void parseMasterData(LuaTable masterData) {
        if (masterData == null) {
            this.componentData = null;
            return;
        }
        int numberOfComponents = masterData.list.size();
        // The column array and the selection map are replaced only when the column count changes;
        // with the same count, the old `selectedItems` map is kept and overwritten below.
        if (this.componentData == null || this.componentData.length != numberOfComponents) {
            this.componentData = new LinkedHashMap[numberOfComponents];
            this.selectedItems = new LinkedHashMap<Integer, SelectedItem>();
        }
        for (int component = 0; component < numberOfComponents; component++) {
            LinkedHashMap<String, PickerItem> componentKeyValues = new LinkedHashMap<String, PickerItem>();
            LuaTable componentTable = (LuaTable) masterData.list.get(component);
            Vector<Object> componentVector = componentTable.list;
            // An empty column is skipped and leaves its slot holding an empty map.
            if (componentVector == null || componentVector.size() == 0) {
                this.componentData[component] = componentKeyValues;
                continue;
            }
            int itemCount = componentVector.size();
            // `itemCount - 1` stops before the trailing width element; for the three-element
            // example above, rows 0 and 1 are read.
            for (int item = 0; item < itemCount - 1; item++) {
                LuaTable keyValue = (LuaTable) componentVector.get(item);
                Vector<Object> keyValueVector = keyValue.list;
                // Rows with fewer than two entries are ignored.
                if (keyValueVector.size() < 2) {
                    continue;
                }
                Object key = keyValueVector.get(0);
                Object value = keyValueVector.get(1);
                String accessibility = null;
                if (keyValueVector.size() > 2) {
                    Object accInfo = keyValueVector.get(2);
                    // An accessibility entry is used only when it is a table, and is turned into
                    // text by `indexOfKeyOrAccessibility`.
                    if (accInfo != null && accInfo instanceof LuaTable) {
                        accessibility = indexOfKeyOrAccessibility((LuaTable) accInfo);
                    }
                }
                // Keys and values must be strings, since they are cast. Nil or empty keys and nil
                // values drop the row. A repeated key replaces the earlier item's data but keeps
                // its original position in the map.
                if (key != LuaNil.nil && (((String) key).length() > 0)) {
                    if (value != LuaNil.nil) {

                        // The width is read from the column's last element for every row and
                        // truncated to an int, so 33.9 becomes 33.
                        PickerItem itemData = new PickerItem((String) key, (String) value, (int) ((Double) componentVector.get(itemCount - 1)).doubleValue(), accessibility);
                        componentKeyValues.put((String) key, itemData);
                    }
                }
            }
            this.componentData[component] = componentKeyValues;
            // Record the first element in each column as selected.
            // By default, selection will be on the first item
            // in each wheel.
            Set<String> keySet = componentKeyValues.keySet();
            // For a column whose rows were all dropped, `firstKey` is null, `get(null)` returns
            // null, and `recordSelection` ignores it.
            Iterator<String> iterator = keySet.iterator();
            String firstKey = iterator.hasNext() ? iterator.next() : null;
            PickerItem firstElement = componentKeyValues.get(firstKey);
            recordSelection(component, firstElement);
        }
    }

    /**
     * With no view yet this does nothing; the parsed data is shown when `getWidget` calls it after
     * building the view. With no columns, every wheel is cleared.
     */
    private void populatePicker() {
        PickerView pickerView = this.pickerView;
        if (pickerView == null) {
            return;
        }
        if (this.componentData == null || (this.componentData.length == 0)) {
            pickerView.clearAllViews();
            return;
        }
        int numberOfComponents = this.componentData.length;
        // `removeItemsFrom` receives the new column count before each column is re-added by its
        // index.
        pickerView.removeItemsFrom(numberOfComponents);
        for (int component = 0; component < numberOfComponents; component++) {
            LinkedHashMap<String, PickerItem> componentData = this.componentData[component];
            Collection<PickerItem> collection = componentData.values();
            ArrayList<PickerItem> componentValues = new ArrayList<PickerItem>(collection);
            // Each column's width is taken from its first item. All items in a column carry the
            // same width; an empty column gets an empty wheel.
            int width = componentValues.isEmpty() ? 0 : componentValues.get(0).width;
            this.pickerView.addItem(component, componentValues, width);
        }
        // The listener is attached here whether or not an `onSelection` handler is stored, then
        // the layout is refreshed after all columns are added.
        this.pickerView.setSelectionListener(this.selectionListener);

        this.pickerView.refreshLayout();
    }

    /**
     * Each entry of `masterData.list` is `{rowsTable, keyField, valueField, width}`, and each row
     * is a keyed table. For example, `{{{id="1",name="One"}}, "id", "name", 50}` gives item key
     * "1", value "One", width 50. Field names must be strings and the width a number, since they
     * are cast.
     */
    private void parseMasterDataMap(LuaTable masterData) {
        if (masterData == null) {
            this.componentData = null;
            return;
        }
        Vector<Object> masterString = masterData.list;
        int numberOfComponents = masterString.size();
        // Same reuse rule as `parseMasterData`: the selection map is reset only when the column
        // count changes.
        if (this.componentData == null || this.componentData.length != numberOfComponents) {
            this.componentData = new LinkedHashMap[numberOfComponents];
            this.selectedItems = new LinkedHashMap<Integer, SelectedItem>();
        }
        for (int component = 0; component < numberOfComponents; component++) {
            LinkedHashMap<String, PickerItem> componentKeyValues = new LinkedHashMap<String, PickerItem>();
            LuaTable componentTable = (LuaTable) masterString.get(component);
            Vector<Object> componetList = componentTable.list;
            LuaTable componentData = (LuaTable) componetList.get(0);
            Vector<Object> componentVector = componentData.list;
            String keyField = (String) componetList.get(1);
            String valueField = (String) componetList.get(2);
            double width = (Double) componetList.get(3);
            int itemCount = componentVector.size();
            for (int item = 0; item < itemCount; item++) {
                LuaTable keyValue = (LuaTable) componentVector.get(item);
                Hashtable<Object, Object> table = keyValue.map;
                // A row without the key field yields null here and is skipped below; a row without
                // the value field yields null, which passes the nil check and is stored as the
                // item's value.
                String key = (String) table.get(keyField);
                String value = (String) table.get(valueField);
                Object acc = table.get(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG);

                String accessibility = null;
                if (acc != null && acc instanceof LuaTable) {
                    LuaTable accTable = (LuaTable) acc;
                    accessibility = indexOfKeyOrAccessibility(accTable);
                }

                if ((key != null) && ((Object) key != LuaNil.nil)) {
                    if (key.length() > 0) {
                        if ((Object) value != LuaNil.nil) {
                            // Every item in a map column shares the column's width, truncated to
                            // an int.
                            PickerItem itemData = new PickerItem(key, value, (int) (width), accessibility);
                            componentKeyValues.put(key, itemData);
                        }
                    }
                }
            }
            this.componentData[component] = componentKeyValues;
            // Record the first element in each column as selected.
            // By default, selection will be on the first item
            // in each wheel.
            Set<String> keySet = componentKeyValues.keySet();
            Iterator<String> iterator = keySet.iterator();
            String firstKey = iterator.hasNext() ? iterator.next() : null;
            PickerItem firstElement = componentKeyValues.get(firstKey);
            recordSelection(component, firstElement);
        }
    }

    /* **********************************************************
     *  Method               :setColumnData
     *  Parameters           :index,table
     *  Return               :None
     *  Description          :Sets the contents of a component according to
     *                        masterData/masterDataMap and the index passed as a parameter.
     ************************************************************/
    public final void setColumnData(int componentIndex, LuaTable compData) {
        // Before any parse, only a stored `masterData` table is edited: the new rows replace the
        // old column and take its trailing width element, so `{{"a","A"},30}` replaced by
        // `{{"x","X"}}` becomes `{{"x","X"},30}`. The caller's `compData` table itself is appended
        // to. The parse in `getWidget` then picks up the change.
        if (this.componentData == null) {
            LuaTable mData = (LuaTable) super.getTable(PickerView2.masterDataKey);
            if (mData != null) {
                int numberOfComponents = mData.list.size();
                if ((componentIndex >= 0) && (componentIndex <= numberOfComponents - 1)) {
                    LuaTable componentsTable = (LuaTable) mData.list.get(componentIndex);
                    Object translate = componentsTable.list.get(componentsTable.list.size() - 1);
                    compData.list.add(translate);
                    mData.list.set(componentIndex, compData);
                } else {
                    // An out-of-range index is only logged and nothing is changed.
                    KonyApplication.getLogger().log(0, "LuaPickerView", "Invalid componentindex");
                }
            }
            return;
        }
        // On the parsed path, an index outside the columns is ignored without logging.
        if ((componentIndex >= 0) && (componentIndex <= this.componentData.length - 1)) {
            Vector<Object> componentVector = compData.list;
            int itemCount = componentVector.size();
            // The column must already hold at least one item, because its first item supplies the
            // width reused for every new row.
            ArrayList<PickerItem> componentData = new ArrayList<PickerItem>(this.componentData[componentIndex].values());
            PickerItem firstElement = componentData.get(0);
            // The column is cleared and refilled in place.
            this.componentData[componentIndex].clear();
            for (int item = 0; item < itemCount; item++) {
                LuaTable keyValue = (LuaTable) componentVector.get(item);
                Vector<Object> keyValueVector = keyValue.list;
                // New rows here need at least two entries, and their keys and values must be
                // strings. Unlike `parseMasterData`, there is no check for an empty key.
                Object key = keyValueVector.get(0);
                Object value = keyValueVector.get(1);

                String accessibility = null;
                if (keyValueVector.size() > 2) {
                    Object accInfo = keyValueVector.get(2);
                    if (accInfo != null && accInfo instanceof LuaTable) {
                        accessibility = indexOfKeyOrAccessibility((LuaTable) accInfo);
                    }
                }

                // A repeated key keeps its first position and takes the later value.
                if ((key != LuaNil.nil) && (value != LuaNil.nil)) {
                    PickerItem pickerItem = new PickerItem((String) key, (String) value, firstElement.width, accessibility);
                    this.componentData[componentIndex].put((String) key, pickerItem);
                }
            }
            PickerView picker = this.pickerView;
            if (picker != null) {
                Collection<PickerItem> values = this.componentData[componentIndex].values();
                // After the wheel gets the new items, the item at the wheel's current row is
                // recorded as the selection; without a column view, null is passed and the old
                // selection stays.
                picker.setItems(componentIndex, values);
                // Record the row that is currently selected in this column.
                PickerColumn columnView = (PickerColumn) picker.getChildAt(componentIndex);
                PickerItem pickerItem = null;
                if (columnView != null) {
                    int selectedItem = columnView.getSelectedIndex();
                    ColumnAdapter adapter = (ColumnAdapter) columnView.getColumnAdapter();
                    pickerItem = (PickerItem) adapter.getItemAt(selectedItem);
                }
                recordSelection(componentIndex, pickerItem);
            }
            // The stored Lua table is rewritten to match the new column. The map from `masterData`
            // is read first because `setTable` stores nil for whichever master key was not set
            // last.
            LinkedHashMap<String, PickerItem> getMap = 	this.componentData[componentIndex];
            Object tempMasterData = super.getTable(PickerView2.masterDataKey);
            if (tempMasterData != LuaNil.nil) {
                LuaTable masterDataTable = (LuaTable) tempMasterData;
                LuaTable tempComponentData = (LuaTable) masterDataTable.list.get(componentIndex);
                Vector<Object> localComponetList = tempComponentData.list;
                // The last slot holds the width, so rows occupy `size - 1` slots. For example, old
                // `{{a},{b},{c},30}` with two new keys overwrites slots 0 and 1, then the trim
                // loop removes slot 2, leaving `{{k1},{k2},30}`.
                int localComponentSize = localComponetList.size();
                int ind = 0;
                Set<String> keySet = getMap.keySet();
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    if (ind < (localComponentSize - 1)) {
                        LuaTable keyValue = (LuaTable) localComponetList.get(ind);
                        String key = iterator.next();
                        PickerItem componentValue = getMap.get(key);
                        // Overwriting only slots 0 and 1 leaves any accessibility table at slot 2
                        // of a reused row as it was.
                        keyValue.list.set(0, key);
                        keyValue.list.set(1, componentValue.value);
                    } else {
                        // Rows beyond the old count are inserted before the width element. For
                        // example, old `{{a},30}` with three keys becomes `{{k1},{k2},{k3},30}`.
                        // New rows carry only key and value.
                        LuaTable kv = new LuaTable(2, 0);
                        localComponetList.add(ind, kv);
                        String key = iterator.next();
                        PickerItem cv = getMap.get(key);
                        kv.list.add(0, key);
                        kv.list.add(1, cv.value);
                    }
                    ind++;
                }

                if (localComponetList != null) {
                    // The `- 1` keeps the trailing width element while extra old rows are removed.
                    while (ind < localComponetList.size() - 1) {
                        localComponetList.remove(ind);
                    }
                }
            }else{
                tempMasterData = super.getTable(PickerView2.masterDataMapKey);
                if (tempMasterData != LuaNil.nil) {
                    LuaTable masterDataTable = (LuaTable) tempMasterData;
                    LuaTable tempComponentData = (LuaTable) masterDataTable.list.get(componentIndex);
                    Vector<Object> localComponetList = tempComponentData.list;
                    int localComponentSize = localComponetList.size();
                    // The column list is {rows, keyField, valueField, width}. The two field names
                    // are read from it, and the rows table at its start is rewritten below.
                    String valueKey = (String)localComponetList.get(localComponentSize -3);
                    String keyKey = (String)localComponetList.get(localComponentSize - 2);
                    localComponetList = ((LuaTable) localComponetList.get(0)).list;
                    localComponentSize = localComponetList.size();

                    int ind = 0;
                    Set<String> keySet = getMap.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        LuaTable keyValue = null;
                        // Existing rows are reused, and new map rows are appended.
                        if (ind < localComponentSize) {
                            keyValue = (LuaTable) localComponetList.get(ind);
                        } else {
                            // New rows start as keyed tables holding only the two fields written
                            // below.
                            keyValue = new LuaTable(0, 2);
                            localComponetList.add(ind, keyValue);
                        }
                        String key = iterator.next();
                        PickerItem componentValue = getMap.get(key);
                        // The key goes under the key field and the value under the value field,
                        // matching how `parseMasterDataMap` reads them; other fields of reused
                        // rows are left in place.
                        keyValue.map.put(valueKey, key);
                        keyValue.map.put(keyKey, componentValue.value);
                        ind++;
                    }
                    
                    if (localComponetList != null) {
                        // Old rows beyond the new count are removed.
                        while (ind < localComponetList.size()) {
                            localComponetList.remove(ind);
                        }
                    }
                }        
            }
        }
    }

    /* **********************************************************
     *  Method               :setSelectedKey
     *  Parameters           :index,string
     *  Return               :None
     *  Description          :Sets the values of the selected key according to the index passed as parameter
     ************************************************************/
    public final void setSelectedKey(String key, int componentIndex) {
        // Before the view exists, data that has only been stored is parsed first so the selection
        // can be recorded against real columns.
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP && componentData == null) {
            Object masterData = super.getTable(PickerView2.masterDataKey);
            if (masterData != LuaNil.nil) {
                parseMasterData((LuaTable) masterData);
            } else {
                Object tmpData = super.getTable(PickerView2.masterDataMapKey);
                if (tmpData != LuaNil.nil) {
                    parseMasterDataMap((LuaTable) tmpData);
                }
            }

        }
        // An index past the last column is ignored. An unknown key gives null from `get`, which
        // `recordSelection` ignores, and `indexOfKey` returns -1, so the wheel is not moved
        // either.
        if ((this.componentData != null) && (componentIndex < this.componentData.length)) {
            recordSelection(componentIndex, this.componentData[componentIndex].get(key));
            if (this.pickerView != null) {
                int keyIndex = this.indexOfKey(componentIndex, key);
                if (keyIndex != -1) {
                    pickerView.selectRow(componentIndex, keyIndex);
                }
            }
        }
    }

    /**
     * Built through the copy constructor, so the clone starts in backup state with no view and
     * builds its own on its first `getWidget` call.
     */
    @Override
    public final LuaWidget createClone() {
        // The clone gets its own copy of this widget's columns and selection, so a row picked in
        // one clone is not seen by the others.
        PickerView2 clone = new PickerView2(this);
        clone.copyProperties(this);
        if (this.componentData != null) {
            clone.componentData = new LinkedHashMap[this.componentData.length];
            for (int i = 0; i < this.componentData.length; i++) {
                // Each column map is a new map, but the `PickerItem` objects inside are shared
                // between the two widgets.
                clone.componentData[i] = new LinkedHashMap<String, PickerItem>(this.componentData[i]);
            }
        }
        if (this.selectedItems != null) {
            clone.selectedItems = new LinkedHashMap<Integer, SelectedItem>();
            for (Map.Entry<Integer, SelectedItem> selected : this.selectedItems.entrySet()) {
                clone.selectedItems.put(selected.getKey(),
                        new SelectedItem(selected.getValue().getKey(), selected.getValue().getValue()));
            }
        }
        clone.setSegUIWidgetType();
        // The stored visibility is passed on through `setVisibility`, which only stores it, since
        // the clone has no view yet.
        Object regularVisible = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);

        if ((regularVisible != LuaNil.nil) && (regularVisible != null)) {
            clone.setVisibility((Boolean) regularVisible);
        }
        // RTL mirroring is applied to the clone only while this widget's layout is not already
        // swapped, covering left/right properties and padding.
        if (!isLayoutSwaped) {
            if (isMirroringFlexPropertiesRequiredForRTL()) {
                clone.swapLeftAndRightProperties();
                Object padding = clone.getTable(LuaWidget.ATTR_WIDGET_PADDING);
                if (padding != LuaNil.nil) {
                    padding = swapRTLPaddingValues(padding);
                    clone.setTable(LuaWidget.ATTR_WIDGET_PADDING, padding);
                }
            }
        }
        return clone;
    }

    /**
     * Parsed columns and selections survive `cleanup`; because the state returns to backup, the
     * next `getWidget` builds a new view and shows the same data and selections.
     */
    @Override
    public final void cleanup() {
        super.cleanup();
        if (this.pickerView != null) {
            pickerView.clearItems();
            this.pickerView = null;
        }
        this.touchListener = null;
        widgetState = LuaWidget.KONY_WIDGET_BACKUP;
    }
    
    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }

    /**
     * The cached view is returned as is. In backup state, the view is built and configured in a
     * fixed order: style and skins, sizing, data, selections, visibility, then the switch to
     * restore. In restore state with no cached view, only the attach step at the end runs.
     */
    @Override
    public final View getWidget() {
        if (widgetView != null) {
            return widgetView;
        } else if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            this.pickerView = new PickerView(KonyMain.getActContext());

            Object tmp = super.getTable(PickerView2.viewTypeKey);
            if (tmp != LuaNil.nil) {
                double tmpType = (Double) tmp;
                this.pickerView.setStyleMode((int) tmpType);
            }
            tmp = super.getTable(LuaWidget.ATTR_WIDGET_SKIN);
            if (tmp != LuaNil.nil) {
                DrawableStyle skin = ThemeManager.getSkin((Object) tmp);
                if (skin != null) {
                    this.pickerView.setSkin(skin);
                }
            }
            // With focus-state properties, a copy of the focus skin gets those properties; it
            // becomes the hover skin if they applied or if a base focus skin exists.
            Object focusStateTable = super.getTable(LuaWidget.ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES);
            if (focusStateTable instanceof LuaTable) {
                tmp = super.getTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN);
                DrawableStyle skin;
                skin = ThemeManager.getSkin((Object) tmp);

                DrawableStyle focusStateSkin = getClonedSkin(skin);
                if (ThemeManager.applySkinProperties(focusStateSkin, (LuaTable) focusStateTable) || skin != null) {
                    this.pickerView.setHoverSkin(focusStateSkin);
                }
            } else {
                tmp = super.getTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN);
                if (tmp != LuaNil.nil) {
                    DrawableStyle skin = ThemeManager.getSkin(tmp);
                    if (skin != null) {
                        this.pickerView.setHoverSkin(skin);
                    }
                }
            }
            // The `isVisible` value applied further down runs later, so it wins when both keys are
            // set.
            tmp = super.getTable(LuaWidget.ATTR_WIDGET_VISIBLE);
            if (tmp != LuaNil.nil) {
                boolean widgetVisible = (Boolean) tmp;
                this.pickerView.setVisibility(toViewVisibility(widgetVisible));
            }

            tmp = super.getTable(PickerView2.onSelectionKey);
            if (tmp != LuaNil.nil) {
                this.pickerView.setSelectionListener(this.selectionListener);
            }
            tmp = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            // `hExpand` is honoured only for a nonzero weight; `intValue` truncates, so a weight
            // of 0.5 counts as zero.
            if ((tmp != LuaNil.nil) && (((Double) tmp).intValue() != 0)) {
                tmp = super.getTable(LuaWidget.ATTR_WIDGET_HEXPAND);
                if (tmp != LuaNil.nil) {
                    this.pickerView.setFillParent((Boolean) tmp);
                }
            }
            tmp = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
            if (tmp != LuaNil.nil) {
                int[] margin = convertMarginsToPixels(tmp, parentWidget);
                this.pickerView.layoutContent(margin);
            }
            tmp = super.getTable(LuaWidget.ATTR_WIDGET_PADDING);
            if (tmp != LuaNil.nil) {
                int[] padding = convertPaddingToPixels(tmp, parentWidget);
                this.pickerView.setPaddingArray(padding);
            }

            // Data already parsed by `setTable` or `setSelectedKey` is not parsed again, which
            // keeps any selections recorded since.
            if (this.componentData == null) {
                Object masterData = super.getTable(PickerView2.masterDataKey);
                if (masterData != LuaNil.nil) {
                    parseMasterData((LuaTable) masterData);
                } else {
                    Object tmpData = super.getTable(PickerView2.masterDataMapKey);
                    if (tmpData != LuaNil.nil) {
                        parseMasterDataMap((LuaTable) tmpData);
                    }
                }
            }
            this.populatePicker();

            // Stored keys are recorded only after the columns exist, and `applySelections` then
            // moves each wheel to its recorded row.
            tmp = super.getTable(PickerView2.selectedKeysKey);
            if (tmp != LuaNil.nil) {
                this.setSelectedKeys((LuaTable) tmp);
            }
            this.applySelections();

            tmp = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
            if (tmp != LuaNil.nil) {
                boolean widgetVisible = (Boolean) tmp;
                this.pickerView.setVisibility(toViewVisibility(widgetVisible));
            }
            tmp = super.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG);
            if(tmp != LuaNil.nil && tmp instanceof LuaTable){
                String accessibilityStr = indexOfKeyOrAccessibility((LuaTable) tmp);
                this.pickerView.setAccessibilityText(accessibilityStr);
            }

            tmp = super.getTable("enableHapticFeedback");
            if(tmp != LuaNil.nil){
                this.setEnableHapticFeedback(tmp);
            }
            // Restore state is set before `setWeight` runs, because `setWeight` returns early
            // while in backup.
            this.widgetState = LuaWidget.KONY_WIDGET_RESTORE;
            tmp = super.getTable(LuaWidget.ATTR_WIDGET_ENABLE);
            if (tmp != LuaNil.nil) {
                this.setEnabled((Boolean) tmp);
            }
            if(weightPending){
                setWeight();
            }

            setWidgetEvents();

            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(this.pickerView);
            }
        }
        // Under a flex parent the picker view itself is returned; otherwise it is attached to its
        // container and the container's content view is returned.
        if (isParentTypeFlex()) {
            this.pickerView.refreshLayout();
            widgetView = this.pickerView;
        } else {
            this.pickerView.attachToContainer();
            widgetView = this.pickerView.getContentView();
        }
        return widgetView;
    }

    @Override
    public final String getType() {
        return "PickerView";
    }

    @Override
    public final void setFocus() {
        // Focusable-in-touch-mode is turned on only for the `requestFocus` call, since Android
        // refuses focus to views that are not focusable in touch mode while in touch mode.
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.pickerView.setFocusableInTouchMode(true);
            this.pickerView.requestFocus();
            this.pickerView.setFocusableInTouchMode(false);
        }
    }

    @Override
    public final void setBackgroundColor(Object color) {
        // Like the other skin setters below, this acts only once the view exists: a skin is built
        // by the inherited helper, set on the view, and the layout is refreshed.
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            DrawableStyle skin = getSkin(color);
            this.pickerView.setSkin(skin);
            this.pickerView.refreshLayout();
        }
    }

    @Override
    public final void setGradientBackground(Object colors, int orientation, Object colorDistribution) {
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            DrawableStyle skin = getSkin((int[]) colors, orientation, (float[]) colorDistribution);
            this.pickerView.setSkin(skin);
            this.pickerView.refreshLayout();
        }
    }

    @Override
    public final void setGradientBorder(Object colors, int orientation, Object colorDistribution) {
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            DrawableStyle skin = getGradientBorderSkin((int[]) colors, orientation, (float[]) colorDistribution);
            this.pickerView.setSkin(skin);
            this.pickerView.refreshLayout();
        }
    }

    @Override
    public final void setBorderColor(Object color) {
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.pickerView.setSkin(getGradientBorderSkin(color));
            this.pickerView.refreshLayout();
        }
    }

    @Override
    public final void setBorderWidth(Object width) {
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            DrawableStyle updatedSkin = getUpdatedSkinWithBorderWidth(width);
            this.pickerView.setSkin(updatedSkin);
            this.pickerView.refreshLayout();
        }
    }

    @Override
    public final void setCornerRadius(Object width) {
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            DrawableStyle updatedSkin = getUpdatedSkinWithCornerRadius(width);
            this.pickerView.setSkin(updatedSkin);
            this.pickerView.refreshLayout();
        }
    }
    /*----------------------------------------------------------------------------------------
     * Method for setting the properties of PickerView, overriding the corresponding methods of LuaWidget
     *-----------------------------------------------------------------------------------------*/
    @Override
    public final void setVisibility(boolean visibility) {
        // The value is always stored so `getWidget` can apply it later; the view is updated right
        // away only once restored.
        super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, visibility);
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.pickerView.setVisibility(toViewVisibility(visibility));
        }
    }

    @Override
    public final void setWidth(int width) {
    }

    @Override
    public final void setHeight(int height) {
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }

    @Override
    public final void setFontColor(Object color[]) {
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final Object getTable(Object propertyName) {
        // Property names must be strings. After interning, the two selection keys return values
        // built fresh from `selectedItems` rather than stored values.
        propertyName = ((String) propertyName).intern();
        if (propertyName == PickerView2.selectedKeyValuesKey) {
            // With no columns or no selection map the result is null.
            if (this.componentData == null || this.componentData.length == 0) {
                return null;
            }
            if (this.selectedItems == null) {
                return null;
            }
            int size = this.componentData.length;
            LuaTable retTable = new LuaTable(size, 0);
            Set<Integer> keys = this.selectedItems.keySet();
            int key;
            LuaTable keyValue;
            SelectedItem selectedItem;
            // One `{key, value}` pair per recorded column, in the order the columns were first
            // recorded. A column with no recorded selection, such as an empty one, adds no entry,
            // so three columns with column 1 empty give two pairs.
            for (Integer item : keys) {
                key = item;
                keyValue = new LuaTable(2, 0);
                selectedItem = this.selectedItems.get(key);
                keyValue.list.add(selectedItem.getKey());
                keyValue.list.add(selectedItem.getValue());
                retTable.list.add(keyValue);
            }
            return retTable;
        } else if (propertyName == PickerView2.selectedKeysKey) {
            if (this.componentData == null || this.componentData.length == 0) {
                return null;
            }
            if (this.selectedItems == null) {
                return null;
            }
            int size = this.componentData.length;
            LuaTable retTable = new LuaTable(size, 0);
            Set<Integer> keys = this.selectedItems.keySet();
            int key;
            SelectedItem selectedItem;
            // Same walk as above, but only the key text is listed.
            for (Integer item : keys) {
                key = item;
                selectedItem = this.selectedItems.get(key);
                retTable.list.add(selectedItem.getKey());
            }
            return retTable;
        }
        return super.getTable(propertyName);
    }

    @Override
    public final void setTable(Object propertyName, Object value) {
        // The raw value is stored first, then the two master keys and `selectedKeys` are parsed
        // immediately, even before the view exists. Setting one master key stores nil for the
        // other, so only one data form is active.
        super.setTable(propertyName, value);
        propertyName = ((String) propertyName).intern();
        if (propertyName == PickerView2.masterDataKey) {
            super.setTable(PickerView2.masterDataMapKey, LuaNil.nil);
            if (value != LuaNil.nil) {
                this.parseMasterData((LuaTable) value);
            } else {
                parseMasterData((LuaTable) null);
            }
        } else if (propertyName == PickerView2.masterDataMapKey) {
            super.setTable(PickerView2.masterDataKey, LuaNil.nil);
            if (value != LuaNil.nil) {
                this.parseMasterDataMap((LuaTable) value);
            } else {
                parseMasterDataMap((LuaTable) null);
            }
        } else if (propertyName == PickerView2.selectedKeysKey) {
            if (value != LuaNil.nil) {
                // This only records selections; moving the wheels happens in `applySelections`.
                this.setSelectedKeys((LuaTable) value);
            } else {
                this.setSelectedKeys((LuaTable) null);
            }
        }
        // Once restored, `onPropertyChanged` is called with the interned name.
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.onPropertyChanged(propertyName, value);
        }
    }

    @Override
    protected final void updateWidgetProperty(Object propertyName, Object value) {
        // Without a view there is nothing to update; stored values are applied later by
        // `getWidget`.
        if (this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        propertyName = ((String) propertyName).intern();
        if (propertyName == PickerView2.selectedKeysKey) {
            this.applySelections();
        } else if (propertyName == PickerView2.masterDataKey) {
            // Re-adds the columns from the already parsed `componentData`; parsing happened in
            // `setTable`.
            this.populatePicker();
        } else if (propertyName == PickerView2.masterDataMapKey) {
            this.populatePicker();
        } else if (propertyName == LuaWidget.ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
            boolean widgetVisible = (Boolean) value;
            this.pickerView.setVisibility(toViewVisibility(widgetVisible));
        } else if (propertyName == LuaWidget.ATTR_WIDGET_SKIN && value != LuaNil.nil) {
            DrawableStyle skin = ThemeManager.getSkin(value);
            if (skin != null) {
                this.pickerView.setSkin(skin);
                this.pickerView.refreshLayout();
            }
        } else if (propertyName == LuaWidget.ATTR_WIDGET_FOCUS_SKIN && value != LuaNil.nil) {
            DrawableStyle skin = ThemeManager.getSkin(value);
            if (skin != null) {
                this.pickerView.setHoverSkin(skin);
                this.pickerView.refreshLayout();
            }
        } else if (propertyName == PickerView2.onSelectionKey && value != LuaNil.nil) {
            this.pickerView.setSelectionListener(this.selectionListener);
        } else if (propertyName == LuaWidget.ATTR_WIDGET_MARGIN) {
            int[] margin = convertMarginsToPixels(value, parentWidget);
            this.pickerView.layoutContent(margin);
            this.pickerView.refreshLayout();
        } else if (propertyName == LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            // A table sets accessibility text, while null or nil clears it to an empty string.
            if(value != null && value instanceof LuaTable){
                String accessibilityStr = indexOfKeyOrAccessibility((LuaTable) value);
                this.pickerView.setAccessibilityText(accessibilityStr);
            }else if(value == null || value == LuaNil.nil){
                this.pickerView.setAccessibilityText("");
            }
        }else if(propertyName == PickerView2.viewTypeKey && value != LuaNil.nil){
            pickerView.setStyleMode(((Double)value).intValue());
        } else if (propertyName == "enableHapticFeedback") {
            this.setEnableHapticFeedback(value);
        } else {
            super.updateWidgetProperty(propertyName,value);
        }
    }

    /**
     * With no recorded selections, every wheel is set to row 0 and the loop below has nothing to
     * visit. Otherwise each recorded key is looked up by position and its wheel moved; keys no
     * longer in the column leave their wheel as is.
     */
    private void applySelections() {
        if (this.pickerView == null || this.componentData == null) {
            return;
        }

        if ((this.selectedItems == null) || (this.selectedItems.isEmpty())) {
            int size = this.componentData.length;
            for (int index = 0; index < size; index++) {
                this.pickerView.selectRow(index, 0);
            }
        }
        Set<Integer> keys = this.selectedItems.keySet();
        for (int key : keys) {
            SelectedItem selectedItem = this.selectedItems.get(key);
            String selectedKey = selectedItem.text;
            // get the index of this key from componentData
            int keyIndex = this.indexOfKey(key, selectedKey);
            if (keyIndex != -1) {
                this.pickerView.selectRow(key, keyIndex);
            }
        }
    }

    /**
     * Entry i of `keysTable` selects column i. For example, with two columns, `{"a", nil, "c"}`
     * records "a" for column 0, skips the nil, and ignores "c" because `indexOfKey` returns -1
     * past the last column. A null or empty table clears every recorded selection.
     */
    private void setSelectedKeys(LuaTable keysTable) {
        if (this.componentData == null) {
            return;
        }

        if ((keysTable == null) || (keysTable.list.size() == 0)) {
            // clear all the selected items
            this.selectedItems.clear();
            return;
        }

        int size = keysTable.list.size();
        // get the keys one by one and record it by getting get data from componentData
        for (int index = 0; index < size; index++) {

            Object selectedKey = keysTable.list.get(index);
            if (selectedKey == LuaNil.nil) {
                continue;
            }
            int keyIndex = indexOfKey(index, (String) selectedKey);
            if (keyIndex != -1) {
                LinkedHashMap<String, PickerItem> selectedValues = this.componentData[index];
                ArrayList<PickerItem> pickerValues = new ArrayList<PickerItem>(selectedValues.values());
                // The position from `indexOfKey` picks the same item that looking up the key in
                // the map would return.
                PickerItem value = pickerValues.get(keyIndex);

                this.recordSelection(index, value);
            }
        }
    }

    /**
     * Linear scan of the column in insertion order, comparing each item's text to `key`. For
     * columns a, b, c, key "b" returns 1; a missing key or column index past the end returns -1.
     */
    private int indexOfKey(int componentIndex, String key) {
        if ((this.componentData == null) || (this.componentData.length == 0)) {
            return -1;
        }
        if (componentIndex <= this.componentData.length - 1) {
            LinkedHashMap<String, PickerItem> selectedValues = this.componentData[componentIndex];
            ArrayList<PickerItem> pickerValues = new ArrayList<PickerItem>(selectedValues.values());
            int size = pickerValues.size();
            for (int index = 0; index < size; index++) {
                PickerItem value = pickerValues.get(index);
                if (key.equals(value.text)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Reports the four data properties, each typed as "table".
     */
    @Override
    public final Hashtable getProperties() {
        Hashtable properties = new Hashtable();
        properties.put(PickerView2.masterDataKey, "table");
        properties.put(PickerView2.masterDataMapKey, "table");
        properties.put(PickerView2.selectedKeyValuesKey, "table");
        properties.put(PickerView2.selectedKeysKey, "table");
        return properties;
    }

    /**
     * Reads the raw stored value without the override in `getTable`, so `selectedKeys` returns the
     * table last stored, not the current selection.
     */
    @Override
    public final Object getProperty(String propertyName) {
        return super.getTable(propertyName);
    }

    @Override
    public final void setWeight() {
        // The flag is set before the backup check so `getWidget` can repeat this call once the
        // view exists.
        weightPending = true;
        if(widgetState == KONY_WIDGET_BACKUP)
            return;
        Object weight = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
        if (weight != LuaNil.nil) {
            // The weight is a percentage turned into a fraction: 50 becomes 0.5. Zero or negative
            // weights are ignored.
            float f = ((Double) weight).floatValue();
            if (f > 0) {
                this.pickerView.setContentWeight(f / 100);
            }
        }
    }

    @Override
    public final String getID() {
        // Requires an ID to be stored, since the stored value is dereferenced.
        return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
    }

    @Override
    public final void handleOrientationChange(int orientation) {
        // Without a view there is nothing to re-lay out; otherwise stored padding and margin are
        // converted to pixels again and re-applied.
        if(widgetState == KONY_WIDGET_BACKUP)
            return;
        Object padding = super.getTable(LuaWidget.ATTR_WIDGET_PADDING);
        if (padding != null && padding != LuaNil.nil) {
            int[] pixelVal = convertPaddingToPixels(padding, parentWidget);
            this.pickerView.setPaddingArray(pixelVal);
        }
        Object margin = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
        if (margin != null && margin != LuaNil.nil) {
            int[] pixelVal = convertMarginsToPixels(margin, parentWidget);
            this.pickerView.layoutContent(pixelVal);
        }
    }

    /**
     * An existing entry is updated in place and put back, which keeps its position in
     * `selectedItems`; a new column gets a new entry at the end. A null map or a null element
     * leaves everything unchanged.
     */
    void recordSelection(int componentIndex, PickerItem selectedElement) {
        if (this.selectedItems == null || (selectedElement == null)) {
            return;
        }
        SelectedItem selectedItem = this.selectedItems.get(componentIndex);
        if (selectedItem != null) {
            selectedItem.setKey(selectedElement.text);
            selectedItem.setValue(selectedElement.value);
        } else {
            selectedItem = new SelectedItem(selectedElement.text, selectedElement.value);
        }
        this.selectedItems.put(componentIndex, selectedItem);
    }

    @Override
    public final String toString() {
        // Goes through the overridden `getTable`, which passes the ID key to the superclass.
        return "PickerView: " + getTable(LuaWidget.ATTR_WIDGET_ID);
    }

    @Override
    public final void setTouchListener() {
        // The drag listener is created once and stored on the view, so `pickerView` must already
        // exist when this runs.
        super.setTouchListener();
        if (touchListener == null) {
            touchListener = new DragListener(this);
            pickerView.touchListener = (DragListener) touchListener;
        }
    }

    @Override
    public final View getViewForAutomation() {
        // Null before `getWidget` has built the view and after `cleanup`.
        return pickerView;
    }

    @Override
    public final LuaWidget getChildWidget(String n) {
        // The picker has no child widgets, so both child lookups return null.
        return null;
    }

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }
    /**
     * Mutable pair of a selected key, kept as `text`, and its display value; `getKey` returns the
     * key text. Instances are updated in place by `recordSelection`.
     */
    final class SelectedItem {
        private String text;
        private String value;

        public SelectedItem(String key, String val) {
            this.text = key;
            this.value = val;
        }

        public final void setKey(String key) {
            this.text = key;
        }

        public final void setValue(String val) {
            this.value = val;
        }

        public final String getKey() {
            return this.text;
        }

        public final String getValue() {
            return this.value;
        }
    }
}
