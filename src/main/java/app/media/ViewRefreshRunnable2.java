/*
 * Deferred refresh of the container's view, skipped unless its widget state is restore.
 */
package app.media;

import com.solvavo.api.ui.LuaWidget;

final class ViewRefreshRunnable2 implements Runnable {
	private FlexLayout2 owner;

	ViewRefreshRunnable2(FlexLayout2 owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			owner.flexView.refresh();
		}
	}
}
