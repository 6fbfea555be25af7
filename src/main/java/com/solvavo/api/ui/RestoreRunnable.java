/*
 * Runs a deferred restore of the view of a WidgetBridge for a given key and index.
 */
package com.solvavo.api.ui;

final class RestoreRunnable implements Runnable {
  private WidgetBridge owner;
  private String key;
  private int index;

  RestoreRunnable(WidgetBridge owner, String key, int index) {
    this.owner = owner;
    this.key = key;
    this.index = index;
  }

  @Override
  public final void run() {
    // The state is checked when the runnable executes, not when it is created, so the restore is
    // skipped if the widget has left the restore state in the meantime.
    if (this.owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
      this.owner.view.restore(this.key, this.index);
    }

  }
}
