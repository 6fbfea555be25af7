/*
 * A task meant to be posted that scrolls a FlexLayout2's flex view to its end, but only if the
 * owner is still in the restore widget state when the task runs.
 */
package app.media;

import com.solvavo.api.ui.LuaWidget;

/**
 * Scrolls a container that starts with its layout reversed to its end (both axes) once the view
 * is laid out, dropped if the owner has left the restore state by the time it runs.
 */
final class InitialScrollTask implements Runnable {
	private FlexLayout2 owner;

	InitialScrollTask(FlexLayout2 owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			owner.flexView.scrollToEnd(3);
		}
	}
}
