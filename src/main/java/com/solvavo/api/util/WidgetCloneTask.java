package com.solvavo.api.util;

import com.solvavo.api.ui.LuaWidget;

/**
 * Runnable task that assigns a clone ID to a widget and clones its widget tree.
 */
final class WidgetCloneTask implements Runnable {
    private LuaWidget source;
    private LuaWidget parent;

    /**
     * Creates a clone task for the given source widget.
     *
     * @param source   the widget to clone
     * @param parent the reference UI
     */
    WidgetCloneTask(LuaWidget source, LuaWidget parent) {
        this.source = source;
        this.parent = parent;
    }

    /**
     * Executes the clone. Assigns a new cloneId and clones the widget tree
     * under the parent widget.
     */
    @Override
    public final void run() {
        // Replaces any cloneId set when the task was posted. Passing false marks the source as the
        // top widget, which is detached from the parent.
        this.source.setTable("cloneId", WidgetCloner.nextCloneId());
        WidgetCloner.cloneWidgetTree(this.source, this.parent, false);
    }
}
