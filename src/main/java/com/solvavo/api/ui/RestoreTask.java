/*
 * Posted by detachChild to the main thread. It checks again that the container is in the
 * KONY_WIDGET_RESTORE state, because the state can change before the task runs, and then calls
 * restoreState.
 */
package com.solvavo.api.ui;

final class RestoreTask implements Runnable {
    private Object key;
    private Object value;
    private ContainerWidget widget;

    RestoreTask(ContainerWidget widget, Object key, Object value) {
        this.widget = widget;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        if (this.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.widget.restoreState(this.key, this.value);
        }
    }
}
