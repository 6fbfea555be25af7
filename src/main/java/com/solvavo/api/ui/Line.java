/*
 * Builds a HeaderCell on the first getWidget and gives it the line colour from the skin's
 * background colour and the line thickness from the thickness property. Once built, a changed skin
 * or thickness is re-applied through setTable and updateWidgetProperty, and every other key goes
 * to LuaWidget.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * The Line widget: a HeaderCell drawn in its skin's colour, as thick as its thickness property.
 */
public class Line extends LuaWidget {
    public static final String ATTR_THICKNESS = "thickness";

    /**
     * Null until getWidget builds it and again after cleanup.
     */
    private HeaderCell line;

    public Line(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getLineAttributes());
        init(basic, layout, psp);
    }

    @Override
    public View getWidget() {
        if (line == null) {
            line = new HeaderCell(KonyMain.getActContext());
            // The line is the widget view itself, with no wrapper around it.
            widgetView = line;
            // From here on, setTable forwards property changes to onPropertyChanged.
            widgetState = KONY_WIDGET_RESTORE;
            applySkin();
            applyThickness();
            applyFlexLayout();
            checkVisibility();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(line);
            }
        }
        return line;
    }

    private void applySkin() {
        widgetSkin = getSkin();
        // With no skin the line keeps whatever colour it already has.
        if (widgetSkin != null) {
            line.setLineColor(widgetSkin.getBackgroundColor());
        }
    }

    private void applyThickness() {
        Object thickness = getTable(ATTR_THICKNESS);
        // Only a Number is applied, truncated by intValue, so 2.7 gives 2. Nil or a string leaves
        // the current thickness unchanged.
        if (thickness instanceof Number) {
            line.setLineThickness(((Number) thickness).intValue());
        }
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
        if (line == null) {
            return;
        }
        // Only the normal skin is handled here; the focus skin and other keys go to the
        // superclass.
        if (key == ATTR_WIDGET_SKIN) {
            applySkin();
        } else if (key == ATTR_THICKNESS) {
            applyThickness();
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    @Override
    public String getType() {
        return "Line";
    }

    @Override
    public LuaWidget createClone() {
        // The clone starts from an empty table and takes this widget's properties through
        // copyProperties.
        Line clone = new Line(new LuaTable(), null, null);
        copyProperties(clone);
        return clone;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Only the reference is dropped, so the next getWidget builds a new HeaderCell.
        line = null;
    }
}
