/*
 * Keeps selectedKey and selectedKeyValue in the widget's table matching whatever the
 * KonyRadioGroup has checked. The group is built lazily in getWidget from the table. After that,
 * each String-keyed setTable goes through onPropertyChanged to updateWidgetProperty, which
 * rebuilds items, rechecks, reskins or reorients. Values read back from the view are written with
 * setTableInternally, so they never loop back through setTable. suppressCallback is raised around
 * every check the code makes itself.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * The RadioButtonGroup widget: a radio button for each {key, text} row of masterData in a
 * KonyRadioGroup, one checked at a time. A tap checks the button; RadioCheckListener then records
 * selectedKey and selectedKeyValue and runs onSelection. The normal skin is on the unchecked
 * buttons, the focus skin on the checked one.
 */
public class SelectorWidget extends LuaWidget {
    public static final String itemOrientationKey = "itemOrientation";
    /** Items laid out one below another. */
    public static final Double defaultItemOrientation = Double.valueOf(1);
    public static final String masterDataKey = "masterData";
    public static final String SELECTED_KEY = "selectedKey";
    /** {key, text} of the checked button. */
    public static final String SELECTION_KEY = "selectedKeyValue";
    public static final String CHANGE_CALLBACK = "onSelection";

    /**
     * Null until getWidget builds it and again after cleanup. While it is null,
     * updateWidgetProperty ignores changes, because getWidget reads the table when it builds.
     */
    KonyRadioGroup radioGroup;
    /** Set while a script's selectedKey is applied, so that no onSelection runs for it. */
    boolean suppressCallback;

    public SelectorWidget(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getRadioButtonGroupAttributes());
        init(basic, layout, psp);
    }

    @Override
    public View getWidget() {
        // The group is built once. Later calls only return widgetView.
        if (radioGroup == null) {
            radioGroup = new KonyRadioGroup(KonyMain.getActContext());
            widgetState = KONY_WIDGET_RESTORE;
            radioGroup.setOrientation(toOrientation(getTable(itemOrientationKey)));
            applySkins();
            radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
            fillItems();
            // Under a flex parent the group itself is placed. Otherwise it is attached to a
            // container, and that container becomes widgetView.
            if (isParentTypeFlex()) {
                widgetView = radioGroup;
            } else {
                radioGroup.attachToContainer();
                widgetView = radioGroup.getContainer();
            }
            applyFlexLayout();
            checkVisibility();
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(radioGroup);
            }
        }
        return widgetView;
    }

    private static int toOrientation(Object orientation) {
        // Only a number other than 1 gives HORIZONTAL, for example 2 or 0. The value 1, nil or a
        // non-number gives VERTICAL.
        return orientation instanceof Number && ((Number) orientation).intValue() != 1
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
    }

    private void applySkins() {
        widgetSkin = getSkin();
        focusSkin = getSkin(getTable(ATTR_WIDGET_FOCUS_SKIN));
        radioGroup.setSkin(widgetSkin);
        // Without a focus skin the group's hover skin is left as it was.
        if (focusSkin != null) {
            radioGroup.setHoverSkin(focusSkin);
        }
    }

    /** A button for each {key, text} row of masterData, the one of selectedKey checked. */
    private void fillItems() {
        // Clearing and re-adding buttons can change the checked state, so the flag covers the
        // whole rebuild.
        suppressCallback = true;
        radioGroup.clearItems();
        Object masterData = getTable(masterDataKey);
        if (masterData instanceof LuaTable) {
            for (Object row : ((LuaTable) masterData).list) {
                // Rows that are not tables, or have fewer than two entries, are skipped, and
                // entries after the second are ignored. Key and text come from toString, so a
                // Double key becomes text such as "1.0".
                if (row instanceof LuaTable && ((LuaTable) row).list.size() >= 2) {
                    Vector values = ((LuaTable) row).list;
                    radioGroup.addItem(radioGroup.new RadioItem(values.get(0).toString(), values.get(1).toString()));
                }
            }
        }
        suppressCallback = false;
        // The rebuild drops the previous check, so the key stored in the table is applied again
        // afterwards.
        applySelection(getTable(SELECTED_KEY));
    }

    /** Checks the button of the key (nil: none); an unknown key changes nothing. The table then holds what is checked. */
    private void applySelection(Object key) {
        suppressCallback = true;
        radioGroup.checkItemByKey(key == LuaNil.nil ? null : key.toString());
        suppressCallback = false;
        // The table is rewritten from what is actually checked. Example: buttons "a" and "b" with
        // "a" checked, and a script sets "z": "a" stays checked, and selectedKey reads "a" again.
        KonyRadioGroup.RadioItem item = radioGroup.getCheckedItem();
        setProperty(this, SELECTED_KEY, item != null ? item.key : null);
        setProperty(this, SELECTION_KEY, getSelectionTable(this));
    }

    /** {key, text} of the checked button; null when none is checked. */
    static LuaTable getSelectionTable(SelectorWidget selector) {
        // Needs a built group: radioGroup must not be null.
        KonyRadioGroup.RadioItem item = selector.radioGroup.getCheckedItem();
        if (item == null) {
            return null;
        }
        LuaTable pair = new LuaTable(2, 0);
        pair.add(item.key);
        pair.add(item.text);
        return pair;
    }

    /** Records the value in the table without reaching the view; null as nil. */
    static void setProperty(SelectorWidget selector, String key, Object value) {
        // setTableInternally skips this class's setTable, so no onPropertyChanged runs and
        // applySelection is not re-entered.
        selector.setTableInternally(key, value != null ? value : LuaNil.nil);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Changes reach the view only once it exists. The key is interned so that
        // updateWidgetProperty can compare it with the constants using ==.
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            onPropertyChanged(((String) key).intern(), value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        if (radioGroup == null) {
            return;
        }
        if (key == masterDataKey) {
            fillItems();
        } else if (key == SELECTED_KEY) {
            applySelection(value);
        } else if (key == ATTR_WIDGET_SKIN || key == ATTR_WIDGET_FOCUS_SKIN) {
            applySkins();
            // Pushes the new skins onto buttons that already exist.
            radioGroup.refreshSkins();
        } else if (key == itemOrientationKey) {
            radioGroup.setOrientation(toOrientation(value));
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    @Override
    public void setTouchListener() {
        // Installed at most once per group, and only when a group exists.
        if (radioGroup != null && radioGroup.touchListener == null) {
            radioGroup.touchListener = new RadioDragListener(this);
        }
    }

    @Override
    public String getType() {
        return "RadioButtonGroup";
    }

    @Override
    public String getWidgetDefaultProperty() {
        return SELECTED_KEY;
    }

    @Override
    public LuaWidget createClone() {
        // The clone starts from an empty table and copied properties; its group is built on its
        // own first getWidget.
        SelectorWidget clone = new SelectorWidget(new LuaTable(), null, null);
        copyProperties(clone);
        return clone;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (radioGroup != null) {
            // Nulled after dispose, so a later getWidget builds a fresh group instead of reusing a
            // disposed one.
            radioGroup.dispose();
            radioGroup = null;
        }
    }
}
