package com.solvavo.api.util;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;

import app.media.ControllerUtils;

/**
 * Runnable task that clones a widget tree together with its controllers
 * and rebinds the controllers afterwards when requested.
 */
final class WidgetControllerCloneTask implements Runnable {
    private LuaWidget source;
    private LuaWidget parent;
    /**
     * Set from the controller-found result of cloneWidget. When true, controllers are rebound
     * after cloning.
     */
    private boolean recursive;

    /**
     * Creates a controller-aware clone task.
     *
     * @param source   the widget to clone
     * @param parent the reference UI
     * @param recursive    true when controller rebinding should be applied to the cloned widget
     */
    WidgetControllerCloneTask(LuaWidget source, LuaWidget parent, boolean recursive) {
        this.source = source;
        this.parent = parent;
        this.recursive = recursive;
    }

    /**
     * Executes the controller-aware clone. Clones the widget tree,
     * and rebinds controllers on recursive children.
     */
    @Override
    public final void run() {
        this.source.setTable("cloneId", WidgetCloner.nextCloneId());

        LuaWidget source = this.source;
        // Cloning runs first, so the rebinding below works on the cloned tree.
        WidgetCloner.cloneWithControllers(source, this.parent, false, source.controller);

        if (recursive) {
            if (this.source.controller != null) {
                if ((source instanceof ContainerWidget)) {
                    // An existing parent is kept; the reference UI is only filled in when none is
                    // set.
                    if (((ContainerWidget) source).getParent() == null) {
                        ((ContainerWidget) this.source).setParent(this.parent);
                    }
                }
                if (this.source.hasToUpdateModelDataAndEnableControllerClone) {
                    ControllerUtils.bindController(this.source);
                }
            }

            // relinkControllers casts to ContainerWidget, so a recursive source must be one.
            WidgetCloner.relinkControllers(this.source);
        }
    }
}
