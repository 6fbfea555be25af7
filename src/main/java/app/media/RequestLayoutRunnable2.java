/*
 * Requests a new layout of the container's view, but only while the widget is in the restore
 * state.
 */
package app.media;

import com.solvavo.api.ui.LuaWidget;

final class RequestLayoutRunnable2 implements Runnable {
	private FlexLayout2 owner;

	RequestLayoutRunnable2(FlexLayout2 owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			owner.flexView.requestLayout();
		}
	}
}
