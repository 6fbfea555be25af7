/*
 * Deferred task that adds the given child views to the container, skipped unless the widget is in
 * the restore state.
 */
package app.media;

import com.solvavo.api.ui.LuaWidget;

final class RestoreArgsRunnable implements Runnable {
	private FlexLayout2 owner;
	private Object[] args;

	RestoreArgsRunnable(FlexLayout2 owner, Object[] args) {
		this.owner = owner;
		this.args = args;
	}

	public final void run() {
		if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			FlexLayout2.addChildViews(owner, args);
		}
	}
}
