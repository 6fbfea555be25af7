/*
 * Deferred task that attaches a child view at the given group index, run only while the
 * container's widget state is restore.
 */
package app.media;

import com.solvavo.api.ui.LuaWidget;

final class RestoreValueRunnable implements Runnable {
	private FlexLayout2 owner;
	private Object value;
	private int groupIndex;

	RestoreValueRunnable(FlexLayout2 owner, Object value, int groupIndex) {
		this.owner = owner;
		this.value = value;
		this.groupIndex = groupIndex;
	}

	public final void run() {
		if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			FlexLayout2.attachChildViewAt(owner, value, groupIndex);
		}
	}
}
