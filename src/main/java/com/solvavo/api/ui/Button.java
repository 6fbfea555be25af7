/*
 * Wraps a ButtonWidget for a script-driven widget. The view is built lazily by the first getWidget
 * call, which reads the label, alignment, skins and enabled state from the widget's table and
 * wires taps to whatever onClick holds at tap time. Once built, the state is KONY_WIDGET_RESTORE,
 * and later setTable writes are passed on to onPropertyChanged; updateWidgetProperty maps each key
 * onto the live button. cleanup drops the view, so the next getWidget builds a fresh one.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The Button widget: a ButtonWidget with its normal, focus, pressed and disabled skins; a tap runs
 * the script's onClick callback with the button.
 */
public class Button extends LuaWidget {
    public static final String ATTR_ON_CLICK = "onClick";
    public static final String ATTR_PRESSED_SKIN = "pressedSkin";
    public static final String ATTR_DISABLED_SKIN = "disabledSkin";

    /**
     * Null until getWidget builds it and again after cleanup; every method here that touches it
     * checks for null first.
     */
    private ButtonWidget button;

    public Button(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getButtonAttributes());
        init(basic, layout, psp);
    }

    @Override
    public View getWidget() {
        // Built once; later calls return the same view until cleanup clears button.
        if (button == null) {
            button = new ButtonWidget(KonyMain.getActContext());
            widgetView = button;
            // From this state on, setTable forwards changes to onPropertyChanged instead of only
            // storing them.
            widgetState = KONY_WIDGET_RESTORE;
            applySkins();
            button.setLabelText(Label.textOf(getTable(ATTR_WIDGET_LABEL)));
            button.setGravity(toGravity(getTable(ATTR_WIDGET_CONTENT_ALIGNMENT)));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time rather than at creation, so assigning onClick later takes
                    // effect without a rebuild; null or any non-Function value makes the tap do
                    // nothing.
                    Object callback = getTable(ATTR_ON_CLICK);
                    if (callback instanceof Function) {
                        postCallback((Function) callback);
                    }
                }
            });
            // Only a Boolean changes the state; a missing or other-typed value leaves the button
            // as built.
            Object enabled = getTable(ATTR_WIDGET_ENABLE);
            if (enabled instanceof Boolean) {
                setEnabled((Boolean) enabled);
            }
            applyFlexLayout();
            checkVisibility();
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(button);
            }
        }
        return button;
    }

    /**
     * Re-reads all four skins each time, so a change to any one of them reapplies the whole set;
     * applySkin runs last so it sees every style already set.
     */
    private void applySkins() {
        widgetSkin = getSkin();
        focusSkin = getSkin(getTable(ATTR_WIDGET_FOCUS_SKIN));
        button.setSkin(widgetSkin);
        button.setHoverSkin(focusSkin);
        button.setPressedStyle(getSkin(getTable(ATTR_PRESSED_SKIN)));
        button.setDisabledStyle(getSkin(getTable(ATTR_DISABLED_SKIN)));
        button.applySkin();
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Before getWidget builds the view, and for non-String keys, the value is only stored.
        // intern makes the key the same object as the ATTR_ constants, so the == checks in
        // updateWidgetProperty match.
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            onPropertyChanged(((String) key).intern(), value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        // Changes made before the view exists are picked up when getWidget reads the table.
        if (button == null) {
            return;
        }
        if (key == ATTR_WIDGET_LABEL) {
            button.setLabelText(Label.textOf(value));
        } else if (key == ATTR_WIDGET_SKIN || key == ATTR_WIDGET_FOCUS_SKIN || key == ATTR_PRESSED_SKIN
                || key == ATTR_DISABLED_SKIN) {
            applySkins();
        } else if (key == ATTR_WIDGET_CONTENT_ALIGNMENT) {
            button.setGravity(toGravity(value));
        } else {
            // Keys that are not specific to a button fall through to LuaWidget's handling.
            super.updateWidgetProperty(key, value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Before the view exists the value is not kept here; getWidget applies ATTR_WIDGET_ENABLE
        // from the table when it builds.
        if (button != null) {
            button.setEnabledState(enabled);
        }
    }

    @Override
    public String getType() {
        return "Button";
    }

    @Override
    public LuaWidget createClone() {
        // Starts from an empty basic table with no layout or psp tables; copyProperties then fills
        // the clone from this button.
        Button clone = new Button(new LuaTable(), null, null);
        copyProperties(clone);
        return clone;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        button = null;
    }
}
