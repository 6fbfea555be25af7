/*
 * Holds a widget method index and its arguments so WidgetLib.invokeMethod can run later on the
 * main thread; whatever that returns is discarded.
 */
package com.solvavo.js.api;

final class WidgetCallTask
implements Runnable {
    private WidgetLib owner;
    private Object[] args;
    private int action;

    WidgetCallTask(WidgetLib widgetLib, int n2, Object[] objectArray) {
        this.owner = widgetLib;
        this.action = n2;
        this.args = objectArray;
    }

    @Override
    public final void run() {
        WidgetLib.invokeMethod(this.action, this.args);
    }
}
