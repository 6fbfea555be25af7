/*
 * Builds the label's CellView on the first getWidget from the text, alignment and skin properties.
 * Once built, it re-applies each changed property through setTable and updateWidgetProperty.
 * Changes made before the view exists stay in the table and are read when the view is built.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The Label widget: its text shown in a CellView, with the normal and focus skins.
 */
public class Label extends LuaWidget {
    /**
     * Null until getWidget builds it and again after cleanup.
     */
    private CellView label;

    public Label(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getLabelAttributes());
        init(basic, layout, psp);
    }

    @Override
    public View getWidget() {
        if (label == null) {
            label = new CellView(KonyMain.getActContext());
            // The label is the widget view itself, with no wrapper around it.
            widgetView = label;
            // From here on, setTable forwards property changes to onPropertyChanged.
            widgetState = KONY_WIDGET_RESTORE;
            // Absent or nil text shows as an empty label.
            label.setText(textOf(getTable(ATTR_WIDGET_LABEL)));
            label.setGravity(toGravity(getTable(ATTR_WIDGET_CONTENT_ALIGNMENT)));
            applySkins();
            applyFlexLayout();
            checkVisibility();
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(label);
            }
        }
        return label;
    }

    private void applySkins() {
        widgetSkin = getSkin();
        focusSkin = getSkin(getTable(ATTR_WIDGET_FOCUS_SKIN));
        label.setNormalSkin(widgetSkin);
        label.setFocusSkin(focusSkin);
        // Redrawn only after both skins are set, so the view never draws with just one of them
        // changed.
        label.refreshSkin();
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Interning makes the key the same instance as the constants that updateWidgetProperty
        // compares with ==.
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            onPropertyChanged(((String) key).intern(), value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        // Before the view exists, the new value is kept only in the table.
        if (label == null) {
            return;
        }
        if (key == ATTR_WIDGET_LABEL) {
            label.setText(textOf(value));
        } else if (key == ATTR_WIDGET_SKIN || key == ATTR_WIDGET_FOCUS_SKIN) {
            applySkins();
        } else if (key == ATTR_WIDGET_CONTENT_ALIGNMENT) {
            label.setGravity(toGravity(value));
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    /**
     * Null and nil both give ""; any other value gives its toString, so a number shows as its
     * string form.
     */
    static String textOf(Object value) {
        return value == null || value == LuaNil.nil ? "" : value.toString();
    }

    @Override
    public String getType() {
        return "Label";
    }

    @Override
    public LuaWidget createClone() {
        // The clone starts from an empty table and takes this widget's properties through
        // copyProperties.
        Label clone = new Label(new LuaTable(), null, null);
        copyProperties(clone);
        return clone;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Only the reference is dropped, so the next getWidget builds a new CellView.
        label = null;
    }
}
