/*
 * Wraps an empty native layout as a widget, building it on the first getWidget call and passing
 * later property changes on to it. Properties set before the view exists are only stored; once
 * getWidget has marked the widget as restored, each string-keyed change also reaches
 * onPropertyChanged. cleanup drops the layout so that a later getWidget builds a new one.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * The NativeContainer widget: an empty NativeContainerLayout placed like any widget, which a
 * script hands (getContainerView) to native code that adds Android views of its own to it.
 */
public final class NativeContainer extends LuaWidget {
    private NativeContainerLayout layout;

    public NativeContainer(LuaTable basic, LuaTable layoutConfig, LuaTable psp) {
        super(basic, null);
        init(basic, layoutConfig, psp);
    }

    @Override
    public View getWidget() {
        // The layout is built once and reused on every later call until cleanup clears it.
        if (layout == null) {
            layout = new NativeContainerLayout(KonyMain.getActContext());
            // The state changes before the flex layout and events are applied, so setTable starts
            // forwarding changes from this point on.
            widgetState = KONY_WIDGET_RESTORE;
            widgetView = layout;
            applyFlexLayout();
            checkVisibility();
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(layout);
            }
        }
        return widgetView;
    }

    /** The container's view, built here when the widget has not been shown yet. */
    public Object[] getContainerView() {
        return new Object[]{getWidget()};
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Before the view is built the state is not RESTORE, so the value is only stored by
        // super.setTable; non-string keys are never forwarded.
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            onPropertyChanged(((String) key).intern(), value);
        }
    }

    @Override
    public String getType() {
        return "NativeContainer";
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // With the field null, the next getWidget call builds a fresh layout; widgetState is left
        // as it was.
        layout = null;
    }
}
