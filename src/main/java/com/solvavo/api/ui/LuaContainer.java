/*
 * Builds the check group on the first getWidget from the orientation, image, skin and masterData
 * properties, and keeps selectedKeys and selectedKeyValues in step with the boxes that are
 * actually checked. fillItems rebuilds the boxes and then calls applySelection. applySelection
 * checks exactly the requested keys and writes both tables back from the group's real state.
 * Changes arrive through setTable once the widget is in the restore state, and
 * updateWidgetProperty routes each key to its refresh step.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * The CheckBoxGroup widget: a box for each {key, text} row of masterData in a CheckGroup. A tap
 * toggles the box; TableResultCallback then records selectedKeys and selectedKeyValues and runs
 * onSelection. The normal skin is on the unchecked boxes, the focus skin on the checked ones.
 */
public class LuaContainer extends LuaWidget {
    public static final String itemOrientationKey = "itemOrientation";
    /** Items laid out one below another. */
    public static final Double defaultItemOrientation = Double.valueOf(1);
    public static final String masterDataKey = "masterData";
    /** The keys of the checked boxes. */
    public static final String selectedIndicesKey = "selectedKeys";
    /** {key, text} of each checked box. */
    public static final String selectedItemsKey = "selectedKeyValues";
    public static final String onSelectionKey = "onSelection";
    public static final String tickedImageKey = "tickedImage";
    public static final String untickedImageKey = "untickedImage";

    /**
     * Null until getWidget builds it and again after cleanup; while it is null,
     * updateWidgetProperty ignores changes.
     */
    CheckGroup checkList;

    public LuaContainer(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getCheckBoxGroupAttributes());
        init(basic, layout, psp);
    }

    @Override
    public View getWidget() {
        if (checkList == null) {
            checkList = new CheckGroup(KonyMain.getActContext());
            // From here on, setTable forwards property changes to onPropertyChanged.
            widgetState = KONY_WIDGET_RESTORE;
            Object orientation = getTable(itemOrientationKey);
            // Only a Number whose intValue is not 1 gives horizontal. So 2 gives horizontal, while
            // 1, 1.5, nil or a string gives vertical.
            checkList.applyOrientation(orientation instanceof Number && ((Number) orientation).intValue() != 1
                    ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            Object image = getTable(tickedImageKey);
            // A nil image leaves the group's own image in place, for ticked and unticked alike.
            if (image != LuaNil.nil) {
                checkList.setTickedImage(image);
            }
            image = getTable(untickedImageKey);
            if (image != LuaNil.nil) {
                checkList.setUntickedImage(image);
            }
            applySkins();
            checkList.setListener(new TableResultCallback(this));
            fillItems();
            // Under a flex parent the group itself is the view; otherwise it is attached into its
            // wrapper, and the wrapper becomes the view.
            if (isParentTypeFlex()) {
                widgetView = checkList;
            } else {
                checkList.attachToParent();
                widgetView = checkList.getWrapperView();
            }
            applyFlexLayout();
            checkVisibility();
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                // The automation ID goes on the group, even when the wrapper is the widget's view.
                setWidgetID(checkList);
            }
        }
        return widgetView;
    }

    private void applySkins() {
        widgetSkin = getSkin();
        focusSkin = getSkin(getTable(ATTR_WIDGET_FOCUS_SKIN));
        checkList.setSkin(widgetSkin);
        checkList.setHoverSkin(focusSkin);
    }

    /** A box for each {key, text} row of masterData, checked as selectedKeys says. */
    private void fillItems() {
        checkList.clearItems();
        Object masterData = getTable(masterDataKey);
        if (masterData instanceof LuaTable) {
            for (Object row : ((LuaTable) masterData).list) {
                // Rows that are not tables or have fewer than two entries are skipped, and entries
                // after the second are ignored.
                if (row instanceof LuaTable && ((LuaTable) row).list.size() >= 2) {
                    Vector values = ((LuaTable) row).list;
                    checkList.addItem(checkList.new CheckItem(values.get(0).toString(), values.get(1).toString()));
                }
            }
        }
        // Selection is reapplied after every refill so that the checks refer to the new boxes.
        applySelection(getTable(selectedIndicesKey));
    }

    /** Checks the boxes of the keys; an unknown key checks nothing. The table then holds what is checked. */
    private void applySelection(Object keys) {
        // Clearing first makes the result exactly the given keys. With a checked and the new keys
        // {b}, only b stays checked.
        checkList.uncheckAll();
        // A value that is not a table, such as nil, leaves every box unchecked, and both tables
        // become empty.
        if (keys instanceof LuaTable) {
            for (Object key : ((LuaTable) keys).list) {
                checkList.checkByKey(key.toString());
            }
        }
        // Both tables come from what the group actually checked, so unknown keys drop out. Keys
        // {"a","zz"} over rows a and b give selectedKeys {"a"} and selectedKeyValues {{"a", text
        // of a}}.
        setTableInternally(selectedIndicesKey, getSelectionTable());
        setTableInternally(selectedItemsKey, toKeyValues(checkList.getCheckedItems()));
    }

    /** The keys of the checked boxes. */
    LuaTable getSelectionTable() {
        // The order follows the group's getCheckedItems.
        Object[] checked = checkList.getCheckedItems();
        LuaTable keys = new LuaTable(checked.length, 0);
        for (Object item : checked) {
            keys.add(((CheckGroup.CheckItem) item).key);
        }
        return keys;
    }

    /** {key, text} of each item. */
    LuaTable toKeyValues(Object[] items) {
        // Each item is cast to CheckGroup.CheckItem, so the array must hold only those.
        LuaTable pairs = new LuaTable(items.length, 0);
        for (Object item : items) {
            LuaTable pair = new LuaTable(2, 0);
            pair.add(((CheckGroup.CheckItem) item).key);
            pair.add(((CheckGroup.CheckItem) item).text);
            pairs.add(pair);
        }
        return pairs;
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            // Interning makes the key the same instance as the constants that updateWidgetProperty
            // compares with ==.
            onPropertyChanged(((String) key).intern(), value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        if (checkList == null) {
            return;
        }
        if (key == masterDataKey) {
            fillItems();
        } else if (key == selectedIndicesKey) {
            applySelection(value);
        } else if (key == ATTR_WIDGET_SKIN || key == ATTR_WIDGET_FOCUS_SKIN) {
            applySkins();
            // The group is refreshed after the skins change so that it draws with the new skins.
            checkList.refresh();
        } else if (key == itemOrientationKey) {
            // The same rule as at build time applies: only a Number other than 1 gives horizontal.
            checkList.applyOrientation(value instanceof Number && ((Number) value).intValue() != 1
                    ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    @Override
    public void setTouchListener() {
        // The listener is made once; later calls keep the existing one, and nothing happens before
        // the group is built.
        if (checkList != null && checkList.touchListener == null) {
            checkList.touchListener = new DragEventListener(this);
        }
    }

    @Override
    public String getType() {
        return "CheckBoxGroup";
    }

    @Override
    public String getWidgetDefaultProperty() {
        return selectedIndicesKey;
    }

    @Override
    public LuaWidget createClone() {
        // The clone starts from an empty table and takes this widget's properties through
        // copyProperties.
        LuaContainer clone = new LuaContainer(new LuaTable(), null, null);
        copyProperties(clone);
        return clone;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (checkList != null) {
            // The group is released before the reference is dropped; the next getWidget builds a
            // new one.
            checkList.release();
            checkList = null;
        }
    }
}
